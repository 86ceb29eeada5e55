import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The match, and the tables the menus share: the squads, the formation board and the cup table.
 * On the pitch, positions are kept in 1/8 px; team A is players 0-10, team B 11-21, slot 0 the
 * keeper.
 */
public class MatchView
{
    public static String names[][];
    /**
     * Per team and slot, 0..10: statA running speed, statB shot strength, statC winning the ball.
     */
    public static short statA[][];
    public static short statB[][];
    public static short statC[][];
    /**
     * Formation boxes x, y, w, h on a board of boardWidth x boardHeight, goal at the bottom.
     */
    public static int positions[][];
    public static int boardWidth;
    public static int boardHeight;
    /**
     * Box centres in percent of the board: keeper, four defenders, four midfielders, two forwards.
     */
    private static final byte formation[] = {
        50, 92, 14, 74, 38, 78, 62, 78, 86, 74, 14, 50, 38, 54, 62, 54, 86, 50, 34, 26, 66, 26
    };
    /**
     * Cup rows: column 0 the team, then these columns.
     */
    public static short standings[][];
    public static final int colPlayed = 1;
    public static final int colWon = 2;
    public static final int colDrawn = 3;
    public static final int colLost = 4;
    public static final int colPoints = 5;
    public static final int colDone = 6;
    public static int userRow;
    public static int opponentRow;
    public static Sprite cellSprites[];
    public static int matchState;
    public static boolean swapSides;
    public static String myName = "";
    public static int myScore;

    // The pitch in pixels, the goal mouth width and the ticks of a drill and of the challenge.
    private static final int W = 192;
    private static final int H = 288;
    private static final int GOAL = 40;
    private static final int DRILL_TICKS = 750;
    private static final int CHALLENGE_TICKS = 1000;
    /**
     * Who is on the pitch in drills 0, 1, 2 and 4 (the challenge), one bit per slot.
     */
    private static final int drillA[] = {
        0x600, 0x7e0, 0x1f, 0, 0x600
    };
    private static final int drillB[] = {
        0x1, 0x1f, 0x7e0, 0, 0x1
    };
    private MainScreen screen;
    private int mode;
    private int drill;
    int teams[] = new int[2];
    Point men[] = new Point[22];
    boolean active[] = new boolean[22];
    private int faceX[] = new int[22];
    private int faceY[] = new int[22];
    private int anim[] = new int[22];
    int cooldown[] = new int[22];
    Point ball = new Point(null);
    int ballVX;
    int ballVY;
    int owner = -1;
    private int holdTicks;
    int lastTouch;
    private int lastKick[] = {
        -1, -1
    };
    int score[] = new int[2];
    int tick;
    int totalTicks;
    int pauseTicks;
    private int message;
    private boolean ended;
    /**
     * True while team A attacks the top goal.
     */
    boolean aTop;
    private int windX;
    int controlled[] = {
        -1, -1
    };
    private int chaser[] = {
        -1, -1
    };
    private int seenOwner[] = {
        -1, -1
    };

    public MatchView(MainScreen screen, int teamA, int teamB, int kitA, int kitB, int mode, int drill)
    {
        this.screen = screen;
        this.mode = mode;
        this.drill = drill;
        matchState = mode;
        teams[0] = teamA;
        teams[1] = teamB;
        // A team against itself, as in the drills, wears its other kit.
        if(teamA == teamB && kitA == kitB)
            kitB = 2 - kitA;
        Sprite framesA[] = screen.loadSprites(teamA, kitA);
        Sprite framesB[] = screen.loadSprites(teamB, kitB);
        resize(W, H);
        for(int i = 0; i < 22; i++)
        {
            men[i] = new Point(i < 11 ? framesA : framesB);
            active[i] = mode != 14 || ((i < 11 ? drillA[drill] : drillB[drill]) >> i % 11 & 1) != 0;
        }

        windX = MainScreen.windStrength * (MainScreen.randomAbs(2) == 0 ? 1 : -1);
        totalTicks = mode != 14 ? MainScreen.matchSize * 1000 : drill == 4 ? CHALLENGE_TICKS : DRILL_TICKS;
        aTop = !swapSides;
        // Keys pressed on the screens before (a scroll on the drill's text) do not steer.
        MainScreen.wasHidden = false;
        MainScreen.lastKey = 0;
        kickOff(attackingTeam());
    }

    /**
     * The team that kicks off first; in the defence drill the other side attacks.
     */
    private int attackingTeam()
    {
        return mode == 14 && drill == 2 ? 1 : 0;
    }

    public static void resize(int w, int h)
    {
        boardWidth = w;
        boardHeight = h;
        positions = new int[11][4];
        for(int s = 0; s < 11; s++)
        {
            int bw = w * 3 / 10;
            int bh = s == 0 ? h / 10 : h / 4;
            positions[s][0] = formation[s * 2] * w / 100 - (bw >> 1);
            positions[s][1] = formation[s * 2 + 1] * h / 100 - (bh >> 1);
            positions[s][2] = bw;
            positions[s][3] = bh;
        }
    }

    public static void drawBoard(Graphics graphics, int x, int y, boolean fill)
    {
        int w = boardWidth;
        int h = boardHeight;
        // The menus fill the green themselves; the match asks for it here.
        if(fill)
        {
            graphics.setColor(0x8000);
            graphics.fillRect(x, y, w, h);
        }
        graphics.setColor(0xffffff);
        graphics.drawRect(x, y, w - 1, h - 1);
        graphics.drawLine(x, y + (h >> 1), x + w - 1, y + (h >> 1));
        int r = w >> 3;
        graphics.drawArc(x + (w >> 1) - r, y + (h >> 1) - r, r << 1, r << 1, 0, 360);
        graphics.drawRect(x + (w >> 2), y, w >> 1, h >> 3);
        graphics.drawRect(x + (w >> 2), (y + h - 1) - (h >> 3), w >> 1, h >> 3);
    }

    public static void swapPlayers(int team, int a, int b)
    {
        String name = names[team][a];
        names[team][a] = names[team][b];
        names[team][b] = name;
        short stats[][][] = {
            statA, statB, statC
        };
        for(int k = 0; k < 3; k++)
        {
            short v = stats[k][team][a];
            stats[k][team][a] = stats[k][team][b];
            stats[k][team][b] = v;
        }

    }

    /**
     * A fresh cup for team: one row per team, the user's row marked as met, the first opponent the
     * last row not met yet.
     */
    public static void selectTeam(int team)
    {
        standings = new short[6][7];
        for(int r = 0; r < 6; r++)
            standings[r][0] = (short)r;

        standings[team][colDone] = 1;
        userRow = team;
        opponentRow = team != 5 ? 5 : 4;
    }

    /**
     * The user's result, then two simulated matches among the other four teams, then the rows
     * sorted by points with userRow and opponentRow kept on their teams.
     */
    static void recordResult(int teamA, int goalsA, int teamB, int goalsB)
    {
        addResult(teamA, goalsA, goalsB);
        addResult(teamB, goalsB, goalsA);
        standings[rowOf(teamB)][colDone] = 1;
        int others[] = new int[4];
        int n = 0;
        for(int r = 0; r < 6; r++)
            if(standings[r][0] != teamA && standings[r][0] != teamB)
                others[n++] = standings[r][0];

        for(int k = 0; k < 4; k += 2)
        {
            int a = MainScreen.randomAbs(4);
            int b = MainScreen.randomAbs(4);
            addResult(others[k], a, b);
            addResult(others[k + 1], b, a);
        }

        // Insertion sort keeps teams level on points in their order.
        for(int r = 1; r < 6; r++)
        {
            for(int k = r; k > 0 && standings[k][colPoints] > standings[k - 1][colPoints]; k--)
            {
                short row[] = standings[k];
                standings[k] = standings[k - 1];
                standings[k - 1] = row;
            }

        }

        userRow = rowOf(teamA);
        opponentRow = rowOf(teamB);
    }

    private static void addResult(int team, int goalsFor, int goalsAgainst)
    {
        short row[] = standings[rowOf(team)];
        row[colPlayed]++;
        if(goalsFor > goalsAgainst)
        {
            row[colWon]++;
            row[colPoints] += 3;
        } else
        if(goalsFor == goalsAgainst)
        {
            row[colDrawn]++;
            row[colPoints]++;
        } else
        {
            row[colLost]++;
        }
    }

    private static int rowOf(int team)
    {
        int r = 5;
        while(r > 0 && standings[r][0] != team)
            r--;
        return r;
    }

    /**
     * Reads the table-cell sprite from the open res.bin.
     */
    public static void reset()
    {
        cellSprites = new Sprite[] {
            new Sprite("c.png")
        };
    }

    public static void drawCell(Graphics graphics, String text, int x, int y)
    {
        cellSprites[0].draw(graphics, x - 2, y + 2);
        MainScreen.drawText(graphics, text, (x - 2) + (cellSprites[0].width >> 1), y, 17);
    }

    private boolean attacksTop(int team)
    {
        return team == 0 == aTop;
    }

    /**
     * The centre of a player's formation box, turned round for the team that defends the top.
     */
    private int homeX(int i)
    {
        int p[] = positions[i % 11];
        int x = p[0] + (p[2] >> 1);
        return attacksTop(i / 11) ? x : W - x;
    }

    private int homeY(int i)
    {
        int p[] = positions[i % 11];
        int y = p[1] + (p[3] >> 1);
        return attacksTop(i / 11) ? y : H - y;
    }

    /**
     * Everyone to their own half, the ball on the centre spot at the feet of team's player nearest
     * to it.
     */
    private void kickOff(int team)
    {
        for(int i = 0; i < 22; i++)
        {
            // The other team waits outside the centre circle.
            int gap = i / 11 != team ? (W >> 3) + 8 : 8;
            int y = homeY(i);
            if(attacksTop(i / 11) ? y < (H >> 1) + gap : y > (H >> 1) - gap)
                y = attacksTop(i / 11) ? (H >> 1) + gap : (H >> 1) - gap;
            men[i].x = homeX(i) << 3;
            men[i].y = y << 3;
            faceX[i] = 0;
            faceY[i] = attacksTop(i / 11) ? -1 : 1;
            cooldown[i] = 0;
        }

        int taker = nearest(team, W << 2, H << 2, false);
        if(taker < 0)
            taker = nearest(team, W << 2, H << 2, true);
        men[taker].x = W << 2;
        men[taker].y = (H << 2) + (attacksTop(team) ? 40 : -40);
        give(taker);
        GameBase.playSound(2);
        message = 8;
        pauseTicks = 20;
    }

    /**
     * The active player of team nearest to (x, y) in 1/8 px, keeper only when withKeeper; -1 when
     * there is none.
     */
    private int nearest(int team, int x, int y, boolean withKeeper)
    {
        int best = -1;
        int bestDist = 0x7fffffff;
        for(int i = team * 11; i < team * 11 + 11; i++)
        {
            if(!active[i] || i % 11 == 0 && !withKeeper)
                continue;
            int d = distance(men[i], x, y);
            if(d < bestDist)
            {
                best = i;
                bestDist = d;
            }
        }

        return best;
    }

    /**
     * Squared distance in pixels.
     */
    private static int distance(Point p, int x, int y)
    {
        int dx = p.x - x >> 3;
        int dy = p.y - y >> 3;
        return dx * dx + dy * dy;
    }

    private void give(int i)
    {
        owner = i;
        lastTouch = i;
        holdTicks = 0;
        ballVX = 0;
        ballVY = 0;
        carryBall();
    }

    private void carryBall()
    {
        ball.x = men[owner].x + faceX[owner] * 32;
        ball.y = men[owner].y + faceY[owner] * 32;
    }

    private int speed(int i)
    {
        return 8 + statA[teams[i / 11]][i % 11];
    }

    private boolean isHuman(int team)
    {
        if(team == 0)
            return mode != 10;
        return MainScreen.playerTwo && (mode == 0 || mode == 12);
    }

    public void update(int keys)
    {
        int pressed = screen.pressed;
        screen.pressed = 0;
        if(MainScreen.isKeyQueued(0x800) || MainScreen.wasHidden)
        {
            MainScreen.wasHidden = false;
            screen.openSettings();
            return;
        }
        if(pauseTicks > 0)
        {
            if(--pauseTicks == 0 && ended)
                finish();
            return;
        }
        message = 0;
        tick++;
        if(tick >= totalTicks)
        {
            GameBase.playSound(4);
            message = 3;
            ended = true;
            pauseTicks = 40;
            return;
        }
        if(mode != 14 && tick == totalTicks >> 1)
        {
            // Half time: the ends swap and the other team kicks off.
            aTop = !aTop;
            kickOff(1 - attackingTeam());
            GameBase.playSound(4);
            message = 2;
            pauseTicks = 40;
            return;
        }
        for(int i = 0; i < 22; i++)
            if(cooldown[i] > 0)
                cooldown[i]--;

        for(int t = 0; t < 2; t++)
            if(isHuman(t))
            {
                chaser[t] = -1;
                pickControlled(t);
                // Player one in one-player mode runs the way of the latched key.
                int dirs = t != 0 ? keys >> 5 : MainScreen.playerTwo ? keys : MainScreen.lastKey;
                steer(controlled[t], ((dirs & 16) != 0 ? 1 : 0) - ((dirs & 8) != 0 ? 1 : 0), ((dirs & 4) != 0 ? 1 : 0) - ((dirs & 2) != 0 ? 1 : 0), (pressed >> t * 5 & 1) != 0);
            } else
            {
                // Players may be switched to one in the pause menu: the CPU takes team B back.
                controlled[t] = -1;
                // The CPU's chaser is chosen afresh less often on the easier levels.
                if(MainScreen.randomAbs(3 - MainScreen.difficulty) == 0)
                    chaser[t] = nearest(t, ball.x, ball.y, false);
            }

        for(int i = 0; i < 22; i++)
            if(active[i] && i != controlled[0] && i != controlled[1])
                think(i);

        moveBall();
    }

    /**
     * The human steers the player with the ball, else the field player nearest to it. The choice is
     * made again when the ball changes hands, or while it is loose and another player is clearly
     * nearer, so the player being steered is not taken away mid-run.
     */
    private void pickControlled(int team)
    {
        int near = nearest(team, ball.x, ball.y, false);
        int now = controlled[team];
        if(owner >= 0 && owner / 11 == team && owner % 11 != 0)
            controlled[team] = owner;
        else
        if(now < 0 || owner != seenOwner[team] || owner < 0 && near >= 0 && distance(men[near], ball.x, ball.y) + 100 < distance(men[now], ball.x, ball.y))
            controlled[team] = near;
        seenOwner[team] = owner;
    }

    private void steer(int i, int dx, int dy, boolean kick)
    {
        if(i < 0)
            return;
        if(dx != 0 || dy != 0)
        {
            int step = speed(i);
            if(dx != 0 && dy != 0)
                step = step * 3 >> 2;
            run(i, men[i].x + dx * step, men[i].y + dy * step, step);
        }
        if(!kick)
            return;
        if(owner == i)
            kick(i, men[i].x + faceX[i] * 512, men[i].y + faceY[i] * 512, power(i));
        else
        if(owner >= 0 && owner / 11 != i / 11 && distance(men[i], ball.x, ball.y) < 64)
            tackle(i, 40 + statC[teams[i / 11]][i % 11] * 4);
    }

    private int power(int i)
    {
        return 24 + statB[teams[i / 11]][i % 11] * 2;
    }

    /**
     * Moves a player up to step toward (x, y), inside the pitch, turning him that way.
     */
    private void run(int i, int x, int y, int step)
    {
        x = clamp(x, 16, (W << 3) - 16);
        y = clamp(y, 16, (H << 3) - 16);
        int dx = x - men[i].x;
        int dy = y - men[i].y;
        if(!men[i].isNear(step, x, y))
            return;
        anim[i]++;
        // Small corrections do not turn him, so he keeps facing where he was going.
        if(dx > 2 || dx < -2 || dy > 2 || dy < -2)
        {
            faceX[i] = dx > 2 ? 1 : dx < -2 ? -1 : 0;
            faceY[i] = dy > 2 ? 1 : dy < -2 ? -1 : 0;
        }
        if(owner == i)
            carryBall();
    }

    private static int clamp(int v, int min, int max)
    {
        return v < min ? min : v > max ? max : v;
    }

    private void kick(int i, int x, int y, int power)
    {
        int dx = x - men[i].x;
        int dy = y - men[i].y;
        int d = (int)Math.sqrt(dx * dx + dy * dy) + 1;
        ballVX = dx * power / d;
        ballVY = dy * power / d;
        owner = -1;
        lastTouch = i;
        lastKick[i / 11] = i;
        cooldown[i] = 8;
    }

    /**
     * A chance in 100 to take the ball from its owner; the loser cannot touch it for a while.
     */
    private void tackle(int i, int chance)
    {
        if(MainScreen.randomAbs(100) >= chance)
            return;
        cooldown[owner] = 12;
        give(i);
    }

    /**
     * The computer's play for one player: the keeper guards the goal, the chaser goes for the ball,
     * the others hold their boxes; with the ball it shoots near goal, passes under pressure or
     * dribbles on.
     */
    private void think(int i)
    {
        int team = i / 11;
        boolean cpu = !isHuman(team);
        int step = speed(i);
        if(cpu)
            step = step * (6 + MainScreen.difficulty) >> 3;
        int goalY = attacksTop(team) ? 0 : H << 3;
        if(owner == i)
        {
            holdTicks++;
            if(i % 11 == 0)
            {
                if(holdTicks > 15)
                    kick(i, (W << 2) + MainScreen.randomSigned(W << 2), H << 2, power(i));
            } else
            if(distance(men[i], W << 2, goalY) < 4900)
            {
                kick(i, (W << 2) + (MainScreen.randomSigned((GOAL >> 1) - 4) << 3), goalY, power(i));
            } else
            {
                // The mate ahead is looked for only under pressure, when a pass may be made.
                int mate = underPressure(i) ? forwardMate(i) : -1;
                if(mate >= 0 && MainScreen.randomAbs(6) == 0)
                    kick(i, men[mate].x, men[mate].y, power(i) * 3 >> 2);
                else
                    run(i, W << 2, goalY, step);
            }
            return;
        }
        // Only the chaser, or a keeper within his reach, goes in for a tackle; the others hold their boxes.
        if((i == chaser[team] || i % 11 == 0) && owner >= 0 && owner / 11 != team && cooldown[i] == 0 && distance(men[i], ball.x, ball.y) < reach(i))
            tackle(i, statC[teams[team]][i % 11] + (cpu ? MainScreen.difficulty * 4 : 0) >> 1);
        if(i % 11 == 0)
        {
            int line = attacksTop(team) ? H - 10 : 10;
            run(i, clamp(ball.x, (W - GOAL >> 1) + 2 << 3, (W + GOAL >> 1) - 2 << 3), line << 3, step);
        } else
        if(i == chaser[team] && (owner < 0 || owner / 11 != team))
        {
            run(i, ball.x, ball.y, step);
        } else
        {
            // The box follows the play up and down the pitch.
            int p[] = positions[i % 11];
            int shift = (ball.y >> 3) - (H >> 1) >> 1;
            int x = clamp(ball.x >> 3, homeX(i) - (p[2] >> 1), homeX(i) + (p[2] >> 1));
            int y = clamp(clamp(ball.y >> 3, homeY(i) - (p[3] >> 1), homeY(i) + (p[3] >> 1)) + shift, H >> 3, H - (H >> 3));
            run(i, x << 3, y << 3, step);
        }
    }

    private boolean underPressure(int i)
    {
        int from = i < 11 ? 11 : 0;
        for(int j = from; j < from + 11; j++)
            if(active[j] && distance(men[j], men[i].x, men[i].y) < 144)
                return true;

        return false;
    }

    /**
     * The field player of i's team furthest up the pitch and ahead of i, or -1.
     */
    private int forwardMate(int i)
    {
        int team = i / 11;
        int best = -1;
        int bestY = men[i].y;
        for(int j = team * 11 + 1; j < team * 11 + 11; j++)
        {
            if(!active[j] || j == i)
                continue;
            if(attacksTop(team) ? men[j].y < bestY : men[j].y > bestY)
            {
                best = j;
                bestY = men[j].y;
            }
        }

        return best;
    }

    private void moveBall()
    {
        if(owner >= 0)
        {
            carryBall();
        } else
        {
            ball.x += ballVX;
            ball.y += ballVY;
            // The wind pushes the ball while it flies.
            if(ballVX > 16 || ballVX < -16 || ballVY > 16 || ballVY < -16)
                ball.x += windX;
            ballVX -= ballVX / 32 + (ballVX > 0 ? 1 : ballVX < 0 ? -1 : 0);
            ballVY -= ballVY / 32 + (ballVY > 0 ? 1 : ballVY < 0 ? -1 : 0);
            takeLooseBall();
        }
        int bx = ball.x >> 3;
        int by = ball.y >> 3;
        if(by < 0 || by > H)
        {
            // Over a goal line: the team attacking that end scores between the posts, else it is a
            // goal kick or a corner.
            int team = by < 0 == aTop ? 0 : 1;
            if(bx > W - GOAL >> 1 && bx < W + GOAL >> 1)
                goal(team);
            else
            if(mode == 14)
                kickOff(attackingTeam());
            else
            if(lastTouch / 11 == team)
                restart((1 - team) * 11, W >> 1, by < 0 ? 12 : H - 12);
            else
                restart(nearest(team, ball.x, ball.y, false), bx < W >> 1 ? 2 : W - 2, by < 0 ? 2 : H - 2);
        } else
        if(bx < 0 || bx > W)
        {
            if(mode == 14)
                kickOff(attackingTeam());
            else
                restart(nearest(1 - lastTouch / 11, ball.x, ball.y, false), clamp(bx, 2, W - 2), by);
        }
    }

    /**
     * A loose ball goes to the nearest player who can reach it; a keeper reaches further and may
     * fail to hold a shot.
     */
    private void takeLooseBall()
    {
        int best = -1;
        int bestDist = 0x7fffffff;
        for(int i = 0; i < 22; i++)
        {
            if(!active[i] || cooldown[i] > 0)
                continue;
            int d = distance(men[i], ball.x, ball.y);
            if(d < reach(i) && d < bestDist)
            {
                best = i;
                bestDist = d;
            }
        }

        if(best < 0)
            return;
        boolean shot = ballVX > 24 || ballVX < -24 || ballVY > 24 || ballVY < -24;
        if(best % 11 == 0 && shot && MainScreen.randomAbs(100) >= 20 + statC[teams[best / 11]][0] * 4 + (isHuman(best / 11) ? 0 : MainScreen.difficulty * 10))
        {
            cooldown[best] = 15;
            return;
        }
        give(best);
    }

    /**
     * How near, squared in pixels, a player comes to take a loose ball or to tackle without a key:
     * a keeper reaches further.
     */
    private static int reach(int i)
    {
        return i % 11 != 0 ? 36 : 64;
    }

    /**
     * The restart after the ball went out: the taker stands where it went out, with the ball.
     */
    private void restart(int taker, int x, int y)
    {
        if(taker < 0)
        {
            kickOff(attackingTeam());
            return;
        }
        men[taker].x = x << 3;
        men[taker].y = y << 3;
        faceX[taker] = x < W >> 2 ? 1 : x > W * 3 >> 2 ? -1 : 0;
        faceY[taker] = y < H >> 1 ? 1 : -1;
        give(taker);
        pauseTicks = 10;
    }

    private void goal(int team)
    {
        score[team]++;
        int scorer = lastTouch / 11 != team && lastKick[team] >= 0 ? lastKick[team] : lastTouch;
        int minute = tick * 90 / totalTicks;
        (team != 0 ? screen.teamBNames : screen.teamANames).addElement((new StringBuffer()).append(names[teams[scorer / 11]][scorer % 11]).append(" ").append(minute).append("'").toString());
        GameBase.playSound(3);
        if(GameBase.vibrateOn)
            Display.getDisplay(MainScreen.midlet).vibrate(300);
        kickOff(mode != 14 ? 1 - team : attackingTeam());
        message = 1;
        pauseTicks = 30;
    }

    /**
     * Full time: the result goes where the mode wants it and MainScreen shows the next screen.
     */
    private void finish()
    {
        if(mode == 12)
            recordResult(teams[0], score[0], teams[1], score[1]);
        if(mode == 10)
            MainScreen.screenState = 17;
        else
        if(mode != 14)
            MainScreen.screenState = 16;
        else
        if(drill != 4)
            MainScreen.screenState = 18;
        else
        if(score[0] > myScore)
        {
            myScore = score[0];
            MainScreen.screenState = 25;
        } else
        {
            MainScreen.screenState = 26;
        }
    }

    public void paint(Graphics graphics)
    {
        graphics.setClip(0, 0, 128, 128);
        // The view follows the ball and stops a little past the touchlines.
        int camX = clamp((ball.x >> 3) - 64, -12, W + 12 - 128);
        int camY = clamp((ball.y >> 3) - 64, -16, H + 16 - 128);
        graphics.setColor(0x6000);
        graphics.fillRect(0, 0, 128, 128);
        drawBoard(graphics, -camX, -camY, true);
        graphics.setColor(0xffffff);
        graphics.drawRect((W - GOAL >> 1) - camX, -8 - camY, GOAL, 8);
        graphics.drawRect((W - GOAL >> 1) - camX, H - camY, GOAL, 8);
        for(int i = 0; i < 22; i++)
        {
            if(!active[i])
                continue;
            int dir = faceY[i] < 0 ? 0 : faceY[i] > 0 ? 1 : faceX[i] < 0 ? 2 : 3;
            int x = (men[i].x >> 3) - 8 - camX;
            int y = (men[i].y >> 3) - 15 - camY;
            men[i].frames[dir * 4 + (anim[i] >> 2 & 3)].draw(graphics, x, y);
            if(i == controlled[0] || i == controlled[1])
            {
                graphics.setColor(i < 11 ? 0xf8f400 : 0xffffff);
                graphics.fillRect(x + 6, y - 4, 4, 3);
            }
        }

        graphics.setColor(0xffffff);
        graphics.fillArc((ball.x >> 3) - 2 - camX, (ball.y >> 3) - 2 - camY, 5, 5, 0, 360);
        graphics.setColor(0);
        graphics.drawArc((ball.x >> 3) - 2 - camX, (ball.y >> 3) - 2 - camY, 4, 4, 0, 360);
        MainScreen.drawText(graphics, (new StringBuffer()).append(score[0]).append(" - ").append(score[1]).toString(), 2, 0, 20);
        // Drills count down their seconds; a match shows its minute of 90.
        int time = mode != 14 ? tick * 90 / totalTicks : (totalTicks - tick) * 60 / 1000;
        MainScreen.drawText(graphics, (new StringBuffer()).append(time).append(mode != 14 ? "'" : "").toString(), 126, 0, 24);
        if(windX != 0)
            MainScreen.drawText(graphics, windX > 0 ? ">>>".substring(3 - windX) : "<<<".substring(3 + windX), 2, 116, 20);
        if(message != 0 && pauseTicks > 0)
            MainScreen.drawText(graphics, Strings.texts[message], 64, 56, 17);
    }

    public void dispose()
    {
        for(int i = 0; i < 22; i++)
            men[i].frames = null;

    }
}
