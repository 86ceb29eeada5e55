/*
 * Drives the screens outside a match from the main menu with Game's simulated keys, and reads
 * MainScreen's fields by reflection to check settings, squad and kit edits, the friendly setup,
 * formation swaps and the cup table. Several tests end with Game.restart, which destroys the
 * MIDlet so that its settings record is written and then builds a new MainScreen, so whatever is
 * asserted afterwards came back from saved records. pickFriendly and newCup are shared with
 * MatchTest and CupTest. The last tests call MainScreen's static helpers directly: the resource
 * pack reader, the recoloured sprite sheet, the key queue and text wrapping.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The screens outside the match, each run from the main menu with the keys a player presses.
 */
public class MenusTest
{
    @Before
    public void mainMenu() throws Exception
    {
        Game.mainMenu();
    }

    @Test
    public void startShowsSplashIntroAndTheMainMenu() throws Exception
    {
        // A fresh screen replaces the running one as at start-up: it reaches state 12 within 5
        // ticks, then state 5 within 40.
        MainScreen.midlet.destroyApp(true);
        Game.screen = new MainScreen(MainScreen.midlet);
        MainScreen.midlet.screen = Game.screen;
        Game.until(12, 5);
        Game.until(5, 40);
        // The first key moves the screen's inner state to 1 while screenState stays 5 for ten more
        // ticks; the second key leads on to the menu.
        Game.key(Canvas.KEY_NUM5);
        assertEquals(1, Game.screen.state);
        Game.step(10);
        assertEquals(5, MainScreen.screenState);
        Game.key(Canvas.KEY_NUM5);
        Game.until(0, 20);
        assertEquals(9, Game.menu().length);
        assertSame(Strings.texts[9], Game.menu()[0]);
    }

    @Test
    public void settingsSurviveExitAndANewStart() throws Exception
    {
        Game.choose(Strings.texts[11]);
        // Sound and vibration are switched off, item 2 switches players, and Easy becomes Normal
        // at item 3.
        Game.choose(Strings.texts[16]);
        Game.choose(Strings.texts[18]);
        Game.choose(Game.menu()[2]);
        Game.choose(Strings.texts[31]);
        assertSame(Strings.texts[32], Game.menu()[3]);
        Game.restart();
        assertFalse(GameBase.soundOn);
        assertFalse(GameBase.vibrateOn);
        assertTrue(MainScreen.playerTwo);
        assertEquals(1, MainScreen.difficulty);
        // Put back in memory, so the next save writes one player and easy again for the tests that
        // follow.
        MainScreen.playerTwo = false;
        MainScreen.difficulty = 0;
    }

    @Test
    public void textScreensScrollAndGoBack() throws Exception
    {
        Game.choose(Strings.texts[13]);
        assertEquals(11, MainScreen.screenState);
        Game.key(Canvas.KEY_NUM8);
        // One press of 8 scrolls by 10, and 2 scrolls back to 0.
        assertEquals(10, ((Integer)Game.get("scrollOffset")).intValue());
        Game.key(Canvas.KEY_NUM2);
        assertEquals(0, ((Integer)Game.get("scrollOffset")).intValue());
        Game.key(-6);
        assertEquals(0, MainScreen.screenState);
        Game.choose(Strings.texts[14]);
        assertSame(Strings.texts[14], Game.get("currentTitle"));
        Game.key(-6);
        assertEquals(9, Game.menu().length);
    }

    @Test
    public void squadPlayerFromAnotherTeamIsSavedAndKeepsHisCodeInASwap() throws Exception
    {
        Game.choose(Strings.texts[10]);
        Game.choose(Strings.texts[49]);
        // State 27 lists the squad's slots; three presses of 8 reach slot 3 and 5 opens its
        // choices.
        assertEquals(27, MainScreen.screenState);
        Game.keys(Canvas.KEY_NUM8, 3);
        Game.key(Canvas.KEY_NUM5);
        // Defenders of teams 1-4; team 0's are already team 5's.
        assertEquals(16, Game.menu().length);
        // The third entry goes straight into team 5's slot 3 and is still there after the restart.
        Game.keys(Canvas.KEY_NUM8, 2);
        String picked = Game.menu()[2];
        Game.key(Canvas.KEY_NUM5);
        assertEquals(picked, MatchView.names[5][3]);
        Game.key(-7);
        Game.key(-7);
        Game.restart();
        assertEquals(picked, MatchView.names[5][3]);
        // My team's formation swaps him with midfielder 5: his club code goes with him.
        String code = ((String[])Game.get("clubCodes"))[3];
        Game.choose(Strings.texts[9]);
        // The cursor goes to team 5, and three presses of 5 lead on to the setup menu.
        Game.until(2, 3);
        while(Game.cursor() < 5)
            Game.key(Canvas.KEY_NUM8);
        Game.keys(Canvas.KEY_NUM5, 3);
        Game.choose(Strings.texts[24]);
        for(int i = 0; i < 3; i++)
            Game.choose(Strings.texts[56]);
        Game.choose(Strings.texts[58]);
        Game.choose(Strings.texts[56]);
        Game.choose(Strings.texts[60]);
        // The picked player and his code both moved to slot 5.
        assertEquals(picked, MatchView.names[5][5]);
        assertEquals(code, ((String[])Game.get("clubCodes"))[5]);
        // Three presses of -7 go back to the main menu.
        Game.keys(-7, 3);
        Game.choose(Strings.texts[10]);
        Game.choose(Strings.texts[49]);
        // A defender picked for the midfielder in slot 3 leaves 15 defenders and 17 midfielders
        // to choose from; the last of each can be picked.
        int[] slots = {3, 2, 5};
        int[] sizes = {16, 15, 17};
        String[] picks = new String[3];
        for(int i = 0; i < 3; i++)
        {
            while(Game.cursor() != slots[i])
                Game.key(Game.cursor() < slots[i] ? 56 : 50);
            Game.key(Canvas.KEY_NUM5);
            assertEquals(sizes[i], Game.menu().length);
            // The cursor goes to the last entry, so each list's end is shown to be selectable.
            Game.keys(Canvas.KEY_NUM8, sizes[i] - 1);
            picks[i] = Game.menu()[sizes[i] - 1];
            Game.key(Canvas.KEY_NUM5);
            assertEquals(picks[i], MatchView.names[5][slots[i]]);
        }
        // A copy, so the comparison after the restart is against the codes as they stood before
        // it.
        String[] codes = (String[])((String[])Game.get("clubCodes")).clone();
        Game.keys(-7, 2);
        Game.restart();
        for(int i = 0; i < 3; i++)
            assertEquals(picks[i], MatchView.names[5][slots[i]]);
        assertArrayEquals(codes, (String[])Game.get("clubCodes"));
    }

    @Test
    public void kitColoursCycleShowInThePreviewsAndAreSaved() throws Exception
    {
        Game.choose(Strings.texts[10]);
        Game.choose(Strings.texts[48]);
        Game.until(4, 3);
        int shirt = MainScreen.teamColors[5][0];
        // Item 1 changes colour 0 of team 5, and after one paint the preview pixel at (17, 28)
        // shows the new colour.
        Game.choose(Game.menu()[1]);
        assertTrue(shirt != MainScreen.teamColors[5][0]);
        Game.step(1);
        assertEquals(MainScreen.teamColors[5][0], Game.pixel(17, 28));
        // After the Home kit item, items 1 to 3 are each cycled once, and the second preview at
        // (109, 28) shows colour 2.
        Game.choose(Strings.texts[43]);
        Game.choose(Game.menu()[1]);
        Game.choose(Game.menu()[2]);
        Game.choose(Game.menu()[3]);
        Game.step(1);
        assertEquals(MainScreen.teamColors[5][2], Game.pixel(109, 28));
        // A copy, so the kit is compared with its values before the restart.
        int kit[] = (int[])MainScreen.teamColors[5].clone();
        Game.key(-7);
        Game.key(-7);
        Game.restart();
        assertArrayEquals(kit, MainScreen.teamColors[5]);
    }

    /**
     * Team 0 in its away kit (white) against team 4 (white): team 4 changes to its alternate kit.
     */
    static void pickFriendly() throws Exception
    {
        Game.choose(Strings.texts[9]);
        Game.until(2, 3);
        while(Game.cursor() > 0)
            Game.key(Canvas.KEY_NUM2);
        // KEY_NUM0 changes the kit of the team under the cursor, the key named in the hint text.
        Game.key(Canvas.KEY_NUM0);
        Game.key(Canvas.KEY_NUM5);
        Game.keys(Canvas.KEY_NUM8, 3);
        Game.key(Canvas.KEY_NUM5);
        Game.key(Canvas.KEY_NUM5);
    }

    @Test
    public void friendlyPicksTeamsWithKitsAndCyclesTheSetup() throws Exception
    {
        pickFriendly();
        assertTrue(((Boolean)Game.get("awayKitA")).booleanValue());
        assertTrue(((Boolean)Game.get("awayKitB")).booleanValue());
        // State 7 is the setup menu that follows team selection.
        assertEquals(7, MainScreen.screenState);
        // Three presses of item 2 step the ends setting round to random.
        Game.choose(Game.menu()[2]);
        Game.choose(Game.menu()[2]);
        Game.choose(Game.menu()[2]);
        assertSame(Strings.texts[29], Game.menu()[2]);
        String lengths = "";
        // matchSize cycles 2, 3, 5, 10; starting from 2, four presses give 3, 5, 10 and 2, the
        // string 35102, which lies inside 2351023510 from any start.
        for(int i = 0; i < 4; i++)
        {
            Game.choose(Game.menu()[3]);
            lengths += MainScreen.matchSize;
        }
        assertTrue(lengths, "2351023510".indexOf(lengths) >= 0);
        Game.choose(Game.menu()[4]);
        // The wind item shows the Wind text followed by the strength, and it cycles back to 0,
        // where the item reads No wind.
        assertEquals(Strings.texts[28] + MainScreen.windStrength, Game.menu()[4]);
        while(MainScreen.windStrength != 0)
            Game.choose(Game.menu()[4]);
        assertSame(Strings.texts[30], Game.menu()[4]);
    }

    @Test
    public void formationSwapAnimatesAndTheKeeperStays() throws Exception
    {
        pickFriendly();
        Game.choose(Strings.texts[24]);
        assertEquals(6, MainScreen.screenState);
        String keeper = MatchView.names[0][0];
        // Swap on the keeper's slot starts an animation but leaves the keeper in place.
        Game.choose(Strings.texts[58]);
        assertTrue(((Integer)Game.get("animTimer")).intValue() > 0);
        assertEquals(keeper, MatchView.names[0][0]);
        // Next, then Swap and Swap with..., exchanges the names in slots 1 and 2.
        Game.choose(Strings.texts[56]);
        String one = MatchView.names[0][1];
        String two = MatchView.names[0][2];
        Game.choose(Strings.texts[58]);
        Game.choose(Strings.texts[60]);
        assertEquals(two, MatchView.names[0][1]);
        assertEquals(one, MatchView.names[0][2]);
        assertTrue(((Boolean)Game.get("dragging")).booleanValue());
        // The drag animation ends within ten ticks.
        Game.step(10);
        assertFalse(((Boolean)Game.get("dragging")).booleanValue());
    }

    /**
     * A new cup for the first team offered, to its table.
     */
    static void newCup() throws Exception
    {
        Game.choose(Strings.texts[78]);
        Game.choose(Strings.texts[81]);
        // Two presses of 5 pick the first team offered and reach the table.
        Game.key(Canvas.KEY_NUM5);
        Game.key(Canvas.KEY_NUM5);
    }

    @Test
    public void cupTableShowsAndPlayReachesTheVersusScreen() throws Exception
    {
        newCup();
        assertEquals(2, ((Short)Game.get("subState")).intValue());
        // Opening the table loads its cell sprites and all six rows.
        assertNotNull(MatchView.cellSprites);
        assertEquals(6, MatchView.standings.length);
        Game.choose(Strings.texts[82]);
        assertEquals(3, ((Short)Game.get("subState")).intValue());
        assertSame(Strings.texts[23], Game.menu()[0]);
    }

    @Test
    public void packEntriesReadForwardAndAfterAReopen() throws Exception
    {
        MainScreen.openResource("/gui.bin");
        // cup.png is read again after the later entry ti.bin and must give the same bytes; an
        // unknown name gives null.
        byte cup[] = MainScreen.readResource("cup.png");
        byte teams[] = MainScreen.readResource("ti.bin");
        assertEquals(6, teams[0]);
        assertArrayEquals(cup, MainScreen.readResource("cup.png"));
        assertEquals(null, MainScreen.readResource("none"));
        MainScreen.closeResource(true);
    }

    @Test
    public void recolouredSheetDecodesWithTheTeamColours() throws Exception
    {
        MainScreen.openResource("/res.bin");
        byte png[] = MainScreen.readResource("pl.png");
        // patchPngImage returns PNG bytes that createImage decodes with team 1's colours.
        Image image = Image.createImage(MainScreen.patchPngImage(png, 1, 2), 0, png.length);
        int rgb[] = new int[3];
        // Only rgb[0] is checked, the pixel at column 7 of row 3.
        image.getRGB(rgb, 0, 1, 7, 3, 1, 3);
        // Rows 3, 7 and 11 of column 7 carry team 1's colours 4, 2 and 3.
        assertEquals(MainScreen.teamColors[1][4], rgb[0] & 0xffffff);
        image.getRGB(rgb, 0, 1, 7, 7, 1, 1);
        assertEquals(MainScreen.teamColors[1][2], rgb[0] & 0xffffff);
        image.getRGB(rgb, 0, 1, 7, 11, 1, 1);
        assertEquals(MainScreen.teamColors[1][3], rgb[0] & 0xffffff);
    }

    @Test
    public void keyQueueHoldsTwoAndAHitEmptiesIt()
    {
        MainScreen.clearKeys();
        // The queue holds two keys, so pushing 8 drops 2; finding 8 then empties it, so 4 is no
        // longer found.
        MainScreen.pushKey(2);
        MainScreen.pushKey(4);
        MainScreen.pushKey(8);
        assertFalse(MainScreen.isKeyQueued(2));
        assertTrue(MainScreen.isKeyQueued(8));
        assertFalse(MainScreen.isKeyQueued(4));
    }

    @Test
    public void textWrapsAtWidthNewlinesAndLongWords() throws Exception
    {
        // wrapText is private and static, so it is called by reflection with a null receiver.
        Method wrap = MainScreen.class.getDeclaredMethod("wrapText", String.class, int.class, Font.class);
        wrap.setAccessible(true);
        // Face system, bold style, small size, in the Font constants' values.
        Font font = Font.getFont(0, 1, 8);
        String lines[] = (String[])wrap.invoke(null, "one two three four five six\nseven Averyveryverylongword", 40, font);
        String all = "";
        for(int i = 0; i < lines.length; i++)
        {
            // Every line fits the 40 px width.
            assertTrue(lines[i], font.stringWidth(lines[i]) <= 40);
            all += lines[i] + "|";
        }

        // The newline forces a break between six and seven.
        assertTrue(all, all.indexOf("six|seven") >= 0);
        // Without spaces and breaks the text is unchanged, so the long word is split without
        // losing characters.
        assertEquals("onetwothreefourfivesixsevenAveryveryverylongword", all.replace(" ", "").replace("|", ""));
    }
}
