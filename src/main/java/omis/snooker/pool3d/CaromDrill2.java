/*
 * Runs carom as a repeating drill. After every stroke it counts the stroke and awards a point for
 * a legal stroke that did not time out. It then resets the same position and gives the turn back.
 * The stroke count is shown in the score panel and saved after the base game's extra data.
 */
package omis.snooker.pool3d;

import java.nio.ByteBuffer;

/**
 * Three-cushion practice for one player: the same position is set again after every stroke, and
 * strokes and points are counted.
 */
public class CaromDrill2 extends CaromBilliards
{
	int nStrokes = 0;


	@Override
	public void ArrangeForOpeningShot()
	{
		super.ArrangeForOpeningShot();
		// Both flags are cleared after the base arrangement, so the set position plays as an
		// ordinary stroke rather than a break.
		bOpeningShot = false;
		breakingShot = false;

		// Cue ball and object ball near one long cushion, the other ball in the far corner
		float w = footSpot.x;
		// Every position scales with footSpot.x, so the layout follows the table's size.
		aCoins[cueBallIdx].SetPos(-0.5f * w, 0.5f * w);
		aCoins[2].SetPos(-0.2f * w, 0.7f * w);
		aCoins[1 - cueBallIdx].SetPos(1.5f * w, -0.7f * w);
	}


	@Override
	void AnalyzeStrokeOutcome()
	{
		++nStrokes;
		boolean point = !shotTimedOut && IsLegalStroke();
		if (point)
		{
			++arrTeams[arrPlayers[nCurPlayer].nTeamIdx].nTotalPoints;
		}
		SetStatusMsg(_S(point ? R.string.drill_point : R.string.drill_miss), point ? 0 : 1);

		ArrangeForOpeningShot();
		// true keeps the same player, so the drill does not pass the turn.
		AssignNextPlayer(true);
	}


	@Override
	protected void UpdateScorePanel()
	{
		SetDrillScorePanel(nStrokes);
	}


	@Override
	protected void SaveGameExtra(ByteBuffer bb)
	{
		super.SaveGameExtra(bb);
		// Written after the base data and read back in the same order in LoadGameExtra.
		bb.putInt(nStrokes);
	}


	@Override
	protected void LoadGameExtra(ByteBuffer bb) throws Exception
	{
		super.LoadGameExtra(bb);
		nStrokes = bb.getInt();
	}
}
