/*
 * Plays carom billiards between two local players. A stroke that meets only the object ball passes
 * the turn and the other cue ball, a scoring stroke keeps the turn, and the tenth point ends the
 * frame. Scoring strokes are not aimed by hand: they are found by running the board's own
 * trajectory simulation over many directions and playing the first one it judges legal.
 */
package omis.snooker.pool3d;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import omis.snooker.pool3d.GameBoard.GameState;
import omis.snooker.pool3d.GameSelection.GameSelection;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Table.Driver.class)
public class CaromTest
{
    /** Strokes at full power round the circle until the simulation shows a point; plays it. */
    private static void playAPoint(Table t, CaromBilliards b)
    {
        Coin c = b.aCoins[b.cueBallIdx];
        b.SetTrajectoryConfig(100, 5, 2);
        b.collectTrajPts = false;
        // Tries 1440 directions a quarter of a degree apart, for example k = 360 points along +y
        // and k = 720 along -x.
        for (int k = 0; k < 1440; k++)
        {
            Vector2f d = new Vector2f((float) Math.cos(k * Math.PI / 720), (float) Math.sin(k * Math.PI / 720));
            b.cueTipOffset = b.maxCueTipOffset;
            b.PositionCueStickObstacleFree(d);
            // cueTipOffset was just set to its maximum, so the stroke point lies maxCuePower *
            // maxCueTipOffset along d from the ball, which matches the full-power stroke t.shoot
            // plays later.
            b.strokePt = c.pos.add(d.mul(b.maxCuePower * b.cueTipOffset));
            b.nPickedCoin = b.cueBallIdx;
            b.bStroke = true;
            b.CalculateTrajectory();
            // Shooting at the ball's position plus d keeps the direction the simulation accepted.
            if (b.IsLegalStroke())
            {
                t.shoot(c.pos.x + d.x, c.pos.y + d.y, 1);
                return;
            }
        }
        // Reached only when none of the 1440 directions scores.
        fail("no point to be had");
    }

    @Test
    public void threeCushions()
    {
        Table.settings();
        Table t = new Table(GameSelection.BoardType.CaromBilliards, GameSelection.Opponent.Local);
        CaromBilliards b = (CaromBilliards) t.b();
        GameBoard.Team team1 = b.arrTeams[b.arrPlayers[1].nTeamIdx];

        // The object ball alone: a miss, and the turn passes with the other cue ball.
        assertEquals(1, b.cueBallIdx);
        // Cue ball 1 at (-100, 0) is aimed at ball 2 at the origin, while ball 0 lies off the line
        // at (100, 5).
        t.layout(new int[] { 1, 2, 0 }, -100, 0, 0, 0, 100, 5);
        t.shoot(0, 0, 0.5f);
        assertNotEquals(0, b.aCoins[2].pos.x, 1);
        assertEquals(1, b.nCurPlayer);
        assertEquals(0, b.cueBallIdx);
        assertEquals(0, team1.nTotalPoints);

        // Three cushions before the last ball: a point, and the same player goes on.
        t.layout(new int[] { 0, 2, 1 }, -100, 50, 50, -30, 120, 40);
        playAPoint(t, b);
        assertEquals(1, team1.nTotalPoints);
        assertEquals(1, b.nCurPlayer);
        assertEquals(0, b.cueBallIdx);

        // The tenth point wins the frame.
        team1.nTotalPoints = 9;
        playAPoint(t, b);
        assertEquals(GameState.eBoardOver, b.State);
        assertEquals(1, team1.framesWon);
        // substring(0, 10) throws if the localized string is shorter than ten characters.
        assertTrue(b.statusMsg.contains(b._S(R.string.wins_frame).substring(0, 10)));
        assertTrue(b.statusMsg.endsWith("!"));
    }
}
