/*
 * Plays a friendly picked by MenusTest.pickFriendly and steps MatchView through goals, restarts,
 * half time, the pause menu and the second player's keys. MatchView keeps positions in eighths of
 * a pixel, so the helpers shift pixel values left by three: 106 px is stored as 848. only() frees
 * one player to touch the ball and ball() sets a loose ball's place, speed and last toucher, which
 * lets each test start from an exact situation.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * A friendly from the setup menu, played as MainScreen's loop plays it.
 */
public class MatchTest
{
    private MatchView m;

    @Before
    public void kickOff() throws Exception
    {
        Game.mainMenu();
        MainScreen.matchSize = 2;
        // No wind, so nothing pushes the shots and loose balls the tests aim.
        MainScreen.windStrength = 0;
        MainScreen.playerTwo = false;
        MenusTest.pickFriendly();
        Game.choose(Strings.texts[23]);
        assertEquals(1, MainScreen.screenState);
        m = Game.match();
        // Past the kick-off pause, so the next step already moves play.
        Game.step(m.pauseTicks + 1);
    }

    /**
     * Nobody but player i may touch the ball.
     */
    private void only(int i)
    {
        for(int j = 0; j < 22; j++)
            m.cooldown[j] = j != i ? 500 : 0;

    }

    /**
     * The loose ball at (x, y) px moving (vx, vy), last touched by player touch.
     */
    private void ball(int x, int y, int vx, int vy, int touch)
    {
        // An owner of -1 means nobody holds the ball.
        m.owner = -1;
        m.ball.x = x << 3;
        m.ball.y = y << 3;
        m.ballVX = vx;
        m.ballVY = vy;
        m.lastTouch = touch;
    }

    @Test
    public void friendlyToFullTimeWithAGoalByPlayerOne() throws Exception
    {
        // The forward stands in front of the goal team A attacks, runs at it, then shoots.
        m.men[9].x = 106 << 3;
        m.men[9].y = (m.aTop ? 40 : 248) << 3;
        m.owner = 9;
        only(9);
        // When aTop is set the forward starts at y 40 and KEY_NUM2 (50) runs him up; otherwise at
        // y 248, running down with KEY_NUM8 (56).
        Game.key(m.aTop ? 50 : 56);
        // A tap released before the next tick still kicks.
        Game.screen.keyPressed(Canvas.KEY_NUM5);
        Game.screen.keyReleased(Canvas.KEY_NUM5);
        // Fifteen ticks carry the shot over the goal line.
        Game.step(15);
        assertEquals(1, m.score[0]);
        // After full time (state 16) one tick shows screen 11, whose second entry names the
        // forward followed by a space.
        Game.until(16, 2600);
        Game.step(1);
        assertEquals(11, MainScreen.screenState);
        assertTrue(((String)Game.screen.teamANames.elementAt(1)).startsWith(MatchView.names[0][9] + " "));
        Game.key(-6);
        assertEquals(0, MainScreen.screenState);
    }

    @Test
    public void playerTwoSteersTeamBWithTheirOwnKeys() throws Exception
    {
        MainScreen.playerTwo = true;
        // One tick assigns controlled[1] to a team B player once two players are on.
        Game.step(1);
        int j = m.controlled[1];
        assertTrue(j >= 11);
        int y = m.men[j].y;
        Game.screen.keyPressed(Canvas.KEY_NUM3);
        Game.step(5);
        Game.screen.keyReleased(Canvas.KEY_NUM3);
        // Holding KEY_NUM3 for five ticks moves him up by more than 16 eighths, that is 2 px.
        assertTrue(m.men[j].y < y - 16);
        // Back to one player in the pause menu: the CPU takes team B again.
        Game.key(-7);
        Game.choose(Game.menu()[2]);
        Game.key(-7);
        Game.step(1);
        assertEquals(-1, m.controlled[1]);
    }

    @Test
    public void pauseChangeASettingAndResume() throws Exception
    {
        int tick = m.tick;
        boolean sound = GameBase.soundOn;
        Game.key(-7);
        assertEquals(14, MainScreen.screenState);
        // Item 0 of the pause menu toggles the sound, as checked below.
        Game.choose(Game.menu()[0]);
        Game.choose(Strings.texts[13]);
        assertEquals(15, MainScreen.screenState);
        // A scroll and a 5 on the instructions neither steer nor kick after resume.
        Game.key(Canvas.KEY_NUM8);
        Game.key(Canvas.KEY_NUM5);
        Game.key(-6);
        // The match stays paused while the instructions are read: 20 steps leave the tick
        // unchanged.
        Game.step(20);
        assertEquals(tick, m.tick);
        assertEquals(!sound, GameBase.soundOn);
        int owner = m.owner;
        int y = m.men[owner].y;
        Game.key(-7);
        Game.step(2);
        assertEquals(tick + 2, m.tick);
        // The 8 and 5 pressed on the instructions neither moved the owner nor kicked the ball.
        assertEquals(owner, m.owner);
        assertEquals(y, m.men[owner].y);
    }

    @Test
    public void quitFromThePauseMenu() throws Exception
    {
        Game.key(-7);
        Game.choose(Strings.texts[85]);
        Game.step(1);
        assertEquals(0, MainScreen.screenState);
        assertNull(Game.match());
    }

    @Test
    public void goalOnlyBetweenThePostsElseAGoalKick() throws Exception
    {
        // top is the team whose goal this shot counts for, 0 when aTop is set; the ball starts at
        // y 2 moving up, last touched by that team's forward.
        int top = m.aTop ? 0 : 1;
        only(-1);
        ball(126, 2, 0, -40, top * 11 + 9);
        Game.step(1);
        assertEquals(0, m.score[top]);
        // At x 126 it passes outside the posts, so there is no goal and the other team's slot 0
        // takes a goal kick.
        assertEquals((1 - top) * 11, m.owner);
        Game.step(m.pauseTicks + 1);
        only(-1);
        ball(106, 2, 0, -40, top * 11 + 9);
        Game.step(1);
        // At x 106 the same shot falls between the posts and scores.
        assertEquals(1, m.score[top]);
    }

    @Test
    public void ballOverTheTouchlineGoesToTheOtherTeam() throws Exception
    {
        only(-1);
        ball(190, 100, 40, 0, 3);
        Game.step(1);
        assertTrue(m.owner >= 11);
        // Team A's player 3 put it out at x 190, so a team B player takes it from that same x
        // after a pause.
        assertEquals(190 << 3, m.men[m.owner].x);
        assertTrue(m.pauseTicks > 0);
    }

    @Test
    public void endsSwapAtHalfTimeAndTeamBKicksOff() throws Exception
    {
        boolean top = m.aTop;
        // One tick before half of totalTicks, so a single step reaches half time.
        m.tick = (m.totalTicks >> 1) - 1;
        Game.step(1);
        assertEquals(!top, m.aTop);
        assertTrue(m.owner >= 11);
    }

    @Test
    public void computerTakesALooseBall() throws Exception
    {
        // Team A cannot touch the ball, which lies still 20 px below team B's player 16.
        for(int j = 0; j < 11; j++)
            m.cooldown[j] = 500;

        ball(m.men[16].x >> 3, (m.men[16].y >> 3) + 20, 0, 0, 0);
        for(int i = 0; i < 60 && m.owner < 0; i++)
            Game.step(1);

        // Within 60 ticks the computer's team B has the ball.
        assertTrue(m.owner >= 11);
    }
}
