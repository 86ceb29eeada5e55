/*
 * Runs the front end of a two-team match game on a 128x128 canvas: splash, intro, menus, team and
 * kit choice, squad editing, player placement, a saved cup, text screens and the hand-off to
 * MatchView. The run loop paints and then calls tickState, and both switch on the static
 * screenState, so each screen is an entry method plus paint and update methods. Most screens read
 * keys from a small queue filled by keyPressed. Archives supply images and team data, and record
 * stores MU0, MU1 and MU2 keep settings, team 5 and cup standings. Fields such as cursor and
 * subState serve several screens and are set again on entry.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class MainScreen extends GameBase implements Runnable, CommandListener
{
    /**
     * Display of the owning MIDlet, used to switch between this canvas and the text-entry Form.
     */
    private Display display;
    /**
     * Set once by the constructor; openResource and readResource locate archives through its
     * class, and the main menu's last row destroys it.
     */
    public static Strings midlet;
    /**
     * Small bold system font shared by drawText, textWidth and the line wrapping done by
     * showMessage.
     */
    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * Set by hideNotify only while this canvas is the current displayable; nothing in this class
     * clears it.
     */
    public static boolean wasHidden;
    /**
     * In match and text states, holds the low nine key bits of player one's latest new press;
     * pressing the same combination twice in a row resets it to zero, and openMenu also clears it.
     */
    public static int lastKey;
    /**
     * Toggled from the settings row ending in " 1" or " 2" and saved in MU0; while true,
     * keyPressed leaves lastKey untouched.
     */
    public static boolean playerTwo;
    /**
     * Head and tail index into keyQueue; equal values mean the queue is empty.
     */
    private static short keyQueueHead;
    private static short keyQueueTail;
    // Small ring buffer of pending key codes.
    private static int keyQueue[] = new int[3];
    /**
     * Shared source for randomSigned and randomAbs.
     */
    private static Random rng = new Random();
    /**
     * The run loop keeps going only while this stays true.
     */
    public boolean running;
    /**
     * Two frames cut 11x9 from a.png by setMenu on first use; index 0 is drawn below a list when
     * more items follow, index 1 above it when items precede.
     */
    private Sprite scrollArrows[];
    /**
     * Frames cut 10x9 from b.png, drawn by drawNavArrows in the bottom-left and bottom-right
     * corners.
     */
    private Sprite navArrows[];
    /**
     * Player frames from loadSprites for the left-hand and right-hand figures on the pick, colour
     * and cup screens; most reloads set the old array to null and collect garbage first, so two
     * sets are not held together.
     */
    private Sprite leftFrames[];
    private Sprite rightFrames[];
    private Sprite bannerImage;
    private Sprite logoImage;
    private Sprite headerImage;
    private Sprite cupImage;
    private Sprite splashImage;
    /**
     * True while the placement swap animates; activateMenuItem ignores edit-menu input until
     * tickPlacement clears it.
     */
    private boolean dragging;
    /**
     * Board-relative centre points of the first and second players chosen for a swap in the
     * placement editor.
     */
    private Point dragFrom;
    private Point dragTo;
    /**
     * slideSpeed, slideOffset, dragEndX and dragEndY change meaning by screen: in the intro
     * slideSpeed is the per-tick logo split step and slideOffset the split distance; on the versus
     * screen they are the x positions of the two team names; during a placement swap they hold the
     * target coordinates passed to isNear.
     */
    private int slideSpeed;
    private int dragEndX;
    private int slideOffset;
    private int dragEndY;
    /**
     * Order in which sprite frames are shown for the idle animation; positions past index 4 are
     * drawn one pixel further left.
     */
    private static final short frameCycle[] = {
        0, 16, 6, 10, 3, 13, 8, 19 };
    /**
     * Position in frameCycle on the pick and colour screens; in the placement editor it is -1 or
     * the slot of the first player chosen for a swap, and on the cup-won screen a plain tick
     * counter.
     */
    private int frameIndex;
    /**
     * bounceOffset, bounceDirection and bounceBase drive the intro's header reveal and rise, and
     * later the standings table's slow scroll and its pauses.
     */
    private int bounceOffset;
    private int bounceDirection;
    private int bounceBase;
    /**
     * Start x of the sliding carousel; setMenu sets it to -50 when entering the main or settings
     * menu from another state, and each carousel paint adds 10.
     */
    private int scrollPos;
    /**
     * The list the current menu shows and steers; behaviour is chosen by comparing this reference
     * with the menu arrays, so each menu must be its own array instance.
     */
    private String menuItems[];
    /**
     * activateMenuItem switches on the row index, so the order here decides what each main-menu
     * row does.
     */
    private String mainMenu[] = {
        Strings.texts[9], Strings.texts[78], Strings.texts[12], Strings.texts[10], Strings.texts[71], Strings.texts[11], Strings.texts[13], Strings.texts[14], Strings.texts[15]
    };
    private String playMenu[];
    private String firstMatchMenu[] = {
        Strings.texts[82]
    };
    private String optionsMenu[] = {
        Strings.texts[49], Strings.texts[48]
    };
    private String nextMatchMenu[] = {
        Strings.texts[84], Strings.texts[85]
    };
    private String settingsMenu[];
    private String editMenu[];
    private String colorMenu[];
    private String setupMenu[];
    private String trainingMenu[];
    /**
     * Raw pl.png bytes kept so kit sprites can be rebuilt without rereading the archive; setMenu
     * drops them when returning to the main, training or options menu.
     */
    public byte resBytes[];
    /**
     * Highlighted row of the current list; on the pick screens it is the team index under the
     * cursor, and commandAction uses it as a name slot.
     */
    private short cursor;
    /**
     * glowHue is the green part of the highlight colour and glowStep its signed change per
     * glowNextColor call.
     */
    private int glowHue;
    private int glowStep;
    /**
     * Set to 2 when an item is activated; while positive, paintCarousel outlines the selected item
     * in yellow and counts it down once per draw.
     */
    private int flashTimer;
    /**
     * Carousel item width in pixels, 50 for editMenu and 90 for the other menus.
     */
    private int itemWidth;
    /**
     * Cycled 2, 3, 5, 10 on the setup menu and saved in MU0.
     */
    public static int matchSize = 3;
    /**
     * Each starts in startMatch holding one team name; showScorers lists their contents.
     */
    public Vector teamANames;
    public Vector teamBNames;
    /**
     * Per team five RGB values: columns 0 and 1 for the home kit, 2 and 3 for the away kit, and 4
     * for skin, as patchPngImage and the colour menu use them. Row 5 is the editable team saved in
     * MU1.
     */
    public static int teamColors[][];
    /**
     * Indices into kitColors for team 5's shirt and shorts and into skinColors for its skin, shown
     * 1-based in colorMenu.
     */
    private int shirtIndex = 0;
    private int shortsIndex = 1;
    private int skinIndex = 0;
    /**
     * Teams chosen on the pick screen, -1 while unchosen; in the cup selectedB is set to -2 as
     * soon as selectedA is picked, so the screen treats both as chosen.
     */
    private short selectedA;
    private short selectedB;
    /**
     * Player slot 0 to 10 being viewed in the roster and placement editors.
     */
    private int listIndex;
    /**
     * When set, the side uses teamColors columns 2 and 3 instead of 0 and 1; on the colour screen
     * awayKitA instead selects which kit is being edited.
     */
    private boolean awayKitA;
    private boolean awayKitB;
    /**
     * Both exist only while the text-entry Form is on screen; commandAction nulls them on OK.
     */
    private TextField inputField;
    private Command okCommand;
    /**
     * Tick counter reused per screen: intro blink, sprite frame timing, text-screen arrow bob and
     * the placement message countdown.
     */
    private int animTimer;
    /**
     * Increments once per tick in tickState; its bit 2 bobs the list arrows and its bit 5
     * alternates the pick-screen titles.
     */
    private int frameCounter;
    /**
     * Sub-screen selector inside the cup (0 to 5) and the roster editor (0 or 1); also the splash
     * countdown and the chosen training row.
     */
    private short subState;
    /**
     * Team chosen last as selectedA; the pick screen opens with the cursor there.
     */
    private short lastPicked;
    /**
     * 0 picks MatchView.swapSides at random, 1 sets it and 2 clears it; cycled on the setup menu
     * and saved in MU0.
     */
    private static int sideMode;
    /**
     * Cycled 0 to 3 on the setup menu, labelled texts[30] at 0, and saved in MU0.
     */
    public static int windStrength;
    /**
     * Candidate entries for the roster editor, each packed as team | slot << 4; 20 entries cover
     * the largest group, four slots from each of five teams.
     */
    private int slotMap[];
    /**
     * Cycled 0, 1, 2 on the settings menu, labelled texts[31] to texts[33], and saved in MU0.
     */
    public static int difficulty;
    /**
     * The eight shirt and shorts colours offered for team 5; paintColorPick draws entries 0 to 3
     * as the top row and 4 to 7 below.
     */
    private static final int kitColors[] = {
        0xffffff, 0xde0021, 0xc000, 255, 0, 0x808080, 0xffff40, 0xc000c0
    };
    private static final int skinColors[] = {
        0xf5b57f, 0x94613c, 0xcaa95a
    };
    /**
     * Per-team integer mean of each stat over the eleven players, filled by loadTeamData and drawn
     * four times larger as pick-screen bars.
     */
    private short averageC[];
    private short averageB[];
    private short averageA[];
    /**
     * Filled from ti.bin, one entry per team; startMatch nulls teamNames, so loadGuiAssets must
     * run before a screen reads it again.
     */
    private static String teamNames[];
    private static String teamCodes[];
    /**
     * For each of team 5's eleven slots, the team code of the club the player was taken from;
     * tryAddPlayer checks it to skip players already in the squad.
     */
    private String clubCodes[];
    /**
     * Title of the open text screen; updateInfoScreen compares it by reference with Strings.texts
     * entries to decide what fire and back do.
     */
    private String currentTitle;
    /**
     * Scroll range and position of the text screen in pixels; one line is 10.
     */
    private int scrollMax;
    private int scrollOffset;
    /**
     * Wrapped lines shown by paintTextList.
     */
    private String menuLines[];
    /**
     * The running match, created by startMatch and disposed by loadGuiAssets.
     */
    private MatchView matchView;
    /**
     * Selects both the paint case and the tickState case. States 16 to 23 and 26 paint a loading
     * text; most do their loading in tickState and move on, while 20 and 23 are shown only during
     * startMatch and prepareMatchSelect.
     */
    public static short screenState;
    /**
     * Archive state: the open stream, the archive's name, its directory of entry names, absolute
     * offsets and sizes, and the stream's current absolute position.
     */
    private static DataInputStream resourceStream;
    private static String resourceName = "";
    private static String resourceEntries[];
    private static int resourceOffsets[];
    private static short resourceSizes[];
    private static int resourcePos;

    /**
     * Starts in state 19, so the first tick loads the MU0 settings, the GUI assets and the splash
     * while only the loading text is drawn.
     */
    public MainScreen(Strings strings)
    {
        midlet = strings;
        display = Display.getDisplay(strings);
        init(true);
        MatchView.cellSprites = null;
        screenState = 19;
        display.setCurrent(this);
    }

    /**
     * Returns from a match to the menus: the match view is released, gui.bin is opened and team
     * data rebuilt, and the arrow frames are loaded on first use only.
     */
    private void loadGuiAssets()
    {
        if(matchView != null)
        {
            matchView.dispose();
            matchView = null;
        }
        System.gc();
        // openResource returns at once when gui.bin is already the open archive.
        openResource("/gui.bin");
        loadTeamData();
        if(navArrows == null)
            navArrows = (new Sprite("b.png")).split(10, 9);
    }

    /**
     * Shows loading state 20 and forces it out with serviceRepaints before freeing menu images and
     * building the match; ends in state 1 with sound 2 playing. timeLimit and sideCode go to
     * MatchView unchanged.
     */
    private void startMatch(int teamA, int teamB, int timeLimit, int sideCode)
    {
        screenState = 20;
        repaint();
        serviceRepaints();
        cupImage = null;
        leftFrames = null;
        rightFrames = null;
        bannerImage = null;
        headerImage = null;
        System.gc();
        if(resBytes == null)
        {
            // pl.png is read here only when resBytes is empty, and loadSprites reuses it.
            openResource("/res.bin");
            resBytes = readResource("pl.png");
        }
        teamANames = new Vector();
        teamBNames = new Vector();
        // Names are copied out before teamNames is cleared. After a match, teamNames, clubCodes and
        // the size arrays stay null until loadGuiAssets runs.
        teamANames.addElement(teamNames[teamA]);
        teamBNames.addElement(teamNames[teamB]);
        averageC = null;
        averageA = null;
        averageB = null;
        teamNames = null;
        clubCodes = null;
        // In random mode randomAbs(2) gives 0 or 1, so each side order has even odds.
        if(sideMode == 0)
            MatchView.swapSides = randomAbs(2) == 0;
        else
            MatchView.swapSides = sideMode == 1;
        // Clears state, whose low nine bits keyPressed reads as held keys, before the match
        // starts.
        state = 0;
        matchView = new MatchView(this, teamA, teamB, awayKitA ? 2 : 0, awayKitB ? 2 : 0, timeLimit, sideCode);
        GameBase.stopSound();
        GameBase.playSound(2);
        screenState = 1;
    }

    /**
     * The splash lasts about 21 ticks: tickSplash counts subState down from 20 and moves on once
     * it goes below zero, roughly 1.3 s at the 60 ms frame.
     */
    private void loadSplash()
    {
        splashImage = new Sprite("ms.png");
        logoImage = new Sprite("dt.png");
        subState = 20;
        screenState = 12;
    }

    private void tickSplash()
    {
        if(--subState < 0)
        {
            splashImage = null;
            startIntro();
        }
    }

    /**
     * The subtraction happens before the shift, since >> binds looser than -, so a 100-pixel-wide
     * image is drawn at x 14.
     */
    private void paintSplash(Graphics graphics)
    {
        graphics.setColor(0xffffff);
        graphics.setClip(0, 0, 128, 128);
        graphics.fillRect(0, 0, 128, 128);
        splashImage.draw(graphics, 128 - splashImage.width >> 1, 128 - splashImage.height >> 1);
    }

    /**
     * Sets up the intro: header revealed from its middle, then a keypress, then the header rising
     * while the logo splits. slideSpeed works out to 32768 / (4096 / 3) = 32768 / 1365 = 24 pixels
     * per tick.
     */
    private void startIntro()
    {
        headerImage = new Sprite("s.png");
        GameBase.playSound(1);
        bounceDirection = 0;
        // bounceOffset starts at half the header height and counts down while bounceDirection
        // counts up, so the reveal takes that many ticks.
        bounceOffset = headerImage.height >> 1;
        bounceBase = 16;
        slideSpeed = 0x8000 / ((bounceBase << 8) / 3);
        slideOffset = 0;
        animTimer = 3;
        state = 0;
        screenState = 5;
    }

    /**
     * state is the intro phase here: 0 revealing the header, 1 waiting with a blinking prompt, 2
     * header rising and logo splitting, 3 done; keyPressed moves 0 to 1 and 1 to 2.
     */
    private void paintIntro(Graphics graphics)
    {
        clearBackground(graphics);
        int y = headerImage.height + 28;
        int x = 128 - logoImage.width >> 1;
        if(state <= 0)
            logoImage.draw(graphics, x, y);
        else
        {
            // While splitting, the top half of the logo is drawn shifted right and the bottom half
            // shifted left by slideOffset, each clipped to its own half.
            graphics.setClip(0, y, 128, logoImage.height >> 1);
            logoImage.drawMirrored(graphics, x + slideOffset, y);
            graphics.setClip(0, y + (logoImage.height >> 1), 128, logoImage.height >> 1);
            logoImage.drawMirrored(graphics, x - slideOffset, y);
        }
        if(state == 0 && bounceOffset > 0)
        {
            graphics.setClip(0, bounceBase + bounceOffset, 128, bounceDirection);
            headerImage.drawMirrored(graphics, 128 - headerImage.width >> 1, bounceBase + bounceOffset);
            graphics.setClip(0, bounceBase + (headerImage.height >> 1), 128, headerImage.height >> 1);
            headerImage.drawMirrored(graphics, 128 - headerImage.width >> 1, bounceBase - bounceOffset);
        } else
        if(state > 0)
        {
            graphics.setClip(0, 0, 128, 128);
            headerImage.drawMirrored(graphics, 128 - headerImage.width >> 1, bounceBase);
            // The prompt shows for 8 ticks and hides for 8, following bit 3 of animTimer.
            if((animTimer & 8) != 0 && state == 1)
                drawText(graphics, Strings.texts[5], 64, 115, 17);
        }
    }

    /**
     * Advances the intro one tick; in phase 1 only animTimer moves, waiting for keyPressed.
     */
    private void tickIntro()
    {
        if(bounceOffset > 0 && state == 0)
        {
            bounceDirection++;
            if(--bounceOffset == 0)
                state = 1;
        } else
        if(state == 2)
        {
            // The header rises 3 pixels per tick from 16 and is clamped at -3, which ends phase 2
            // on the seventh tick (16, 13, 10, 7, 4, 1, -2, then -5 clamped to -3).
            if(bounceBase > -3)
                bounceBase -= 3;
            if(bounceBase <= -3)
            {
                bounceBase = -3;
                state = 3;
            }
            slideOffset += slideSpeed;
        } else
        if(state == 3)
        {
            // The logo is dropped before the main menu opens, and the intro is never painted
            // again.
            logoImage = null;
            setMenu(mainMenu, (short)0);
        }
        animTimer++;
    }

    /**
     * Swaps the canvas for a Form with one text field and a single command; commandAction receives
     * the result and switches back.
     */
    private void showTextInput(String title, String text, int maxSize)
    {
        Form form = new Form(title);
        inputField = new TextField(null, text, maxSize, TextField.ANY);
        form.append(inputField);
        okCommand = new Command(Strings.texts[6], Command.BACK, 1);
        form.addCommand(okCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    /**
     * Only okCommand is handled; the trimmed text becomes the player name in state 25, after which
     * state 26 shows the challenge, team 5's name on the colour menu, or team 0's name at the
     * cursor slot otherwise.
     */
    public void commandAction(Command command, Displayable displayable)
    {
        if(command == okCommand)
        {
            String trimmed = inputField.getString().trim();
            if(screenState == 25)
            {
                MatchView.myName = trimmed;
                screenState = 26;
            } else
            if(menuItems == colorMenu)
                teamNames[5] = trimmed;
            else
                MatchView.names[0][cursor] = trimmed;
            display.setCurrent(this);
            okCommand = null;
            inputField = null;
        }
    }

    /**
     * Builds the five setup rows from current settings: start, placement, side mode, match size
     * and wind, then opens them under returnState. In the cup (9) team B switches to its away kit
     * when its home shirt equals the shirt team A wears.
     */
    private void showSetupMenu(short returnState)
    {
        setupMenu = new String[] {
            Strings.texts[23], Strings.texts[24], null, (new StringBuffer()).append(matchSize).append(Strings.texts[27]).toString(), null
        };
        if(sideMode == 0)
            setupMenu[2] = Strings.texts[29];
        else
        if(sideMode == 1)
            setupMenu[2] = Strings.texts[25];
        else
        if(sideMode == 2)
            setupMenu[2] = Strings.texts[26];
        if(windStrength == 0)
            setupMenu[4] = Strings.texts[30];
        else
            setupMenu[4] = (new StringBuffer()).append(Strings.texts[28]).append(windStrength).toString();
        if(returnState == 9)
            awayKitB = teamColors[selectedB][0] == teamColors[selectedA][awayKitA ? 2 : 0];
        // Clearing the drag points and MatchView.positions, and setting the name slides to 0 and
        // 128, prepares the versus screen drawn under this menu.
        dragFrom = null;
        dragTo = null;
        MatchView.positions = null;
        slideSpeed = 0;
        slideOffset = 128;
        setMenu(setupMenu, returnState);
    }

    /**
     * Team A's name slides in from the left and team B's from the right, 10 pixels per paint, so
     * each reaches the centre x of 64 after 7 paints (0, 10, ..., 60, 64).
     */
    private void paintVersus(Graphics graphics)
    {
        clearBackground(graphics);
        drawHeader(graphics, Strings.texts[21]);
        int y = 19;
        drawText(graphics, teamNames[selectedA], slideSpeed, y, 17);
        drawText(graphics, Strings.texts[22], 64, y + 10, 17);
        drawText(graphics, teamNames[selectedB], slideOffset, y + 20, 17);
        paintCarousel(graphics, 64 - (itemWidth >> 1), 64);
        if(slideOffset > 64)
        {
            slideOffset -= 10;
            if(slideOffset < 64)
                slideOffset = 64;
        }
        if(slideSpeed < 64)
        {
            slideSpeed += 10;
            if(slideSpeed > 64)
                slideSpeed = 64;
        }
    }

    /**
     * Enters a pick screen: shows loading state 23, resets kits and picks, drops images, and loads
     * figures for the last picked team and team 0 in home kits before switching to returnState (2,
     * 3 or 9).
     */
    private void prepareMatchSelect(short returnState)
    {
        screenState = 23;
        repaint();
        serviceRepaints();
        awayKitA = false;
        awayKitB = false;
        headerImage = null;
        MatchView.cellSprites = null;
        leftFrames = null;
        rightFrames = null;
        cupImage = null;
        System.gc();
        leftFrames = loadSprites(lastPicked, 0);
        rightFrames = loadSprites(0, 0);
        frameIndex = 0;
        cursor = lastPicked;
        selectedA = -1;
        selectedB = -1;
        frameCounter = 0;
        screenState = returnState;
    }

    /**
     * Draws the pick screen: blinking title, the name of the team under the cursor, six coloured
     * rows, that team's three stat bars and the animated figure of the side being picked.
     */
    private void paintTeamPick(Graphics graphics)
    {
        clearBackground(graphics);
        String title;
        if(selectedA == -1)
            title = (frameCounter & 0x20) == 0 ? Strings.texts[36] : Strings.texts[34];
        else
        if(selectedB == -1)
            title = (frameCounter & 0x20) == 0 ? Strings.texts[37] : Strings.texts[34];
        else
            title = Strings.texts[35];
        drawHeader(graphics, title);
        drawText(graphics, teamNames[cursor], 64, 19, 17);
        int width = 70;
        int rowY = 32;
        rowY += 9;
        int gap = 1;
        for(int row = 0; row < 6; row++)
        {
            // The glow marks the cursor only while picking; once both sides are set, the chosen
            // rows keep only their yellow frames.
            if(row == cursor && selectedB == -1)
            {
                graphics.setColor(glowNextColor());
                graphics.fillRect(2, rowY, width, 12);
            } else
            {
                graphics.setColor((row & 1) == 0 ? 0x931218 : 0xc70101);
                graphics.fillRect(2, rowY, width, 12);
            }
            if(row == selectedA || row == selectedB)
            {
                graphics.setColor(0xffff00);
                graphics.drawRect(2, rowY, width, 11);
            }
            graphics.setColor(0xffffff);
            graphics.drawString(teamCodes[row], 2 + (width >> 1), rowY + 1, 17);
            rowY += 12 + gap;
        }

        if(cursor < 5)
            scrollArrows[0].draw(graphics, 2 + (width - 11 >> 1), rowY - gap + (frameCounter >> 2 & 1));
        if(cursor > 0)
            scrollArrows[1].draw(graphics, 2 + (width - 11 >> 1), 32 - (frameCounter >> 2 & 1));
        // Centres the 42-pixel bars in the space right of the 72-pixel list: 72 + ((128 - 72 - 42)
        // >> 1) = 79.
        int tableX = 2 + width + (128 - (2 + width) - 42 >> 1);
        // Averages are scaled by four, so 10 fills the 40-pixel inside of a bar.
        drawTeamBar(graphics, tableX, 41, averageA[cursor] << 2, averageB[cursor] << 2, averageC[cursor] << 2);
        int barY = 86;
        drawText(graphics, Strings.texts[38], tableX, barY + 16, 20);
        if(selectedA != -1 && screenState != 9)
            drawText(graphics, Strings.texts[39], tableX + 42, barY + 16, 24);
        // In the cup selectedB is -2 after one pick, so the left figure stands still and the right
        // one is not drawn.
        if(selectedA != -1 && selectedB != -1)
        {
            leftFrames[0].draw(graphics, tableX, barY);
            if(screenState != 9)
                rightFrames[0].draw(graphics, tableX + 26, barY);
        } else
        if(selectedA != -1)
        {
            leftFrames[0].draw(graphics, tableX, barY);
            rightFrames[frameCycle[frameIndex]].draw(graphics, tableX + 26 - (frameIndex <= 4 ? 0 : 1), barY);
        } else
        {
            leftFrames[frameCycle[frameIndex]].draw(graphics, tableX - (frameIndex <= 4 ? 0 : 1), barY);
        }
        drawNavArrows(graphics, true, true);
    }

    /**
     * One tick of the pick screen. Back undoes the latest pick or leaves, 0x200 toggles the kit of
     * the side being picked, up and down move the cursor within 0 to 5, and fire picks or, once
     * both are set, confirms. The figure of the side being picked is rebuilt when its team or kit
     * changes.
     */
    private void updateTeamPick()
    {
        if(isKeyQueued(0x800))
        {
            // In the cup the -2 in selectedB stands for a pick, so back clears team A instead.
            if(selectedB != -1)
            {
                if(screenState == 9)
                {
                    cursor = selectedA;
                    selectedA = -1;
                } else
                {
                    cursor = selectedB;
                }
                selectedB = -1;
            } else
            if(selectedA == -1)
            {
                // With nothing picked, back leaves by mode: state 3 returns to the texts[62]
                // screen, the cup to its menu and state 2 to the main menu.
                if(screenState == 3)
                    showMessage(Strings.texts[62], Strings.texts[63], (short)13);
                else
                if(screenState == 9)
                    openCupMenu();
                else
                    setMenu(mainMenu, (short)0);
                return;
            } else
            {
                cursor = selectedA;
                selectedA = -1;
            }
        }
        int changed = 0;
        if(isKeyQueued(0x200))
            if(selectedA == -1)
            {
                awayKitA = !awayKitA;
                changed = 1;
            } else
            if(selectedB == -1)
            {
                awayKitB = !awayKitB;
                changed = 2;
            }
        short oldCursor = cursor;
        // The cursor is frozen once both sides are picked.
        if(selectedB == -1)
            if(isKeyQueued(2))
            {
                if(--cursor < 0)
                    cursor = 0;
            } else
            if(isKeyQueued(4) && ++cursor >= 6)
                cursor = 5;
        if(isKeyQueued(0x400))
            if(selectedA == -1)
            {
                // After picking A the cursor moves to the next team, wrapping 5 to 0, so B starts
                // on a different team; in the cup B is marked -2 at once.
                selectedA = cursor;
                lastPicked = cursor;
                if(screenState == 9)
                    selectedB = -2;
                else
                if(++cursor > 5)
                    cursor = 0;
            } else
            {
                if(selectedB != -1)
                {
                    // Confirm by mode: state 2 opens the setup menu over the versus screen, state
                    // 3 starts a match at once with timeLimit 10, and the cup records the team and
                    // shows the first-match menu.
                    if(screenState == 2)
                        showSetupMenu((short)7);
                    else
                    if(screenState == 3)
                        startMatch(selectedA, selectedB, 10, -2);
                    else
                    if(screenState == 9)
                    {
                        MatchView.selectTeam(selectedA);
                        setMenu(firstMatchMenu, (short)9);
                        subState = 2;
                    }
                    return;
                }
                selectedB = cursor;
            }
        // Only the figure of the side being picked reloads: the right one while picking B or after
        // its kit toggle, else the left one. Moving the cursor resets the kit, B to away when its
        // home shirt equals A's worn shirt, A to home.
        if(oldCursor != cursor || changed != 0)
            if(selectedA != -1 && changed != 1)
            {
                if(selectedB == -1 || changed == 2)
                {
                    if(changed == 0)
                        awayKitB = teamColors[cursor][0] == teamColors[selectedA][awayKitA ? 2 : 0];
                    rightFrames = null;
                    System.gc();
                    rightFrames = loadSprites(cursor, awayKitB ? 2 : 0);
                }
            } else
            {
                if(changed == 0)
                    awayKitA = false;
                leftFrames = null;
                System.gc();
                leftFrames = loadSprites(cursor, awayKitA ? 2 : 0);
            }
        // Animation frames advance every third tick and loop through frameCycle.
        if(++animTimer > 2)
        {
            if(++frameIndex >= frameCycle.length)
                frameIndex = 0;
            animTimer = 0;
        }
    }

    /**
     * Draws three stacked bars 14 pixels apart for wA, wB and wC in that order, each with its
     * label, as rounds counts 2, 1, 0; the widths arrive already scaled to pixels.
     */
    private void drawTeamBar(Graphics graphics, int x, int y, int wA, int wB, int wC)
    {
        int rounds = 3;
        while(rounds-- != 0)
        {
            graphics.setColor(0);
            graphics.fillRoundRect(x, y, 42, 13, 8, 8);
            graphics.setColor(0x52443c);
            graphics.fillRoundRect(x + 1, y + 1, 40, 11, 8, 8);
            graphics.setColor(0xea8518);
            switch(rounds)
            {
            case 2:
                graphics.fillRoundRect(x + 1, y + 1, wA, 11, 8, 8);
                drawText(graphics, Strings.texts[40], x + 21, y, 17);
                break;

            case 1:
                graphics.fillRoundRect(x + 1, y + 1, wB, 11, 8, 8);
                drawText(graphics, Strings.texts[41], x + 21, y, 17);
                break;

            case 0:
                graphics.fillRoundRect(x + 1, y + 1, wC, 11, 8, 8);
                drawText(graphics, Strings.texts[42], x + 21, y, 17);
                break;
            }
            y += 14;
        }
    }

    /**
     * Opens the roster editor on team 5; the list is MatchView.names[5] itself, so edits show at
     * once, and subState 0 is the squad view with the board.
     */
    private void openRosterEditor()
    {
        headerImage = null;
        subState = 0;
        listIndex = 0;
        MatchView.resize(33, 50);
        menuItems = MatchView.names[5];
        if(slotMap == null)
            slotMap = new int[20];
        screenState = 27;
    }

    /**
     * Two views: the squad list with every slot's dot on the board and the chosen slot's club
     * code, or a candidate list with the candidate's stat bars and team code. The label names the
     * slot group: slot 0, 1 to 4, 5 to 8, or 9 and 10.
     */
    private void paintRoster(Graphics graphics)
    {
        clearBackground(graphics);
        drawHeader(graphics, subState == 0 ? Strings.texts[50] : Strings.texts[51]);
        int boardX = 128 - MatchView.boardWidth - 4;
        String label;
        if(listIndex == 0)
            label = Strings.texts[52];
        else
        if(listIndex <= 4)
            label = Strings.texts[53];
        else
        if(listIndex <= 8)
            label = Strings.texts[54];
        else
            label = Strings.texts[55];
        if(subState == 0)
        {
            int boardY = 16 + (112 - MatchView.boardHeight >> 1);
            graphics.setColor(0x8000);
            graphics.fillRect(boardX, boardY, MatchView.boardWidth, MatchView.boardHeight);
            MatchView.drawBoard(graphics, boardX, boardY, false);
            graphics.setColor(0xff0000);
            for(int dots = 11; dots != 0;)
            {
                // Each dot sits at the centre of the slot's entry in positions, [0] plus half of
                // [2] and [1] plus half of [3].
                int dotX = MatchView.positions[--dots][0] + (MatchView.positions[dots][2] >> 1);
                int dotY = MatchView.positions[dots][1] + (MatchView.positions[dots][3] >> 1);
                graphics.setColor(dots != listIndex ? 0xff0000 : 0xf8f400);
                graphics.fillRect(boardX + dotX - 1, boardY + dotY - 1, 2, 2);
            }

            graphics.setColor(0xffffff);
            drawText(graphics, label, boardX + (MatchView.boardWidth >> 1), boardY - 12, 17);
            graphics.drawString(clubCodes[listIndex], 64, 117, 17);
        } else
        {
            // slotMap packs team in the low four bits and slot above, so 0x32 reads as team 2,
            // slot 3.
            int team = slotMap[cursor] & 0xf;
            int slot = slotMap[cursor] >> 4;
            int sx = MatchView.statA[team][slot] << 2;
            int sy = MatchView.statB[team][slot] << 2;
            int sz = MatchView.statC[team][slot] << 2;
            graphics.setColor(0xffffff);
            drawText(graphics, label, boardX + (MatchView.boardWidth >> 1), 39, 17);
            drawTeamBar(graphics, 86, 51, sx, sy, sz);
            graphics.drawString(teamCodes[team], 64, 117, 17);
        }
        paintScrollList(graphics, 2, 32, boardX - 8, 5);
        drawNavArrows(graphics, true, true);
    }

    /**
     * Back steps from candidates to the squad list at the same slot, or from the squad list to the
     * options menu, whose back key saves MU1. Fire on the squad lists candidates for the slot's
     * group; fire on a candidate copies it into the slot.
     */
    private void updateRoster()
    {
        if(isKeyQueued(0x800))
        {
            if(subState == 0)
            {
                setMenu(optionsMenu, (short)0);
                return;
            }
            menuItems = MatchView.names[5];
            subState = 0;
            cursor = (short)listIndex;
        } else
        if(isKeyQueued(0x400))
        {
            if(subState == 0)
            {
                subState = 1;
                int count = 0;
                // Each group gathers the same slots from teams 0 to 4, so slot 0 gives up to 5
                // candidates, slots 1 to 4 and 5 to 8 up to 20, and 9 and 10 up to 10.
                if(cursor == 0)
                {
                    menuItems = new String[5];
                    menuLines = new String[4];
                    for(int team = 0; team < 5;)
                    {
                        if(tryAddPlayer(count, team++, 0))
                            count++;
                    }

                } else
                if(cursor <= 4)
                {
                    menuItems = new String[20];
                    menuLines = new String[16];
                    for(int team = 0; team < 5;)
                    {
                        if(tryAddPlayer(count, team, 2))
                            count++;
                        if(tryAddPlayer(count, team, 1))
                            count++;
                        if(tryAddPlayer(count, team, 4))
                            count++;
                        if(tryAddPlayer(count, team, 3))
                            count++;
                        team++;
                    }

                } else
                if(cursor <= 8)
                {
                    menuItems = new String[20];
                    menuLines = new String[16];
                    for(int team = 0; team < 5;)
                    {
                        if(tryAddPlayer(count, team, 6))
                            count++;
                        if(tryAddPlayer(count, team, 5))
                            count++;
                        if(tryAddPlayer(count, team, 7))
                            count++;
                        if(tryAddPlayer(count, team, 8))
                            count++;
                        team++;
                    }

                } else
                {
                    menuItems = new String[10];
                    menuLines = new String[8];
                    for(int team = 0; team < 5;)
                    {
                        if(tryAddPlayer(count, team, 9))
                            count++;
                        if(tryAddPlayer(count, team, 10))
                            count++;
                        team++;
                    }

                }
                // The list holds the candidates found, however many of each group team 5 holds.
                String found[] = new String[count];
                System.arraycopy(menuItems, 0, found, 0, count);
                menuItems = found;
                cursor = 0;
            } else
            if(subState == 1)
            {
                // The candidate's name and all three stats replace team 5's player in listIndex,
                // and the slot's club code becomes the candidate's team code.
                int picked = slotMap[cursor];
                MatchView.names[5][listIndex] = MatchView.names[picked & 0xf][picked >> 4];
                MatchView.statB[5][listIndex] = MatchView.statB[picked & 0xf][picked >> 4];
                MatchView.statA[5][listIndex] = MatchView.statA[picked & 0xf][picked >> 4];
                MatchView.statC[5][listIndex] = MatchView.statC[picked & 0xf][picked >> 4];
                clubCodes[listIndex] = teamCodes[picked & 0xf];
                menuItems = MatchView.names[5];
                subState = 0;
                cursor = (short)listIndex;
            }
        } else
        if(isKeyQueued(2))
        {
            // In the squad list listIndex follows the cursor; in the candidate list it keeps the
            // slot being replaced.
            if(cursor > 0)
                cursor--;
            if(subState == 0)
                listIndex = cursor;
        } else
        if(isKeyQueued(4))
        {
            if(cursor < menuItems.length - 1)
                cursor++;
            if(subState == 0)
                listIndex = cursor;
        }
    }

    /**
     * Adds one candidate at index unless team 5 already holds a player with the same name from the
     * same team code, and returns whether it did so the caller keeps entries contiguous.
     */
    private boolean tryAddPlayer(int index, int team, int slot)
    {
        String name = MatchView.names[team][slot];
        String code = teamCodes[team];
        for(int k = 11; k != 0;)
        {
            --k;
            if(name.equals(MatchView.names[5][k]) && code.equals(clubCodes[k]))
                return false;
        }

        slotMap[index] = team | slot << 4;
        menuItems[index] = name;
        return true;
    }

    /**
     * Prepares the colour screen for team 5: loads home and away figures and builds colorMenu with
     * 1-based indices.
     */
    private void enterColorPick()
    {
        headerImage = null;
        System.gc();
        awayKitA = false;
        awayKitB = false;
        frameIndex = 0;
        // The indices start from the home kit as saved, so the two lines below keep its colours.
        for(int c = kitColors.length; c != 0;)
        {
            if(kitColors[--c] == teamColors[5][0])
                shirtIndex = c;
            if(kitColors[c] == teamColors[5][1])
                shortsIndex = c;
        }

        // When a saved colour is not in kitColors, its index keeps its previous value and this
        // write replaces the colour with that entry; with duplicate colours the lowest index wins,
        // as the loop counts down.
        teamColors[5][0] = kitColors[shirtIndex];
        teamColors[5][1] = kitColors[shortsIndex];
        colorMenu = (new String[] {
            Strings.texts[43], (new StringBuffer()).append(Strings.texts[45]).append(shirtIndex + 1).toString(), (new StringBuffer()).append(Strings.texts[46]).append(shortsIndex + 1).toString(), (new StringBuffer()).append(Strings.texts[47]).append(skinIndex + 1).toString()
        });
        leftFrames = loadSprites(5, 0);
        rightFrames = loadSprites(5, 2);
        setMenu(colorMenu, (short)4);
    }

    /**
     * Shows swatches for the row under the cursor: eight kit colours in two rows of four for shirt
     * (1) and shorts (2), three skin tones for row 3, with the chosen swatch's frame glowing. The
     * animated figure is the kit being edited, home on the left, away on the right.
     */
    private void paintColorPick(Graphics graphics)
    {
        clearBackground(graphics);
        drawHeader(graphics, Strings.texts[48]);
        int y = 21;
        if(cursor == 1 || cursor == 2)
        {
            drawPanel(graphics, 39, y, 50, 30);
            int x = 45;
            for(int c = 0; c < 4; c++)
            {
                if(cursor == 1 && c == shirtIndex || cursor == 2 && c == shortsIndex)
                    graphics.setColor(glowNextColor());
                else
                    graphics.setColor(0);
                graphics.fillRect(x + c * 10, y + 5, 8, 8);
                if(cursor == 1 && c + 4 == shirtIndex || cursor == 2 && c + 4 == shortsIndex)
                    graphics.setColor(glowNextColor());
                else
                    graphics.setColor(0);
                graphics.fillRect(x + c * 10, y + 17, 8, 8);
                graphics.setColor(kitColors[c]);
                graphics.fillRect(x + c * 10 + 1, y + 6, 6, 6);
                graphics.setColor(kitColors[c + 4]);
                graphics.fillRect(x + c * 10 + 1, y + 18, 6, 6);
            }

        } else
        if(cursor == 3)
        {
            drawPanel(graphics, 44, y, 40, 18);
            int x = 50;
            for(int c = 0; c < 3; c++)
            {
                if(c == skinIndex)
                    graphics.setColor(glowNextColor());
                else
                    graphics.setColor(0);
                graphics.fillRect(x + c * 10, y + 5, 8, 8);
                graphics.setColor(skinColors[c]);
                graphics.fillRect(x + c * 10 + 1, y + 6, 6, 6);
            }

        }
        paintCarousel(graphics, 64 - (itemWidth >> 1), 64);
        int margin = 10;
        if(!awayKitA)
        {
            leftFrames[frameCycle[frameIndex]].draw(graphics, margin - (frameIndex <= 4 ? 0 : 1), y);
            rightFrames[0].draw(graphics, 128 - margin - 16, y);
        } else
        {
            leftFrames[0].draw(graphics, margin, y);
            rightFrames[frameCycle[frameIndex]].draw(graphics, (128 - margin - 16) - (frameIndex <= 4 ? 0 : 1), y);
        }
    }

    /**
     * Opens the placement editor with four actions: next slot, previous slot, pick or swap, and
     * cancel. In the cup it runs as cup subState 4, otherwise under returnState.
     */
    private void startPlacement(short returnState)
    {
        dragFrom = new Point(null);
        dragTo = new Point(null);
        editMenu = (new String[] {
            Strings.texts[56], Strings.texts[57], Strings.texts[58], Strings.texts[59]
        });
        MatchView.resize(60, 90);
        listIndex = 0;
        // frameIndex -1 means no first player is chosen yet.
        frameIndex = -1;
        animTimer = 0;
        dragging = false;
        if(returnState == 9)
            subState = 4;
        setMenu(editMenu, returnState);
    }

    /**
     * Draws the board with a dot per slot, the selected slot in yellow, and a yellow line from the
     * first chosen player to the selected one; while a swap animates, the two moving points are
     * drawn at dragFrom and dragTo instead of at their slots.
     */
    private void paintPlacement(Graphics graphics)
    {
        clearBackground(graphics);
        // animTimer is non-zero for 20 ticks after trying to pick slot 0, and the header shows
        // texts[61] meanwhile.
        drawHeader(graphics, animTimer != 0 ? Strings.texts[61] : MatchView.names[selectedA][listIndex]);
        graphics.setColor(0x8000);
        int x = 3;
        int y = 16 + (112 - MatchView.boardHeight >> 1);
        graphics.fillRect(x, y, MatchView.boardWidth, MatchView.boardHeight);
        MatchView.drawBoard(graphics, x, y, false);
        if(!dragging && frameIndex != -1)
        {
            int px = MatchView.positions[listIndex][0] + (MatchView.positions[listIndex][2] >> 1);
            int py = MatchView.positions[listIndex][1] + (MatchView.positions[listIndex][3] >> 1);
            graphics.setColor(0xf8f400);
            graphics.drawLine(dragFrom.x + x, dragFrom.y + y, px + x, py + y);
        }
        graphics.setColor(0xff0000);
        if(dragging)
        {
            graphics.fillRect((x + dragFrom.x) - 1, (y + dragFrom.y) - 1, 3, 3);
            graphics.fillRect((x + dragTo.x) - 1, (y + dragTo.y) - 1, 3, 3);
        }
        for(int k = 11; k != 0;)
        {
            --k;
            if(dragging && (k == frameIndex || k == listIndex))
                continue;
            int px = MatchView.positions[k][0] + (MatchView.positions[k][2] >> 1);
            int py = MatchView.positions[k][1] + (MatchView.positions[k][3] >> 1);
            graphics.setColor(k != listIndex ? 0xff0000 : 0xf8f400);
            graphics.fillRect(x + px - 1, y + py - 1, 3, 3);
        }

        // Centres the 42-pixel bars in the space right of the board.
        int barX = x + MatchView.boardWidth + (128 - MatchView.boardWidth - 42 >> 1);
        int barY = 17;
        drawTeamBar(graphics, barX, barY, MatchView.statA[selectedA][listIndex] << 2, MatchView.statB[selectedA][listIndex] << 2, MatchView.statC[selectedA][listIndex] << 2);
        paintCarousel(graphics, x + MatchView.boardWidth + (128 - MatchView.boardWidth - itemWidth >> 1), barY + 39 + 3 + 9);
    }

    /**
     * Ends the swap animation on the first tick where isNear returns false for both points; both
     * calls run every tick since near is taken before the test. Menu keys are then handled and
     * animTimer counts down the header message.
     */
    private void tickPlacement()
    {
        if(dragging)
        {
            boolean near = dragFrom.isNear(3, slideSpeed, dragEndX);
            if(!dragTo.isNear(3, slideOffset, dragEndY) && !near)
            {
                dragging = false;
                frameIndex = -1;
            }
        }
        updateMenu();
        if(animTimer > 0)
            animTimer--;
    }

    /**
     * Opens the four training rows; activating one stores its index in subState, which later picks
     * the match variant.
     */
    private void showTrainingMenu()
    {
        trainingMenu = new String[] {
            Strings.texts[64], Strings.texts[68], Strings.texts[66], Strings.texts[62]
        };
        setMenu(trainingMenu, (short)0);
        subState = 0;
    }

    /**
     * Handles fire and back on info screens by the title's identity: texts[62] leads to team pick
     * in state 3 or back to training; texts[71] starts a team 5 against team 5 match with sideCode
     * 4 or returns to the main menu; other titles start one with sideCode equal to the training
     * row.
     */
    private void updateInfoScreen()
    {
        tickScroll();
        if(currentTitle == Strings.texts[62])
        {
            if(isKeyQueued(0x400))
                prepareMatchSelect((short)3);
            else
            if(isKeyQueued(0x800))
                showTrainingMenu();
        } else
        if(currentTitle == Strings.texts[71])
        {
            if(isKeyQueued(0x800))
                setMenu(mainMenu, (short)0);
            if(isKeyQueued(0x400))
                startMatch(5, 5, 14, 4);
        } else
        {
            if(isKeyQueued(0x800))
                showTrainingMenu();
            if(isKeyQueued(0x400))
                startMatch(5, 5, 14, subState);
        }
    }

    /**
     * The message shows texts[73], the saved name and score, a blank line and texts[72], and opens
     * as an info screen in state 13.
     */
    private void showChallenge()
    {
        showMessage(Strings.texts[71], (new StringBuffer()).append(Strings.texts[73]).append("\n").append(MatchView.myName).append(": ").append(MatchView.myScore).append("\n\n").append(Strings.texts[72]).toString(), (short)13);
    }

    private void clearBackground(Graphics graphics)
    {
        graphics.setColor(0xb50000);
        graphics.fillRect(0, 0, 128, 128);
    }

    /**
     * Draws the 16-pixel title bar with two yellow stripes and a dark two-row edge below, so
     * content starts at y 18.
     */
    private void drawHeader(Graphics graphics, String text)
    {
        graphics.setColor(0xea8518);
        graphics.fillRect(0, 0, 128, 16);
        graphics.setColor(0xc70101);
        graphics.fillRect(0, 3, 128, 10);
        graphics.setColor(0xf8f400);
        graphics.fillRect(0, 1, 128, 1);
        graphics.fillRect(0, 14, 128, 1);
        graphics.setColor(0);
        graphics.fillRect(0, 16, 128, 1);
        graphics.setColor(0x650d14);
        graphics.fillRect(0, 17, 128, 1);
        drawText(graphics, text, 64, 2, 17);
    }

    /**
     * Draws text with a black shadow one pixel right and down; anchor values are Graphics flags,
     * so 17 is HCENTER|TOP, 20 is LEFT|TOP and 24 is RIGHT|TOP.
     */
    public static void drawText(Graphics graphics, String text, int x, int y, int anchor)
    {
        graphics.setFont(font);
        graphics.setColor(0);
        graphics.drawString(text, x + 1, y + 2, anchor);
        graphics.setColor(0xffffff);
        graphics.drawString(text, x, y + 1, anchor);
    }

    public int textWidth(String text)
    {
        return font.stringWidth(text);
    }

    /**
     * Panel of w by h with a dark shadow offset 3 pixels and a yellow frame inset by one pixel.
     */
    private void drawPanel(Graphics graphics, int x, int y, int w, int h)
    {
        graphics.setColor(0x650d14);
        graphics.fillRect(x + 3, y + 3, w, h);
        graphics.setColor(0xc70101);
        graphics.fillRect(x, y, w, h);
        graphics.setColor(0xf8f400);
        graphics.drawRect(x + 1, y + 1, w - 3, h - 3);
    }

    /**
     * Each call moves the glow one step, so the pulse speed depends on how many highlights are
     * drawn. Green bounces between 100 and 170: from 160 with step 10 it goes to 170, then 180
     * clamps to 170 and the step turns to -10. After setMenu zeroes it, the first call clamps to
     * 100.
     */
    private int glowNextColor()
    {
        glowHue += glowStep;
        if(glowHue > 170)
        {
            glowHue = 170;
            glowStep = -glowStep;
        } else
        if(glowHue < 100)
        {
            glowHue = 100;
            glowStep = -glowStep;
        }
        return 0xff0000 | glowHue << 8 | 0xd;
    }

    /**
     * Wraps the text to 106 pixels, the width available inside the 116-pixel text panel.
     */
    private void showMessage(String title, String text, short returnState)
    {
        openMenu(title, wrapText(text, 106, font), returnState);
    }

    private void openMenu(String title, String lines[], short returnState)
    {
        currentTitle = title;
        menuLines = lines;
        scrollOffset = 0;
        scrollMax = (menuLines.length * 10 - 90) + 10;
        if(scrollMax < 0)
            scrollMax = 0;
        state = 0;
        lastKey = 0;
        screenState = returnState;
    }

    private void paintTextList(Graphics graphics)
    {
        drawHeader(graphics, currentTitle);
        // Panels with eight or more lines are 90 high, shorter ones fit their lines plus 12. y =
        // (144 - height) >> 1 centres the panel in the 112 pixels below the header, so a 90-high
        // panel sits at y 27.
        int height = menuLines.length * 10 >= 80 ? 90 : menuLines.length * 10 + 10 + 2;
        int x = 6;
        int y = 144 - height >> 1;
        drawPanel(graphics, x, y, 116, height);
        int bob = animTimer >> 2 & 1;
        if(scrollOffset < scrollMax)
            scrollArrows[0].draw(graphics, 58, y + height + bob);
        if(scrollOffset > 0)
            scrollArrows[1].draw(graphics, 58, y - 9 - bob);
        graphics.setColor(0xffffff);
        x += 5;
        y += 5;
        int top = y;
        // A line is drawn only when its top lies within the panel's inner area, so partly scrolled
        // lines vanish instead of spilling outside.
        int limit = (height - 5) - 10;
        int lineY = y - scrollOffset;
        for(int i = 0; i < menuLines.length; i++)
        {
            if(lineY >= top && lineY <= top + limit)
                graphics.drawString(menuLines[i], 64, lineY, 17);
            lineY += 10;
        }

        drawNavArrows(graphics, true, screenState != 11 && screenState != 15);
    }

    /**
     * Scrolls 10 pixels per tick while bit 2 (up) or bit 4 (down) of state is set, up winning when
     * both are; the offset stays within 0 to scrollMax.
     */
    private void tickScroll()
    {
        if((state & 2) != 0)
        {
            scrollOffset -= 10;
            if(scrollOffset < 0)
                scrollOffset = 0;
        } else
        if((state & 4) != 0 && scrollOffset < scrollMax)
        {
            scrollOffset += 10;
            if(scrollOffset > scrollMax)
                scrollOffset = scrollMax;
        }
        animTimer++;
    }

    /**
     * The one way into a carousel menu: loads the scroll arrows once, frees match and kit
     * resources on the top-level menus, resets the cup data on the match menus, then resets
     * cursor, glow, flash and the key queue before switching to returnState.
     */
    private void setMenu(String items[], short returnState)
    {
        if(scrollArrows == null)
        {
            openResource("/gui.bin");
            scrollArrows = (new Sprite("a.png")).split(11, 9);
        }
        // The slide-in restarts only when the state changes, so stepping back from a sub-menu in
        // state 0 to the main menu does not slide again.
        if((items == mainMenu || items == settingsMenu) && screenState != returnState)
            scrollPos = -50;
        if(items == mainMenu || items == trainingMenu || items == optionsMenu)
        {
            resBytes = null;
            leftFrames = null;
            rightFrames = null;
            cupImage = null;
            MatchView.cellSprites = null;
            MatchView.matchState = 0;
            System.gc();
            if(headerImage == null)
            {
                openResource("/gui.bin");
                headerImage = new Sprite("s.png");
            }
        } else
        if(items == firstMatchMenu || items == nextMatchMenu)
        {
            // MatchView.reset runs with res.bin open, and the archive is closed with its directory
            // afterwards.
            openResource("/res.bin");
            MatchView.reset();
            closeResource(true);
        }
        state = 0;
        // Emptying the queue stops a key pressed on the previous screen from acting on the new
        // menu.
        clearKeys();
        itemWidth = items != editMenu ? 90 : 50;
        flashTimer = 0;
        cursor = 0;
        glowHue = 0;
        glowStep = 10;
        menuItems = items;
        screenState = returnState;
    }

    /**
     * Shows rows items around the cursor, clamped to the list ends: with 5 rows, 11 items and
     * cursor 9, top 7 gives bottom 12, which clamps to 11 and moves top back to 6. Rows are 12
     * high on a 13-pixel pitch and alternate colour by screen position.
     */
    private void paintScrollList(Graphics graphics, int x, int y, int width, int rows)
    {
        int top = cursor - (rows >> 1);
        if(top < 0)
            top = 0;
        int bottom = top + rows;
        if(bottom >= menuItems.length)
        {
            bottom = menuItems.length;
            top = bottom - rows;
            if(top < 0)
                top = 0;
        }
        int rowY = y + 9;
        int row = 0;
        for(int i = top; i < bottom; i++)
        {
            if(i == cursor)
            {
                graphics.setColor(glowNextColor());
                graphics.fillRect(x, rowY, width, 12);
            } else
            {
                graphics.setColor((row & 1) == 0 ? 0x931218 : 0xc70101);
                graphics.fillRect(x, rowY, width, 12);
            }
            graphics.setColor(0xffffff);
            graphics.drawString(menuItems[i], x + (width >> 1), rowY + 1, 17);
            rowY += 13;
            row++;
        }

        if(cursor < menuItems.length - 1)
            scrollArrows[0].draw(graphics, x + (width - 11 >> 1), rowY - 1 + (frameCounter >> 2 & 1));
        if(cursor > 0)
            scrollArrows[1].draw(graphics, x + (width - 11 >> 1), y - (frameCounter >> 2 & 1));
    }

    /**
     * Shows three items around the cursor, 18 pixels apart. Each lower item starts 8 pixels
     * further left, and an item is drawn at its start x until that passes the target x, so items
     * slide in one after another.
     */
    private void paintCarousel(Graphics graphics, int x, int y)
    {
        int visible = 3;
        int top = cursor - (visible >> 1);
        if(top < 0)
            top = 0;
        int bottom = top + visible;
        if(bottom >= menuItems.length)
        {
            bottom = menuItems.length;
            top = menuItems.length - visible;
            if(top < 0)
                top = 0;
        }
        int textY = y + 2;
        // Worked case: scrollPos -50 and x 19 bring the first item home on the 8th paint (-50 + 70
        // = 20) and the third on the 10th (-66 + 90 = 24).
        int startX = scrollPos;
        int i = top;
        int slot = 0;
        for(; i < bottom; i++,slot++)
        {
            if(cursor == i && flashTimer > 0)
            {
                flashTimer--;
                graphics.setColor(0xf8f400);
                graphics.fillRoundRect(x - 1, y + slot * 18 - 1, itemWidth + 2, 18, 5, 5);
            }
            graphics.setColor(cursor != i ? 0x9a9a9a : glowNextColor());
            graphics.fillRoundRect(startX < x ? startX : x, y + slot * 18, itemWidth, 16, 5, 5);
            drawText(graphics, menuItems[i], (startX < x ? startX : x) + (itemWidth >> 1), textY, 17);
            textY += 18;
            startX -= 8;
        }

        // scrollPos keeps growing after the items arrive; only setMenu resets it.
        scrollPos += 10;
        int bob = frameCounter >> 2 & 1;
        // The arrows use startX after the loop, already 8 pixels per item further left, so they
        // settle with the items.
        if(cursor < menuItems.length - 1)
            scrollArrows[0].draw(graphics, (startX < x ? startX : x) + (itemWidth - 11 >> 1), y + (bottom - top) * 18 - 1 + bob);
        if(cursor > 0)
            scrollArrows[1].draw(graphics, (startX < x ? startX : x) + (itemWidth - 11 >> 1), y - 9 - bob);
        drawNavArrows(graphics, true, menuItems != mainMenu && menuItems != nextMatchMenu);
    }

    /**
     * Builds the in-match settings menu, state 14 drawn over the match view; its last row is
     * texts[85], which activateMenuItem turns into state 21.
     */
    public void openSettings()
    {
        settingsMenu = (new String[] {
            GameBase.soundOn ? Strings.texts[16] : Strings.texts[17], GameBase.vibrateOn ? Strings.texts[18] : Strings.texts[19], (new StringBuffer()).append(Strings.texts[20]).append(playerTwo ? " 2" : " 1").toString(), Strings.texts[13], Strings.texts[85]
        });
        setMenu(settingsMenu, (short)14);
    }

    public void drawNavArrows(Graphics graphics, boolean left, boolean right)
    {
        if(left)
            navArrows[0].draw(graphics, 0, 119);
        if(right)
            navArrows[1].draw(graphics, 118, 119);
    }

    /**
     * Because isKeyQueued empties the whole queue when it finds a key, at most one of back, up,
     * down and fire acts per tick, and keys behind it are dropped. Back steps out according to
     * screenState; fire plays sound 11 and activates the item.
     */
    private void updateMenu()
    {
        if(isKeyQueued(0x800))
            switch(screenState)
            {
            // In state 0 back returns sub-menus to the main menu; leaving the options menu saves
            // team 5 to MU1, covering both the roster and colour editors.
            case 0:
                if(menuItems != mainMenu)
                {
                    if(menuItems == optionsMenu)
                        saveRecord("MU1");
                    setMenu(mainMenu, (short)0);
                }
                break;

            case 4:
                setMenu(optionsMenu, (short)0);
                break;

            // Back from placement (6) reopens setup; back from the versus menu (7) returns to team
            // pick.
            case 6:
                showSetupMenu((short)7);
                break;

            case 7:
                prepareMatchSelect((short)2);
                break;

            // Cup back path: the cup menu goes to the main menu, setup to a match menu, the
            // first-match menu to team pick, and placement to setup.
            case 9:
                if(menuItems == playMenu)
                    setMenu(mainMenu, (short)0);
                else
                if(menuItems == setupMenu)
                {
                    // Back from setup goes to nextMatchMenu when row 0's colPlayed is non-zero, else to
                    // firstMatchMenu.
                    setMenu(MatchView.standings[0][MatchView.colPlayed] != 0 ? nextMatchMenu : firstMatchMenu, (short)9);
                    subState = 2;
                } else
                if(menuItems == firstMatchMenu)
                {
                    prepareMatchSelect((short)9);
                    subState = 1;
                } else
                if(menuItems == editMenu)
                {
                    showSetupMenu((short)9);
                    subState = 3;
                }
                break;

            case 14:
                // Keys pressed on the pause screens neither steer nor kick once it resumes.
                lastKey = 0;
                pressed = 0;
                screenState = 1;
                break;

            default:
                setMenu(mainMenu, (short)0);
                break;
            }
        if(isKeyQueued(2))
        {
            if(cursor > 0)
                cursor--;
        } else
        if(isKeyQueued(4))
        {
            if(cursor < menuItems.length - 1)
                cursor++;
        } else
        if(isKeyQueued(0x400))
        {
            GameBase.playSound(11);
            activateMenuItem();
        }
    }

    /**
     * Dispatches by the identity of menuItems and then by cursor; flashTimer gives the chosen item
     * two outlined draws.
     */
    private void activateMenuItem()
    {
        flashTimer = 2;
        if(menuItems == mainMenu)
        {
            switch(cursor)
            {
            default:
                break;

            case 0:
                prepareMatchSelect((short)2);
                break;

            case 1:
                openCupMenu();
                break;

            case 2:
                showTrainingMenu();
                break;

            case 3:
                setMenu(optionsMenu, (short)0);
                break;

            case 4:
                showChallenge();
                break;

            case 5:
                // Main-menu settings: the last row shows the difficulty; unlike openSettings it
                // opens in state 0 and has no texts[85] row.
                settingsMenu = (new String[] {
                    GameBase.soundOn ? Strings.texts[16] : Strings.texts[17], GameBase.vibrateOn ? Strings.texts[18] : Strings.texts[19], (new StringBuffer()).append(Strings.texts[20]).append(playerTwo ? " 2" : " 1").toString(), null
                });
                if(difficulty == 0)
                    settingsMenu[settingsMenu.length - 1] = Strings.texts[31];
                else
                if(difficulty == 1)
                    settingsMenu[settingsMenu.length - 1] = Strings.texts[32];
                else
                    settingsMenu[settingsMenu.length - 1] = Strings.texts[33];
                setMenu(settingsMenu, (short)0);
                break;

            case 6:
                showMessage(Strings.texts[13], Strings.texts[0], (short)11);
                break;

            case 7:
                showMessage(Strings.texts[14], Strings.texts[4], (short)11);
                break;

            case 8:
                midlet.destroyApp(true);
                midlet.notifyDestroyed();
                break;
            }
        } else
        if(menuItems == settingsMenu)
        {
            // Rows are told apart by reference to the Strings.texts entry they show; the player
            // row is built with StringBuffer and matches none of them, so it falls to the last
            // branch.
            String item = menuItems[cursor];
            if(item == Strings.texts[17] || item == Strings.texts[16])
            {
                GameBase.soundOn = !GameBase.soundOn;
                settingsMenu[cursor] = GameBase.soundOn ? Strings.texts[16] : Strings.texts[17];
                if(!GameBase.soundOn)
                    GameBase.stopSound();
            } else
            if(item == Strings.texts[19] || item == Strings.texts[18])
            {
                GameBase.vibrateOn = !GameBase.vibrateOn;
                settingsMenu[cursor] = GameBase.vibrateOn ? Strings.texts[18] : Strings.texts[19];
            } else
            if(item == Strings.texts[13])
                showMessage(Strings.texts[13], Strings.texts[0], (short)15);
            else
            if(item == Strings.texts[85])
                screenState = 21;
            else
            if(item == Strings.texts[31] || item == Strings.texts[32] || item == Strings.texts[33])
            {
                // Difficulty cycles 0, 1, 2 and back to 0, and the last row is relabelled to
                // match.
                if(++difficulty == 3)
                    difficulty = 0;
                if(difficulty == 0)
                    settingsMenu[settingsMenu.length - 1] = Strings.texts[31];
                else
                if(difficulty == 1)
                    settingsMenu[settingsMenu.length - 1] = Strings.texts[32];
                else
                    settingsMenu[settingsMenu.length - 1] = Strings.texts[33];
            } else
            {
                playerTwo = !playerTwo;
                settingsMenu[cursor] = (new StringBuffer()).append(Strings.texts[20]).append(playerTwo ? " 2" : " 1").toString();
            }
        } else
        if(menuItems == optionsMenu)
        {
            String item = menuItems[cursor];
            if(item == Strings.texts[49])
                openRosterEditor();
            else
            if(item == Strings.texts[48])
                screenState = 22;
        } else
        if(menuItems == colorMenu)
        {
            int changed = 0;
            switch(cursor)
            {
            case 0:
                // awayKitA selects which kit the colour rows edit: columns 0/1, or 2/3 when set.
                awayKitA = !awayKitA;
                colorMenu[cursor] = !awayKitA ? Strings.texts[43] : Strings.texts[44];
                frameIndex = 0;
                break;

            // Shirt and shorts indices wrap after the eighth colour back to 0 and write column 0
            // or 1 for home, 2 or 3 for away.
            case 1:
                if(shirtIndex < kitColors.length - 1)
                    shirtIndex++;
                else
                    shirtIndex = 0;
                colorMenu[cursor] = (new StringBuffer()).append(Strings.texts[45]).append(shirtIndex + 1).toString();
                teamColors[5][awayKitA ? 2 : 0] = kitColors[shirtIndex];
                changed = 1;
                break;

            case 2:
                if(shortsIndex < kitColors.length - 1)
                    shortsIndex++;
                else
                    shortsIndex = 0;
                colorMenu[cursor] = (new StringBuffer()).append(Strings.texts[46]).append(shortsIndex + 1).toString();
                teamColors[5][awayKitA ? 3 : 1] = kitColors[shortsIndex];
                changed = 1;
                break;

            // Skin is column 4 and shared by both kits, so changed 2 reloads both figure sets
            // while a kit colour change reloads only the edited one.
            case 3:
                if(skinIndex < skinColors.length - 1)
                    skinIndex++;
                else
                    skinIndex = 0;
                colorMenu[cursor] = (new StringBuffer()).append(Strings.texts[47]).append(skinIndex + 1).toString();
                teamColors[5][4] = skinColors[skinIndex];
                changed = 2;
                break;
            }
            if(changed != 0)
            {
                if(!awayKitA || changed == 2)
                {
                    leftFrames = null;
                    System.gc();
                    leftFrames = loadSprites(5, 0);
                }
                if(awayKitA || changed == 2)
                {
                    rightFrames = null;
                    System.gc();
                    rightFrames = loadSprites(5, 2);
                }
            }
        } else
        if(menuItems == editMenu)
        {
            // Input is ignored while a swap animates.
            if(dragging)
                return;
            switch(cursor)
            {
            default:
                break;

            // Next and previous wrap between 10 and the lowest slot, which is 1 while a first
            // player is chosen, since slot 0 cannot join a swap.
            case 0:
                if(++listIndex > 10)
                    listIndex = frameIndex != -1 ? 1 : 0;
                break;

            case 1:
                if(--listIndex < (frameIndex == -1 ? 0 : 1))
                    listIndex = 10;
                break;

            case 2:
                // Slot 0 cannot be picked; the header shows texts[61] for 20 ticks instead.
                if(listIndex == 0)
                {
                    animTimer = 20;
                    break;
                }
                if(frameIndex != -1)
                {
                    if(frameIndex != listIndex)
                    {
                        // Second pick: MatchView swaps the two players at once, while the points
                        // animate between the old centres, dragFrom toward the second slot's
                        // centre and dragTo toward the first's. Picking the same slot twice
                        // cancels.
                        dragging = true;
                        dragTo.x = MatchView.positions[listIndex][0] + (MatchView.positions[listIndex][2] >> 1);
                        dragTo.y = MatchView.positions[listIndex][1] + (MatchView.positions[listIndex][3] >> 1);
                        slideSpeed = dragTo.x;
                        dragEndX = dragTo.y;
                        slideOffset = dragFrom.x;
                        dragEndY = dragFrom.y;
                        MatchView.swapPlayers(selectedA, frameIndex, listIndex);
                        // Team 5's club codes go with their players.
                        if(selectedA == 5)
                        {
                            String code = clubCodes[frameIndex];
                            clubCodes[frameIndex] = clubCodes[listIndex];
                            clubCodes[listIndex] = code;
                        }
                    } else
                    {
                        frameIndex = -1;
                    }
                    editMenu[cursor] = Strings.texts[58];
                    break;
                }
                // First pick: the slot goes into frameIndex and its centre into dragFrom, the
                // selection moves to the next slot, wrapping to 1, and the row label changes to
                // texts[60].
                frameIndex = listIndex;
                if(++listIndex > 10)
                    listIndex = 1;
                editMenu[cursor] = Strings.texts[60];
                dragFrom.x = MatchView.positions[frameIndex][0] + (MatchView.positions[frameIndex][2] >> 1);
                dragFrom.y = MatchView.positions[frameIndex][1] + (MatchView.positions[frameIndex][3] >> 1);
                break;

            // Cancel forgets the first pick and restores the pick row's label.
            case 3:
                frameIndex = -1;
                editMenu[2] = Strings.texts[58];
                break;
            }
        } else
        if(menuItems == setupMenu)
            switch(cursor)
            {
            default:
                break;

            case 0:
                // From the versus menu (7) the match starts with timeLimit 0, from the cup with
                // 12.
                if(screenState == 7)
                    startMatch(selectedA, selectedB, 0, -2);
                else
                if(screenState == 9)
                    startMatch(selectedA, selectedB, 12, -2);
                break;

            case 1:
                // From state 7 placement runs as state 6; in the cup it stays within state 9.
                if(screenState == 7)
                    startPlacement((short)6);
                else
                    startPlacement(screenState);
                break;

            case 2:
                if(++sideMode == 3)
                    sideMode = 0;
                if(sideMode == 0)
                    setupMenu[cursor] = Strings.texts[29];
                else
                if(sideMode == 1)
                    setupMenu[cursor] = Strings.texts[25];
                else
                if(sideMode == 2)
                    setupMenu[cursor] = Strings.texts[26];
                break;

            case 3:
                // matchSize cycles 2, 3, 5, 10; a value outside this cycle is left unchanged.
                if(matchSize == 2)
                    matchSize = 3;
                else
                if(matchSize == 3)
                    matchSize = 5;
                else
                if(matchSize == 5)
                    matchSize = 10;
                else
                if(matchSize == 10)
                    matchSize = 2;
                setupMenu[cursor] = (new StringBuffer()).append(matchSize).append(Strings.texts[27]).toString();
                break;

            case 4:
                if(++windStrength == 4)
                    windStrength = 0;
                if(windStrength == 0)
                    setupMenu[cursor] = Strings.texts[30];
                else
                    setupMenu[cursor] = (new StringBuffer()).append(Strings.texts[28]).append(windStrength).toString();
                break;
            }
        else
        if(menuItems == trainingMenu)
        {
            // The training row is kept in subState; updateInfoScreen later uses it as the match's
            // sideCode.
            subState = cursor;
            switch(cursor)
            {
            case 0:
                showMessage(Strings.texts[64], Strings.texts[65], (short)13);
                break;

            case 1:
                showMessage(Strings.texts[68], Strings.texts[69], (short)13);
                break;

            case 2:
                showMessage(Strings.texts[66], Strings.texts[67], (short)13);
                break;

            case 3:
                showMessage(Strings.texts[62], Strings.texts[63], (short)13);
                break;
            }
        } else
        if(menuItems == playMenu)
        {
            switch(cursor)
            {
            default:
                break;

            // New cup deletes the saved standings before team pick. Continue loads MU2 and, when a
            // record exists, takes the user's team from column 0 of its standings row; without one
            // it falls back to a new cup.
            case 0:
                deleteRecord("MU2");
                prepareMatchSelect((short)9);
                subState = 1;
                break;

            case 1:
                if(loadRecord("MU2", 0))
                {
                    cupImage = null;
                    System.gc();
                    selectedA = MatchView.standings[MatchView.userRow][0];
                    setMenu(nextMatchMenu, (short)9);
                    subState = 2;
                } else
                {
                    prepareMatchSelect((short)9);
                    subState = 1;
                }
                break;
            }
        } else
        if(menuItems == firstMatchMenu)
        {
            switch(cursor)
            {
            default:
                break;

            case 0:
                // The opponent is the team in column 0 of the standings row named by opponentRow.
                selectedB = MatchView.standings[MatchView.opponentRow][0];
                showSetupMenu((short)9);
                MatchView.cellSprites = null;
                subState = 3;
                break;
            }
        } else
        if(menuItems == nextMatchMenu)
            switch(cursor)
            {
            default:
                break;

            case 0:
                selectedB = -1;
                // Searches from the last row up for the first row whose colDone is 0; finding none
                // means every row is done, so the cup ends and its save is deleted.
                for(int b = MatchView.standings.length; b != 0;)
                {
                    --b;
                    if(MatchView.standings[b][MatchView.colDone] == 0)
                    {
                        MatchView.opponentRow = b;
                        selectedB = MatchView.standings[b][0];
                        break;
                    }
                }

                if(selectedB != -1)
                {
                    showSetupMenu((short)9);
                    subState = 3;
                } else
                {
                    deleteRecord("MU2");
                    // The cup counts as won when row 0 shows 5 played and the user's row has as
                    // many points as row 0; otherwise texts[86] is shown in subState 5.
                    if(MatchView.standings[0][MatchView.colPlayed] == 5 && MatchView.standings[MatchView.userRow][MatchView.colPoints] == MatchView.standings[0][MatchView.colPoints])
                    {
                        showCupWon();
                        return;
                    } else
                    {
                        showMessage(Strings.texts[79], Strings.texts[86], (short)9);
                        subState = 5;
                        return;
                    }
                }
                break;

            case 1:
                setMenu(mainMenu, (short)0);
                break;
            }
    }

    /**
     * Opens the cup menu in state 9 with the cup image; the continue row appears only when MU2
     * holds a record, and loading it also fills MatchView's standings. The bounce values start the
     * table scroll with a 10-tick pause.
     */
    private void openCupMenu()
    {
        headerImage = null;
        System.gc();
        openResource("/gui.bin");
        if(cupImage == null)
            cupImage = new Sprite("cup.png");
        subState = 0;
        if(loadRecord("MU2", 0))
            playMenu = (new String[] {
                Strings.texts[81], Strings.texts[83]
            });
        else
            playMenu = (new String[] {
                Strings.texts[81]
            });
        bounceDirection = 1;
        bounceOffset = 0;
        bounceBase = 10;
        setMenu(playMenu, (short)9);
    }

    /**
     * Cup sub-screens: 0 menu, 1 team pick, 2 standings, 3 versus with setup, 4 placement, 5
     * closing message.
     */
    private void paintCup(Graphics graphics)
    {
        switch(subState)
        {
        case 0:
            clearBackground(graphics);
            drawHeader(graphics, Strings.texts[78]);
            cupImage.draw(graphics, 64 - (cupImage.width >> 1), 26);
            paintCarousel(graphics, 64 - (itemWidth >> 1), 83);
            break;

        case 1:
            paintTeamPick(graphics);
            break;

        case 2:
            paintTeamTable(graphics);
            break;

        case 3:
            paintVersus(graphics);
            break;

        case 4:
            paintPlacement(graphics);
            break;

        case 5:
            clearBackground(graphics);
            paintTextList(graphics);
            break;
        }
    }

    /**
     * Standings and versus both use the plain menu update; the closing message returns to the main
     * menu on fire and otherwise scrolls.
     */
    private void updateCup()
    {
        switch(subState)
        {
        case 0:
            updateMenu();
            break;

        case 1:
            updateTeamPick();
            break;

        case 2:
        case 3:
            updateMenu();
            break;

        case 4:
            tickPlacement();
            break;

        case 5:
            if(isKeyQueued(0x400))
                setMenu(mainMenu, (short)0);
            else
                tickScroll();
            break;
        }
    }

    /**
     * Loads the cup image and the home-kit figures of the team in row 0, then shows the winning
     * screen in state 10.
     */
    private void showCupWon()
    {
        openResource("/gui.bin");
        if(cupImage == null)
            cupImage = new Sprite("cup.png");
        openResource("/res.bin");
        leftFrames = loadSprites(MatchView.standings[0][0], 0);
        screenState = 10;
    }

    /**
     * Draws the cup and two rows of figures in a panel: six with frame 0 bobbing one pixel by
     * column parity, then five with frame 30 eight pixels lower. The rows start at x 28 and 34,
     * centring 72 and 60 pixels of 12-pixel cells.
     */
    private void paintCupWon(Graphics graphics)
    {
        clearBackground(graphics);
        drawHeader(graphics, Strings.texts[80]);
        int width = 96;
        int height = cupImage.height + 32 + 10;
        int y = 16 + 5;
        drawPanel(graphics, 128 - width >> 1, y, width, height);
        y += 4;
        int cell = 12;
        cupImage.draw(graphics, 128 - cupImage.width >> 1, y);
        int startX = 128 - cell * 6 >> 1;
        int startX2 = 128 - cell * 5 >> 1;
        int x = startX;
        int y2 = y + (cupImage.height + 5);
        for(int i = 0; i < 6; i++)
        {
            leftFrames[0].draw(graphics, x, y2 + (i & 1));
            x += cell;
        }

        x = startX2;
        y2 += 8;
        for(int i = 0; i < 5; i++)
        {
            leftFrames[30].draw(graphics, x, y2);
            x += cell;
        }

        drawNavArrows(graphics, true, false);
    }

    /**
     * Draws the standings panel with five numeric columns 15 pixels apart from x 46 and a carousel
     * under it. The table is clipped to four 13-pixel rows, so the other two of the six rows
     * scroll into view.
     */
    private void paintTeamTable(Graphics graphics)
    {
        clearBackground(graphics);
        int rows = 4;
        int rowH = 13;
        // 13 times 4 plus 18 gives a 70-pixel panel.
        int panelH = rowH * rows + 10 + 5 + 3;
        int x0 = 6;
        graphics.setColor(0x650d14);
        graphics.fillRect(x0 + 3, 1 + 3, 115, panelH);
        graphics.setColor(0xc70101);
        graphics.fillRect(x0, 1, 115, panelH);
        graphics.setColor(0xf8f400);
        graphics.drawRect(x0 + 1, 1 + 1, 115 - 3, panelH - 3);
        graphics.fillRect(x0 + 1, 1 + 13, 115 - 3, 1);
        int colName = x0 + 4;
        int headY = 3;
        int colA = x0;
        colA += 40;
        int colB = colA + 15;
        int colC = colB + 15;
        int colD = colC + 15;
        int colE = colD + 15;
        drawText(graphics, Strings.texts[87], colName, headY, 20);
        drawText(graphics, Strings.texts[88], colA, headY, 20);
        drawText(graphics, Strings.texts[89], colB, headY, 20);
        drawText(graphics, Strings.texts[90], colC, headY, 20);
        drawText(graphics, Strings.texts[91], colD, headY, 20);
        drawText(graphics, Strings.texts[92], colE, headY, 20);
        int clipY = 16;
        int offsetY = 12 - MatchView.cellSprites[0].height >> 1;
        graphics.setClip(0, clipY, 128, rowH * rows);
        int rowY = clipY + bounceOffset;
        // Scrolls the table slowly up and down, pausing at each end.
        if(bounceDirection == 1)
        {
            // At one pixel per paint the table travels 26 pixels, the two hidden rows, and waits
            // 10 paints at each end.
            if(bounceBase > 0)
                bounceBase--;
            else
            if(--bounceOffset < -(rowH * (6 - rows)))
            {
                bounceOffset = -(rowH * (6 - rows));
                bounceDirection = -1;
                bounceBase = 10;
            }
        } else
        if(bounceDirection == -1)
        {
            if(bounceBase > 0)
                bounceBase--;
            else
            if(++bounceOffset > 0)
            {
                bounceOffset = 0;
                bounceDirection = 1;
                bounceBase = 10;
            }
        }
        int rowStep = 1;
        for(int r = 0; r < 6; r++)
        {
            short team = MatchView.standings[r][0];
            // The user's team row is shaded.
            if(team == selectedA)
            {
                graphics.setColor(0x931218);
                graphics.fillRect(x0 + 2, rowY, 115 - 4, rowH - 1);
            }
            // Team 5 shows texts[93]; others show their code from character 7 on.
            drawText(graphics, team != 5 ? teamCodes[team].substring(7, teamCodes[team].length()) : Strings.texts[93], colName + 2, (rowY + offsetY) - 2, 20);
            int textY = ((rowY + offsetY) + rowStep) - 2;
            MatchView.drawCell(graphics, String.valueOf(MatchView.standings[r][MatchView.colPlayed]), colA, textY);
            MatchView.drawCell(graphics, String.valueOf(MatchView.standings[r][MatchView.colWon]), colB, textY);
            MatchView.drawCell(graphics, String.valueOf(MatchView.standings[r][MatchView.colDrawn]), colC, textY);
            MatchView.drawCell(graphics, String.valueOf(MatchView.standings[r][MatchView.colLost]), colD, textY);
            MatchView.drawCell(graphics, String.valueOf(MatchView.standings[r][MatchView.colPoints]), colE, textY);
            rowY += rowH;
        }

        graphics.setClip(0, 0, 128, 128);
        paintCarousel(graphics, 64 - (itemWidth >> 1), 1 + panelH + 9 + 3);
    }

    /**
     * Rebuilds GUI assets, then lists every name in teamANames, a blank line, and every name in
     * teamBNames as a text screen in state 11.
     */
    private void showScorers()
    {
        loadGuiAssets();
        String text = "";
        for(int i = 0; i < teamANames.size(); i++)
            text = (new StringBuffer()).append(text).append(teamANames.elementAt(i)).append("\n").toString();

        String all = (new StringBuffer()).append(text).append("\n").toString();
        for(int i = 0; i < teamBNames.size(); i++)
            all = (new StringBuffer()).append(all).append(teamBNames.elementAt(i)).append("\n").toString();

        showMessage(Strings.texts[94], all, (short)11);
    }

    private void showCredits()
    {
        loadGuiAssets();
        showMessage(Strings.texts[95], Strings.texts[96], (short)11);
    }

    /**
     * Fire on a text screen: after a cup match (matchState 12) the standings are saved to MU2 and
     * the next-match menu opens with the table scroll reset; otherwise the main menu opens.
     */
    private void tickTextScreen()
    {
        tickScroll();
        if(isKeyQueued(0x400))
            if(MatchView.matchState == 12)
            {
                setMenu(nextMatchMenu, (short)9);
                saveRecord("MU2");
                subState = 2;
                bounceDirection = 1;
                bounceOffset = 0;
                bounceBase = 10;
            } else
            {
                setMenu(mainMenu, (short)0);
            }
    }

    /**
     * Rebuilds team data from ti.bin: a byte count, then per team a UTF name, a UTF code, five
     * colour ints and eleven players of UTF name and three stat bytes in the order A, B, C.
     * MatchView's arrays are allocated for six teams of eleven. A read error ends parsing
     * silently, keeping what was read.
     */
    private void loadTeamData()
    {
        MatchView.names = new String[6][];
        MatchView.statB = new short[6][];
        MatchView.statA = new short[6][];
        MatchView.statC = new short[6][];
        for(int t = 6; t != 0;)
        {
            --t;
            MatchView.names[t] = new String[11];
            MatchView.statB[t] = new short[11];
            MatchView.statA[t] = new short[11];
            MatchView.statC[t] = new short[11];
        }

        try
        {
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(readResource("ti.bin")));
            byte count = stream.readByte();
            averageB = new short[count];
            averageA = new short[count];
            averageC = new short[count];
            teamNames = new String[count];
            teamCodes = new String[count];
            teamColors = new int[count][];
            for(int i = 0; i < count; i++)
            {
                teamNames[i] = stream.readUTF();
                teamCodes[i] = stream.readUTF();
                teamColors[i] = new int[5];
                teamColors[i][0] = stream.readInt();
                teamColors[i][1] = stream.readInt();
                teamColors[i][2] = stream.readInt();
                teamColors[i][3] = stream.readInt();
                teamColors[i][4] = stream.readInt();
                short sumB = 0;
                short sumA = 0;
                short sumC = 0;
                for(int j = 0; j < 11; j++)
                {
                    MatchView.names[i][j] = stream.readUTF();
                    // Each byte is stored and added to the running sum in one step.
                    sumA += MatchView.statA[i][j] = stream.readByte();
                    sumB += MatchView.statB[i][j] = stream.readByte();
                    sumC += MatchView.statC[i][j] = stream.readByte();
                }

                // Integer division truncates: a sum of 80 gives an average of 7.
                averageB[i] = (short)(sumB / 11);
                averageA[i] = (short)(sumA / 11);
                averageC[i] = (short)(sumC / 11);
            }

            stream.close();
        }
        catch(Exception e) { }
        // Every slot starts with team 0's code; MU1 then overwrites team 5's players, club codes
        // and colours when it has a record.
        clubCodes = new String[11];
        for(int n = clubCodes.length; n != 0;)
            clubCodes[--n] = teamCodes[0];

        loadRecord("MU1", 5);
    }

    /**
     * Parses an archive's directory and keeps the stream open for reads. The first short is the
     * data start, added to every entry offset, so an entry stored at 50 in an archive whose data
     * starts at 200 is read from byte 250. Opening the archive already open does nothing.
     */
    public static void openResource(String name)
    {
        try
        {
            if(resourceName.equals(name))
                return;
            // Closing with reset drops the previous archive's directory before the new one
            // replaces it.
            closeResource(true);
            resourceName = name;
            resourceStream = new DataInputStream(midlet.getClass().getResourceAsStream(resourceName));
            short count = resourceStream.readShort();
            resourceEntries = new String[resourceStream.readShort()];
            resourceOffsets = new int[resourceEntries.length];
            resourceSizes = new short[resourceEntries.length];
            for(int i = 0; i < resourceEntries.length; i++)
            {
                resourceEntries[i] = resourceStream.readUTF();
                resourceOffsets[i] = resourceStream.readInt() + count;
                resourceSizes[i] = resourceStream.readShort();
            }

            // The stream now sits at the data start, which readResource uses to decide whether it
            // can skip forward.
            resourcePos = count;
        }
        catch(Exception e) { }
    }

    /**
     * Finds the entry by name and reads its bytes. A later entry is reached by skipping forward;
     * an earlier one, or a closed stream, reopens the archive and skips from the start. Returns
     * null when the name is absent or a read fails. Sizes are signed shorts, so an entry holds at
     * most 32767 bytes.
     */
    public static byte[] readResource(String name)
    {
        try
        {
            for(int i = 0; i < resourceEntries.length; i++)
                if(name.equals(resourceEntries[i]))
                {
                    if(resourceStream == null || resourcePos > resourceOffsets[i])
                    {
                        closeResource(false);
                        resourceStream = new DataInputStream(midlet.getClass().getResourceAsStream(resourceName));
                        resourceStream.skipBytes(resourceOffsets[i]);
                    } else
                    if(resourcePos <= resourceOffsets[i])
                        resourceStream.skip(resourceOffsets[i] - resourcePos);
                    byte data[] = new byte[resourceSizes[i]];
                    resourceStream.readFully(data);
                    resourcePos = resourceOffsets[i] + resourceSizes[i];
                    return data;
                }

        }
        catch(Exception e) { }
        return null;
    }

    /**
     * With reset false the directory survives, so readResource can reopen the same archive by
     * name; with reset true the next openResource parses afresh. Nothing happens when no stream is
     * open.
     */
    public static void closeResource(boolean reset)
    {
        if(resourceStream != null)
        {
            if(reset)
            {
                resourceName = "";
                resourceEntries = null;
                resourceOffsets = null;
                resourceSizes = null;
            }
            try
            {
                resourceStream.close();
                resourceStream = null;
            }
            catch(Exception e) { }
        }
    }

    /**
     * Reads record 1 of the named store, creating an empty store if needed, and returns true only
     * when a record existed and was parsed. Names are compared with ==, which works because
     * callers pass string literals and Java interns equal literals.
     */
    private boolean loadRecord(String name, int unused)
    {
        boolean loaded = false;
        try
        {
            RecordStore store = RecordStore.openRecordStore(name, true);
            if(store.getNumRecords() > 0)
            {
                byte record[] = store.getRecord(1);
                ByteArrayInputStream stream = new ByteArrayInputStream(record);
                DataInputStream data = new DataInputStream(stream);
                // Field order must match saveRecord's MU0 branch exactly.
                if(name == "MU0")
                {
                    GameBase.soundOn = data.readBoolean();
                    GameBase.vibrateOn = data.readBoolean();
                    difficulty = data.readInt();
                    matchSize = data.readInt();
                    sideMode = data.readInt();
                    windStrength = data.readInt();
                    MatchView.myScore = data.readInt();
                    MatchView.myName = data.readUTF();
                    playerTwo = data.readBoolean();
                } else
                if(name == "MU1")
                {
                    // Must mirror saveRecord exactly: slots 10 down to 0, each with name, club
                    // code, statA, statB and statC, then teamColors[5] columns 4 down to 0. clubCodes
                    // and teamColors must already be allocated.
                    for(int k = 11; k != 0;)
                    {
                        --k;
                        MatchView.names[5][k] = data.readUTF();
                        clubCodes[k] = data.readUTF();
                        MatchView.statA[5][k] = data.readByte();
                        MatchView.statB[5][k] = data.readByte();
                        MatchView.statC[5][k] = data.readByte();
                    }

                    for(int m = 5; m != 0;)
                        teamColors[5][--m] = data.readInt();

                } else
                if(name == "MU2")
                {
                    // A 6x7 standings table read from the last row and column to the first, then
                    // userRow and opponentRow.
                    MatchView.standings = new short[6][7];
                    for(int k = 6; k != 0;)
                    {
                        --k;
                        for(int p = 7; p != 0;)
                            MatchView.standings[k][--p] = data.readShort();

                    }

                    MatchView.userRow = data.readInt();
                    MatchView.opponentRow = data.readInt();
                }
                data.close();
                stream.close();
                loaded = true;
            }
            store.closeRecordStore();
        }
        catch(Exception e) { }
        return loaded;
    }

    /**
     * Writes the named state in the layout loadRecord expects, adding the record on first save,
     * which gets ID 1 in a fresh store, and overwriting record 1 afterwards. Any exception returns
     * false.
     */
    public boolean saveRecord(String name)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(name, true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(stream);
            if(name == "MU0")
            {
                data.writeBoolean(GameBase.soundOn);
                data.writeBoolean(GameBase.vibrateOn);
                data.writeInt(difficulty);
                data.writeInt(matchSize);
                data.writeInt(sideMode);
                data.writeInt(windStrength);
                data.writeInt(MatchView.myScore);
                data.writeUTF(MatchView.myName);
                data.writeBoolean(playerTwo);
            } else
            if(name == "MU1")
            {
                for(int k = 11; k != 0;)
                {
                    --k;
                    data.writeUTF(MatchView.names[5][k]);
                    data.writeUTF(clubCodes[k]);
                    // writeByte keeps the low eight bits of each stat and readByte sign-extends,
                    // so stats round-trip for -128 to 127.
                    data.writeByte(MatchView.statA[5][k]);
                    data.writeByte(MatchView.statB[5][k]);
                    data.writeByte(MatchView.statC[5][k]);
                }

                for(int m = 5; m != 0;)
                    data.writeInt(teamColors[5][--m]);

            } else
            if(name == "MU2")
            {
                for(int k = 6; k != 0;)
                {
                    --k;
                    for(int p = 7; p != 0;)
                        data.writeShort(MatchView.standings[k][--p]);

                }

                data.writeInt(MatchView.userRow);
                data.writeInt(MatchView.opponentRow);
            }
            byte bytes[] = stream.toByteArray();
            data.close();
            stream.close();
            if(store.getNumRecords() <= 0)
                store.addRecord(bytes, 0, bytes.length);
            else
                store.setRecord(1, bytes, 0, bytes.length);
            store.closeRecordStore();
            return true;
        }
        catch(Exception e)
        {
            return false;
        }
    }

    /**
     * A missing store throws, and the exception is ignored.
     */
    private void deleteRecord(String name)
    {
        try
        {
            RecordStore.deleteRecordStore(name);
        }
        catch(Exception e) { }
    }

    /**
     * Cuts pl.png into 16x16 frames. Callers pass a team index and 0 or 2, the same kit offsets
     * used for teamColors columns. The bytes are kept in resBytes until setMenu frees them.
     */
    public Sprite[] loadSprites(int team, int kit)
    {
        // On a miss, res.bin is opened, read and closed with its directory.
        if(resBytes == null)
        {
            openResource("/res.bin");
            resBytes = readResource("pl.png");
            closeResource(true);
        }
        Sprite sprites[] = (new Sprite(resBytes, team, kit)).split(16, 16);
        // When GameBase.kitFlags is set, the frames are rebuilt in its order: the low six bits
        // pick the source frame and bit 0x40 passes 0x2000 to the Sprite copy.
        if(GameBase.kitFlags == null)
            return sprites;
        Sprite flagged[] = new Sprite[GameBase.kitFlags.length];
        for(int i = 0; i < flagged.length; i++)
        {
            byte flag = GameBase.kitFlags[i];
            flagged[i] = new Sprite(sprites[flag & 0x3f], (flag & 0x40) != 0 ? 0x2000 : 0);
        }

        return flagged;
    }

    // Recolours the palette (PLTE chunk) of a PNG with a team's colours and rewrites the chunk CRC.
    public static byte[] patchPngImage(byte png[], int team, int offset)
    {
        // Finds the chunk tag by byte match; without one, pos keeps its start of 37. The chunk
        // length is the big-endian int in the four bytes before the tag.
        int pos = 37;
        for(int p = 0; p < png.length - 4; p++)
            if(png[p] == 80 && png[p + 1] == 76 && png[p + 2] == 84 && png[p + 3] == 69)
            {
                pos = p;
                break;
            }

        pos -= 4;
        int length = (png[pos] & 0xff) << 24 | (png[pos + 1] & 0xff) << 16 | (png[pos + 2] & 0xff) << 8 | png[pos + 3] & 0xff;
        pos += 4;
        // The CRC covers the tag and the data, starts from all ones and is complemented at the end
        // as PNG requires, then is written big-endian after the data. The array is changed in
        // place and returned.
        int crc = -1;
        for(int q = 0; q < 4; q++)
            crc = crcUpdate(png[pos + q], crc);

        pos += 4;
        int dataStart = pos;
        // Palette entries are RGB triplets, replaced in place. 222,0,33 takes column 0+offset of
        // teamColors and pure white takes column 1+offset. Grey 181,181,181 takes three quarters of
        // column 1+offset, and 247,181,123 takes column 4 whatever the offset. Offset 0 uses
        // columns 0/1 and offset 2 uses columns 2/3.
        for(int k = pos; k < pos + length; k += 3)
        {
            int r = png[k] & 0xff;
            int g = png[k + 1] & 0xff;
            int b = png[k + 2] & 0xff;
            if(r == 222 && g == 0 && b == 33)
            {
                int c = teamColors[team][0 + offset];
                // A colour int splits into bytes with blue lowest, then green, then red.
                png[k + 2] = (byte)c;
                png[k + 1] = (byte)(c >> 8);
                png[k] = (byte)(c >> 16);
            } else
            if(r == 255 && g == 255 && b == 255)
            {
                int c = teamColors[team][1 + offset];
                png[k + 2] = (byte)c;
                png[k + 1] = (byte)(c >> 8);
                png[k] = (byte)(c >> 16);
            } else
            if(r == 181 && g == 181 && b == 181)
            {
                int c = teamColors[team][1 + offset];
                int lo = c & 0xff;
                int mid = c >> 8 & 0xff;
                int hi = c >> 16 & 0xff;
                // (v >> 1) + (v >> 2) is three quarters rounded down: 200 gives 100 + 50 = 150.
                png[k + 2] = (byte)((lo >> 1) + (lo >> 2));
                png[k + 1] = (byte)((mid >> 1) + (mid >> 2));
                png[k] = (byte)((hi >> 1) + (hi >> 2));
            } else
            if(r == 247 && g == 181 && b == 123)
            {
                int c = teamColors[team][4];
                png[k + 2] = (byte)c;
                png[k + 1] = (byte)(c >> 8);
                png[k] = (byte)(c >> 16);
            }
            crc = crcUpdate(png[k], crc);
            crc = crcUpdate(png[k + 1], crc);
            crc = crcUpdate(png[k + 2], crc);
        }

        int crcValue = ~crc;
        int crcPos = dataStart + length;
        png[crcPos] = (byte)(crcValue >> 24);
        png[crcPos + 1] = (byte)(crcValue >> 16);
        png[crcPos + 2] = (byte)(crcValue >> 8);
        png[crcPos + 3] = (byte)crcValue;
        return png;
    }

    /**
     * One byte of a bitwise, table-free CRC-32 update; & binds tighter than ^, so only the byte's
     * low eight bits are mixed in.
     */
    private static int crcUpdate(byte value, int crc)
    {
        int c = crc ^ value & 0xff;
        for(int bit = 0; bit < 8; bit++)
            if((c & 1) != 0)
                c = c >>> 1 ^ 0xedb88320;
            else
                c >>>= 1;

        return c;
    }

    /**
     * Greedy wrap: a line grows by word breaks until it exceeds width, then falls back to the last
     * break that fit. A first word wider than the line is cut to its longest fitting prefix. A
     * newline ends a line and is skipped, and every line is trimmed.
     */
    private static String[] wrapText(String s, int width, Font font)
    {
        Vector vector = new Vector();
        int start = 0;
        int len = s.length();
        String line = null;
        do
        {
            int from = start;
            int newline = s.indexOf('\n', from);
            do
            {
                int prevEnd = from;
                String prevLine = line;
                from = nextWordBreak(s, from);
                if(newline > -1 && newline < from)
                    from = newline;
                line = s.substring(start, from).trim();
                if(font.stringWidth(line) > width)
                {
                    if(prevEnd == start)
                    {
                        // If no prefix fits, the whole word stays on the line.
                        for(int cut = line.length() - 1; cut > 0; cut--)
                        {
                            String part = line.substring(0, cut);
                            if(font.stringWidth(part) <= width)
                            {
                                from = prevEnd + cut;
                                line = part;
                                break;
                            }
                        }

                        break;
                    }
                    from = prevEnd;
                    line = prevLine;
                    break;
                }
                if(from == newline)
                {
                    from++;
                    break;
                }
            } while(from < len);
            vector.addElement(line);
            start = from;
        } while(start < len);
        String lines[] = new String[vector.size()];
        vector.copyInto(lines);
        return lines;
    }

    /**
     * Returns the index just past the next space, or the string's end; characters that isWideChar
     * accepts break on their own, before them, or right after one found at from.
     */
    private static int nextWordBreak(String s, int from)
    {
        if(isWideChar(s.charAt(from)))
            return from + 1;
        do
        {
            int space = s.indexOf(' ', from);
            // A space at index 0 is stepped over by advancing from and searching again.
            if(space != 0)
            {
                int stop = space != -1 ? space + 1 : s.length();
                for(int k = from + 1; k < stop; k++)
                    if(isWideChar(s.charAt(k)))
                        return k;

                return stop;
            }
            from++;
        } while(true);
    }

    /**
     * Three code-point ranges whose characters each count as a word of their own when wrapping.
     */
    private static boolean isWideChar(int ch)
    {
        return ch >= 11904 && ch < 44032 || ch >= 63744 && ch < 64256 || ch >= 65280 && ch < 65504;
    }

    /**
     * In match and text states keys go to onKeyDown, and for player one the low nine bits of state
     * become lastKey on a new combination and reset to 0 on a repeat. The intro advances its phase
     * on any key. Other screens queue 0x800 for -7, 0x400 for -6, 5 or FIRE, 0x200 for 0, and 2,
     * 4, 8, 16 for up, down, left and right via digits or game actions.
     */
    public void keyPressed(int code)
    {
        switch(screenState)
        {
        case 1:
        case 11:
        case 13:
        case 15:
            onKeyDown(code);
            if(playerTwo)
                break;
            int keys = this.state & 0x1ff;
            if(keys == 0)
                break;
            if(keys != lastKey)
                lastKey = keys;
            else
                lastKey = 0;
            break;

        case 5:
            if(this.state == 0)
            {
                this.state = 1;
                break;
            }
            if(this.state == 1)
                this.state = 2;
            break;

        default:
            switch(code)
            {
            case -7:
                pushKey(0x800);
                break;

            case KEY_NUM2:
                pushKey(2);
                break;

            case KEY_NUM8:
                pushKey(4);
                break;

            case KEY_NUM4:
                pushKey(8);
                break;

            case KEY_NUM6:
                pushKey(16);
                break;

            case -6:
            case KEY_NUM5:
                pushKey(0x400);
                break;

            case KEY_NUM0:
                pushKey(0x200);
                break;

            default:
                // Game actions are consulted only for codes no digit or listed code matched.
                switch(getGameAction(code))
                {
                case DOWN:
                    pushKey(4);
                    break;

                case FIRE:
                    pushKey(0x400);
                    break;

                case UP:
                    pushKey(2);
                    break;

                case RIGHT:
                    pushKey(16);
                    break;

                case LEFT:
                    pushKey(8);
                    break;
                }
                break;
            }
            break;
        }
    }

    /**
     * Releases matter only in the states that use onKeyDown.
     */
    public void keyReleased(int code)
    {
        switch(screenState)
        {
        case 1:
        case 11:
        case 13:
        case 15:
            onKeyUp(code);
            break;

        default:
            break;
        }
    }

    /**
     * Keeps at most two pending keys: a third push wraps tail onto head, and head advances,
     * dropping the oldest. From empty with head 0, pushing a, b, c leaves b at 1 and c at 2, with
     * tail 0 and head 1.
     */
    public static synchronized void pushKey(int key)
    {
        keyQueue[keyQueueTail++] = key;
        if(keyQueueTail >= 3)
            keyQueueTail = 0;
        if(keyQueueTail == keyQueueHead && ++keyQueueHead >= 3)
            keyQueueHead = 0;
    }

    /**
     * Scans from head to tail, wrapping from index 2 to 0; on a hit the whole queue is emptied, on
     * a miss nothing changes.
     */
    public static synchronized boolean isKeyQueued(int key)
    {
        for(int k = keyQueueHead; k != keyQueueTail; k++)
        {
            if(keyQueue[k] == key)
            {
                keyQueueTail = 0;
                keyQueueHead = 0;
                return true;
            }
            if(k == 2)
                k = -1;
        }

        return false;
    }

    public static synchronized void clearKeys()
    {
        keyQueueTail = 0;
        keyQueueHead = 0;
    }

    /**
     * One update step for the current screen; frameCounter advances every tick whatever the state.
     */
    private void tickState()
    {
        switch(screenState)
        {
        case 0:
        case 4:
            if(++animTimer > 2)
            {
                if(++frameIndex >= frameCycle.length)
                    frameIndex = 0;
                animTimer = 0;
            }
            // falls through to the menu update

        case 7:
            updateMenu();
            break;

        case 1:
            matchView.update(state);
            break;

        case 2:
        case 3:
            updateTeamPick();
            break;

        case 5:
            tickIntro();
            break;

        case 6:
            tickPlacement();
            break;

        case 9:
            updateCup();
            break;

        case 10:
            frameIndex++;
            if(isKeyQueued(0x400))
                setMenu(mainMenu, (short)0);
            break;

        case 11:
            tickTextScreen();
            break;

        case 12:
            tickSplash();
            break;

        case 13:
            updateInfoScreen();
            break;

        case 14:
            updateMenu();
            break;

        case 15:
            tickScroll();
            if(isKeyQueued(0x400))
                setMenu(settingsMenu, (short)14);
            break;

        case 16:
            showScorers();
            break;

        case 17:
            showCredits();
            break;

        case 18:
            loadGuiAssets();
            showTrainingMenu();
            break;

        // Startup: settings from MU0, GUI assets between begin and finish, then the splash.
        case 19:
            loadRecord("MU0", 0);
            begin();
            loadGuiAssets();
            finish();
            loadSplash();
            break;

        case 21:
            loadGuiAssets();
            setMenu(mainMenu, (short)0);
            break;

        case 22:
            enterColorPick();
            break;

        case 25:
            // The form opens only while inputField is null, so it is not rebuilt on every tick
            // while shown.
            if(inputField == null)
                showTextInput((new StringBuffer()).append(Strings.texts[73]).append("\n").append(MatchView.myScore).toString(), MatchView.myName, 10);
            break;

        case 26:
            loadGuiAssets();
            showChallenge();
            break;

        case 27:
            updateRoster();
            break;
        }
        frameCounter++;
    }

    /**
     * States without a case, such as 8, 24 and 25, draw nothing.
     */
    public void paint(Graphics graphics)
    {
        switch(screenState)
        {
        default:
            break;

        case 0:
            clearBackground(graphics);
            headerImage.draw(graphics, 128 - headerImage.width >> 1, -3);
            paintCarousel(graphics, 64 - (itemWidth >> 1), 67);
            break;

        case 1:
            matchView.paint(graphics);
            break;

        case 2:
        case 3:
            paintTeamPick(graphics);
            break;

        case 4:
            paintColorPick(graphics);
            break;

        case 5:
            paintIntro(graphics);
            break;

        case 6:
            paintPlacement(graphics);
            break;

        case 7:
            paintVersus(graphics);
            break;

        case 9:
            paintCup(graphics);
            break;

        case 10:
            paintCupWon(graphics);
            break;

        case 11:
        case 13:
            clearBackground(graphics);
            paintTextList(graphics);
            break;

        case 12:
            paintSplash(graphics);
            break;

        // States 14 and 15 draw their menu or text over the live match picture.
        case 14:
            matchView.paint(graphics);
            paintCarousel(graphics, 64 - (itemWidth >> 1), 64);
            break;

        case 15:
            matchView.paint(graphics);
            paintTextList(graphics);
            break;

        // Loader states show texts[7] on a plain background.
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
        case 26:
            graphics.setColor(0x931218);
            graphics.fillRect(0, 0, 128, 128);
            drawText(graphics, Strings.texts[7], 64, 59, 17);
            break;

        case 27:
            paintRoster(graphics);
            break;
        }
    }

    public void hideNotify()
    {
        if(display.getCurrent() == this)
            wasHidden = true;
    }

    public void showNotify()
    {
    }

    /**
     * repaint and serviceRepaints finish drawing before tickState, so each frame shows the state
     * left by the previous tick. The loop then sleeps the rest of 60 ms: a 25 ms frame sleeps 35
     * ms, and slower frames run on without sleeping.
     */
    public void run()
    {
        for(running = true; running;)
        {
            long startTime = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            tickState();
            long elapsed = System.currentTimeMillis() - startTime;
            if(elapsed < 60L)
                try
                {
                    Thread.sleep(60L - elapsed);
                }
                catch(Exception e) { }
        }

    }

    /**
     * Java's % keeps the sign of the dividend, so the result lies between -(n-1) and n-1.
     */
    public static int randomSigned(int n)
    {
        return rng.nextInt() % n;
    }

    /**
     * The result lies between 0 and n-1.
     */
    public static int randomAbs(int n)
    {
        return Math.abs(rng.nextInt() % n);
    }

}
