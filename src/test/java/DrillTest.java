/*
 * Runs the three training drills, the keeper's tackle in the shooting drill and the one-minute
 * challenge with its best score and name. onPitch writes MatchView's active flags as 22 digits,
 * team A's players 0 to 10 then team B's 11 to 21, so a drill's line-up is checked in one
 * comparison. challenge() scores one goal and waits for the end screen, whose state depends on
 * whether that goal beat the stored best.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/**
 * The training drills and the timed challenge.
 */
public class DrillTest
{
    @Before
    public void mainMenu() throws Exception
    {
        Game.mainMenu();
    }

    private static String onPitch(MatchView m)
    {
        String s = "";
        for(int i = 0; i < 22; i++)
            s += m.active[i] ? "1" : "0";

        return s;
    }

    @Test
    public void eachDrillFromTheTrainingMenuBackToIt() throws Exception
    {
        // Shooting, Attack and Defence. Shooting puts A's 9 and 10 against B's 0; Attack A's 5 to
        // 10 against B's 0 to 4; Defence A's 0 to 4 against B's 5 to 10.
        int items[] = {
            64, 68, 66
        };
        String lineUps[] = {
            "00000000011" + "10000000000", "00000111111" + "11111000000", "11111000000" + "00000111111"
        };
        for(int d = 0; d < 3; d++)
        {
            Game.choose(Strings.texts[12]);
            Game.choose(Strings.texts[items[d]]);
            Game.key(-6);
            assertEquals(1, MainScreen.screenState);
            assertEquals(lineUps[d], onPitch(Game.match()));
            // Each drill ends in state 18 within 3000 ticks; one more tick shows the training menu
            // again.
            Game.until(18, 3000);
            Game.step(1);
            assertSame(Strings.texts[64], Game.menu()[0]);
            // Back to the main menu, where the next pass chooses Training.
            Game.key(-7);
        }

    }

    @Test
    public void keeperWinsTheBallFromARunStraightAtHim() throws Exception
    {
        Game.choose(Strings.texts[12]);
        Game.choose(Strings.texts[64]);
        Game.key(-6);
        MatchView m = Game.match();
        // Past the kick-off pause, the forward is put in front of the keeper with the ball, and
        // Random(1) makes the tackle's outcome repeat from run to run.
        Game.step(m.pauseTicks + 1);
        m.men[9].x = 96 << 3;
        m.men[9].y = (m.aTop ? 60 : 228) << 3;
        m.owner = 9;
        Game.set("rng", new Random(1));
        Game.key(m.aTop ? 50 : 56);
        // Steps stop as soon as the forward loses the ball, at most 60 ticks.
        for(int i = 0; i < 60 && m.owner == 9; i++)
            Game.step(1);

        // Team B's player 11 won it and no goal was scored.
        assertEquals(11, m.owner);
        assertEquals(0, m.score[0]);
    }

    /**
     * A challenge with one goal by the forward, to its end.
     */
    private static void challenge() throws Exception
    {
        Game.choose(Strings.texts[71]);
        Game.key(-6);
        MatchView m = Game.match();
        assertEquals("00000000011" + "10000000000", onPitch(m));
        Game.step(m.pauseTicks + 1);
        m.men[9].x = 106 << 3;
        m.men[9].y = (m.aTop ? 40 : 248) << 3;
        m.owner = 9;
        // Only the forward may touch the ball, so no defender can interfere.
        for(int j = 0; j < 22; j++)
            m.cooldown[j] = j != 9 ? 100 : 0;

        Game.key(m.aTop ? 50 : 56);
        Game.key(Canvas.KEY_NUM5);
        Game.step(15);
        assertEquals(1, m.score[0]);
        assertTrue(m.owner >= 0 && m.owner < 11);
        // State 25 takes a name for a new best; state 26 follows a score that does not beat it.
        Game.until(m.score[0] > MatchView.myScore ? 25 : 26, 1100);
        Game.step(1);
    }

    @Test
    public void challengeNewBestTakesANameAndEqualIsNoBest() throws Exception
    {
        MatchView.myScore = 0;
        challenge();
        assertEquals(1, MatchView.myScore);
        ((TextField)Game.get("inputField")).setString("ACE ");
        Game.screen.commandAction((Command)Game.get("okCommand"), null);
        Game.step(1);
        assertSame(Strings.texts[71], Game.get("currentTitle"));
        assertTrue(((String[])Game.get("menuLines"))[1].equals("ACE: 1"));
        Game.key(-7);
        // A second goal equals the best of 1 rather than beating it, so it ends on screen 13 and
        // ACE stays.
        challenge();
        assertEquals(13, MainScreen.screenState);
        assertEquals("ACE", MatchView.myName);
    }

    @Test
    public void bestIsKeptAfterANewStart() throws Exception
    {
        MatchView.myScore = 7;
        MatchView.myName = "BOB";
        // restart clears both values before the reload, so 7 and BOB can only come from the record
        // written by destroyApp.
        Game.restart();
        assertEquals(7, MatchView.myScore);
        assertEquals("BOB", MatchView.myName);
    }
}
