/*
 * Plays cup and exhibition matches with Game's simulated keys and ticks, and checks the cup table
 * that MatchView keeps in its static standings rows. playCupMatch takes one match from the table's
 * play item back to the table, and the whole-cup test chains it across a restart. endCup instead
 * writes a finished table into the record and reopens it, so the win or loss is decided on the
 * stored points alone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * The cup and the exhibition match, and the cup table's rules.
 */
public class CupTest
{
    @Before
    public void mainMenu() throws Exception
    {
        // matchSize 2 is the shortest length in the setup menu's cycle, and with playerTwo off
        // nobody steers team B by keys.
        Game.mainMenu();
        MainScreen.matchSize = 2;
        MainScreen.playerTwo = false;
    }

    private static int subState() throws Exception
    {
        // subState is a short field read by reflection, so it comes back boxed as a Short.
        return ((Short)Game.get("subState")).intValue();
    }

    /**
     * From the table's play item to the table after the match.
     */
    private static void playCupMatch(String item) throws Exception
    {
        Game.choose(item);
        // Step 3 is the versus screen, whose first item is Start match.
        assertEquals(3, subState());
        Game.choose(Strings.texts[23]);
        assertEquals(12, MatchView.matchState);
        // Full time (state 16) comes within 2600 ticks at this length; one more tick shows the
        // result, and -6 leaves it for the table (step 2).
        Game.until(16, 2600);
        Game.step(1);
        Game.key(-6);
        assertEquals(2, subState());
        assertSame(Strings.texts[84], Game.menu()[0]);
    }

    @Test
    public void wholeCupContinuedAfterANewStart() throws Exception
    {
        MenusTest.newCup();
        int team = MatchView.standings[MatchView.userRow][0];
        playCupMatch(Strings.texts[82]);
        playCupMatch(Strings.texts[84]);
        // The restart writes and reloads the record, so Continue cup must bring back the same team
        // with its two played matches.
        Game.restart();
        Game.choose(Strings.texts[78]);
        Game.choose(Strings.texts[83]);
        assertEquals(team, MatchView.standings[MatchView.userRow][0]);
        assertEquals(2, MatchView.standings[MatchView.userRow][MatchView.colPlayed]);
        // Two played plus three more makes five: with six teams each meets the other five once.
        for(int i = 0; i < 3; i++)
            playCupMatch(Strings.texts[84]);

        Game.choose(Strings.texts[84]);
        // The last Next match ends the cup either way: screenState 10 when it is won, subState 5
        // when it is lost.
        assertTrue(MainScreen.screenState == 10 || subState() == 5);
        for(int r = 0; r < 6; r++)
            assertEquals(5, MatchView.standings[r][MatchView.colPlayed]);

        // With the cup over, the cup menu offers only one entry.
        Game.key(Canvas.KEY_NUM5);
        Game.choose(Strings.texts[78]);
        assertEquals(1, Game.menu().length);
    }

    @Test
    public void exhibitionIsPlayedByTheComputerToTheCredits() throws Exception
    {
        Game.choose(Strings.texts[12]);
        Game.choose(Strings.texts[62]);
        Game.key(-6);
        Game.until(3, 2);
        Game.key(Canvas.KEY_NUM5);
        Game.key(Canvas.KEY_NUM5);
        Game.key(Canvas.KEY_NUM5);
        assertEquals(1, MainScreen.screenState);
        MatchView m = Game.match();
        Game.step(100);
        assertEquals(-1, m.controlled[0]);
        assertEquals(-1, m.controlled[1]);
        Game.until(17, 2600);
        Game.step(1);
        assertSame(Strings.texts[95], Game.get("currentTitle"));
        Game.key(-6);
        assertEquals(9, Game.menu().length);
    }

    @Test
    public void resultsGivePointsColumnsAndKeepRowsOnTheirTeams()
    {
        MatchView.selectTeam(2);
        assertEquals(2, MatchView.standings[MatchView.userRow][0]);
        assertEquals(5, MatchView.standings[MatchView.opponentRow][0]);
        // Team 2 beats team 5 3-1, then draws 1-1 with team 4, so its row holds one win and one
        // draw for 3 + 1 = 4 points.
        MatchView.recordResult(2, 3, 5, 1);
        MatchView.recordResult(2, 1, 4, 1);
        int points = 0;
        for(int r = 0; r < 6; r++)
        {
            short row[] = MatchView.standings[r];
            assertEquals(2, row[MatchView.colPlayed]);
            assertEquals(row[MatchView.colWon] * 3 + row[MatchView.colDrawn], row[MatchView.colPoints]);
            // The done flag is set only for the teams the user has met and for the user's own
            // team.
            assertEquals(row[0] == 2 || row[0] == 5 || row[0] == 4 ? 1 : 0, row[MatchView.colDone]);
            // Rows stay sorted by points, highest first.
            assertTrue(r == 0 || row[MatchView.colPoints] <= MatchView.standings[r - 1][MatchView.colPoints]);
            points += row[MatchView.colPoints];
        }

        short mine[] = MatchView.standings[MatchView.userRow];
        assertEquals(2, mine[0]);
        assertEquals(4, mine[MatchView.colPoints]);
        assertEquals(1, mine[MatchView.colDrawn]);
        // opponentRow moves on to the team of the last recorded result.
        assertEquals(4, MatchView.standings[MatchView.opponentRow][0]);
        // Two rounds of three matches each: six matches give 2 points when drawn and 3 when won,
        // so 12 to 18 in total.
        assertTrue(points >= 12 && points <= 18);
    }

    /**
     * A finished cup saved with the user's row on points p against the leader's 10.
     */
    private void endCup(int p) throws Exception
    {
        MatchView.selectTeam(1);
        for(int r = 0; r < 6; r++)
        {
            MatchView.standings[r][MatchView.colPlayed] = 5;
            MatchView.standings[r][MatchView.colDone] = 1;
            // Rows hold 10, 9, 8, 7, 6 and 5 points, so row 0 leads on 10.
            MatchView.standings[r][MatchView.colPoints] = (short)(10 - r);
        }

        MatchView.standings[1][MatchView.colPoints] = (short)p;
        Game.screen.saveRecord("MU2");
        Game.choose(Strings.texts[78]);
        Game.choose(Strings.texts[83]);
        Game.choose(Strings.texts[84]);
    }

    @Test
    public void cupIsWonOnTheLeadersPointsAndLostBelow() throws Exception
    {
        // Equal to the leader's 10 still wins the cup (screenState 10); 9 loses it, shown under
        // the Cup lost title.
        endCup(10);
        assertEquals(10, MainScreen.screenState);
        Game.key(Canvas.KEY_NUM5);
        endCup(9);
        assertEquals(5, subState());
        assertSame(Strings.texts[79], Game.get("currentTitle"));
    }
}
