/*
 * Adds shot calling to 9-ball. PickCoin turns taps during the local player's aim into a called
 * ball or pocket, and SetState prompts for the call. ShotMade counts a stroke after the break only
 * when the called ball went into the called pocket, which PocketOf finds from where the ball was
 * potted. The two-argument constructor switches calling on for subclasses that pass their own last
 * ball and rack, while only the default constructor adds the push-out.
 */
package omis.snooker.pool3d;

import omis.snooker.pool3d.Settings.Settings;

/**
 * 10-ball: 9-ball with ten balls in a triangle, where every shot after the break is called: a
 * ball counts only when it drops into the pocket named for it, and the 10 wins only so.
 * The player names ball and pocket by tapping them.
 */
public class PoolRegular10Ball extends PoolRegular9Ball
{
    PoolRegular10Ball()
    {
        // Triangle(4) gives 1+2+3+4 = 10 slots, one per ball.
        this(10, Triangle(4));
        pushOutRule = true;
    }

    PoolRegular10Ball(int lastBall, float[] rack)
    {
        super(lastBall, rack);
        // Set after super, so every constructor chain through here has calling on.
        callShots = true;
    }

    /**
     * A tap on a ball or a pocket while aiming calls it, unless it is on the cue ball (half its
     * pick radius) or the cue itself (the cue's grab zone narrowed to it), which takes the cue.
     */
    @Override
    boolean PickCoin(Vector3f vOrigin1, Vector3f vDirection1, float cameraZ)
    {
        // Only the local player aiming a stroke can call. Other turns and states fall straight
        // through to normal picking.
        if (callShots && State == GameState.eShootStriker && selfPlayer
                && !TryPickGamePiece(vOrigin1, vDirection1, cameraZ / 2)
                && !TryPickCueStick(cueBallIdx, PoolBall.radius / 4, cameraZ, vOrigin1, vDirection1))
        {
            // A ball is tried before a pocket, so a tap that hits both calls the ball.
            if (TryPickCalledBall(vOrigin1, vDirection1, cameraZ))
                calledBall = tryCalledBall;
            else if (TryPickCalledPocket(vOrigin1, vDirection1, cameraZ))
                calledPocket = tryCalledPocket;
            else
                return super.PickCoin(vOrigin1, vDirection1, cameraZ);
            // Returns after recording a call without passing the tap on to super.
            return false;
        }
        return super.PickCoin(vOrigin1, vDirection1, cameraZ);
    }

    @Override
    void SetState(GameState eState)
    {
        super.SetState(eState);
        // No prompt on the opening shot, or when calledBall is -2 (a push-out, which needs no
        // call).
        if (callShots && eState == GameState.eShootStriker && !bOpeningShot && selfPlayer && calledBall != -2 && !Settings.hidePrompts)
            SetStatusMsg(_S(R.string.call_shot), 0, true);
    }

    /** On the break any pot counts; after it, only the called ball in the called pocket. */
    @Override
    boolean ShotMade()
    {
        return breakShot ? potted != 0 : CalledShotMade();
    }

    boolean CalledShotMade()
    {
        // calledBall > 0 rules out index 0 and the -1 (cleared) and -2 (push-out) values. A call
        // therefore needs a real ball, a pocket, the ball potted, and its nearest pocket matching.
        return calledBall > 0 && calledPocket >= 0 && (potted & (1 << calledBall)) != 0 && PocketOf(calledBall) == calledPocket;
    }

    /** The pocket that ball took. */
    int PocketOf(int ball)
    {
        // Finds the pocket nearest the point where the ball was potted, by squared distance. On a
        // tie the lower index is kept.
        int k = 0;
        for (int i = 1; i < NumPockets(); i++)
            if (pockets[i].sub(aCoins[ball].pocketCenter).Length2() < pockets[k].sub(aCoins[ball].pocketCenter).Length2())
                k = i;
        return k;
    }
}
