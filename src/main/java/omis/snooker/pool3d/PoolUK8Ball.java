/*
 * Plays UK eight-ball with its own ball texture and the two-visit rule, kept in visits.
 * AssignNextPlayer reads a cue ball in hand at the end of a stroke as a foul, and it spends the
 * owed visit when the turn would pass. SetStatusMsg adds the note about the visits. SaveGameExtra
 * and LoadGameExtra carry the count, and UpdateScorePanel shows the group colour.
 */
package omis.snooker.pool3d;

/**
 * UK 8-ball: eight-ball played with seven reds (balls 1 to 7), seven yellows (9 to 15) and the
 * black. After a foul the other player has two visits: when the first ends without a foul, the
 * table stays with them for a second one.
 */
public class PoolUK8Ball extends PoolRegular8Ball
{
    // visits owed to the player at the table after the present one
    int visits;

    @Override
    String GetGameSvrBoardType()
    {
        return GetGameSvrBoardType("Pool8BallUKV20");
    }

    @Override
    void AssignNextPlayer(boolean bContinuePlayer)
    {
        if (State == GameState.eStrokeComplete)
        {
            // the 8-ball rules put the cue ball in hand after every foul and pass the turn
            if (aCoins[cueBallIdx].eActive == Coin.Status.RePosition)
                visits = 1;
            else if (!bContinuePlayer && visits > 0)
            {
                visits--;
                bContinuePlayer = true;
            }
        }
        else if (State == GameState.eBoardOver)
            visits = 0;
        super.AssignNextPlayer(bContinuePlayer);
    }

    /** The message of a foul that does not end the game tells of the two visits. */
    @Override
    void SetStatusMsg(String msg, int msgType)
    {
        // No note is added when the black is in the pocket, because that foul ends the game.
        if (msgType == 1 && State == GameState.eStrokeComplete && aCoins[8].eActive != Coin.Status.InPocket)
            msg += "\n" + String.format(_S(R.string.two_visits), GetPlayerName(1 - nCurPlayer));
        super.SetStatusMsg(msg, msgType);
    }

    @Override
    protected void SaveGameExtra(java.nio.ByteBuffer bb)
    {
        super.SaveGameExtra(bb);
        // Written after the base data; LoadGameExtra must read it back in the same order.
        bb.putInt(visits);
    }

    @Override
    protected void LoadGameExtra(java.nio.ByteBuffer bb) throws Exception
    {
        super.LoadGameExtra(bb);
        visits = bb.getInt();
    }

    @Override
    boolean CreateCoinTextures()
    {
        CleanupCoinTextures();
        // All the balls come from the single poolballsuk texture in slot 0, so coinTexCount is 1
        // and rotation is turned off.
        Texture2D.CreateTexture(gl, context, R.drawable.poolballsuk, Coin.coinTexIDs, 0, 0);
        Coin.coinTexCount = 1;
        return true;
    }

    @Override
    boolean CanRotateCoinTextures()
    {
        return false;
    }

    /** The player at the table is shown with the colour of their group, red or yellow. */
    @Override
    protected void UpdateScorePanel()
    {
        // When tableOpen is 0 the neutral icon is shown. When it is 1, player 0 gets red and
        // player 1 yellow, and any other value swaps them. The icon goes only on the side of
        // nCurPlayer, and -1 leaves the other side empty.
        int img = tableOpen == 0 ? R.drawable.snkr_col : (tableOpen == 1) == (nCurPlayer == 0) ? R.drawable.pooluk_red : R.drawable.pooluk_yellow;
        SetScorePanelText(GetPlayerScore(0), GetPlayerScore(1), nCurPlayer == 0 ? img : -1, nCurPlayer == 1 ? img : -1);
    }
}
