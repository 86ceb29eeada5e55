import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Assert;

/**
 * Runs the MIDlet in MicroEmulator's headless host (record stores in memory) and steps MainScreen
 * as its loop does: paint, then tick, without the 60 ms wait.
 */
public class Game
{
    static MainScreen screen;
    private static Image image;
    private static Method tick;

    /**
     * Starts the host and the MIDlet once; its own loop is stopped so that the tests step it.
     */
    static void start() throws Exception
    {
        if(screen != null)
            return;
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] {
            "--appclassloader", "system", "Strings"
        });
        while(MainScreen.midlet == null || MainScreen.midlet.screen == null)
            Thread.sleep(10);
        screen = MainScreen.midlet.screen;
        // Once the loop has ticked it is past setting running, so it stops and is waited for.
        while(MainScreen.screenState == 19)
            Thread.sleep(5);
        screen.running = false;
        Thread threads[] = new Thread[Thread.activeCount() + 8];
        for(int i = Thread.enumerate(threads); i-- > 0;)
        {
            StackTraceElement stack[] = threads[i].getStackTrace();
            for(int k = 0; k < stack.length; k++)
                if(stack[k].getClassName().equals("MainScreen") && stack[k].getMethodName().equals("run"))
                    threads[i].join();

        }

        image = Image.createImage(176, 220);
        tick = MainScreen.class.getDeclaredMethod("tickState");
        tick.setAccessible(true);
        set("rng", new Random(1));
        toMenu();
    }

    /**
     * The main menu, through a new start when a test left the game elsewhere.
     */
    static void mainMenu() throws Exception
    {
        start();
        if(MainScreen.screenState != 0 || menu().length != 9)
            restart();
    }

    /**
     * Exit and a new start: MU0's values are reset first, so only the record brings them back.
     */
    static void restart() throws Exception
    {
        MainScreen.midlet.destroyApp(true);
        GameBase.soundOn = true;
        GameBase.vibrateOn = true;
        MainScreen.difficulty = 0;
        MainScreen.playerTwo = false;
        MatchView.myScore = 0;
        MatchView.myName = "";
        screen = new MainScreen(MainScreen.midlet);
        MainScreen.midlet.screen = screen;
        toMenu();
    }

    /**
     * Loading, splash and intro (two keys) to the main menu.
     */
    static void toMenu() throws Exception
    {
        until(5, 100);
        key(Canvas.KEY_NUM5);
        key(Canvas.KEY_NUM5);
        until(0, 100);
    }

    static void step(int n) throws Exception
    {
        for(int i = 0; i < n; i++)
        {
            screen.paint(image.getGraphics());
            try
            {
                tick.invoke(screen);
            }
            catch(InvocationTargetException e)
            {
                throw (Exception)e.getCause();
            }
        }

    }

    static void until(int state, int max) throws Exception
    {
        for(int i = 0; i < max && MainScreen.screenState != state; i++)
            step(1);

        Assert.assertEquals(state, MainScreen.screenState);
    }

    /**
     * Press, one tick, release.
     */
    static void key(int code) throws Exception
    {
        screen.keyPressed(code);
        step(1);
        screen.keyReleased(code);
    }

    static void keys(int code, int times) throws Exception
    {
        for(int i = 0; i < times; i++)
            key(code);

    }

    /**
     * A pixel of the last frame painted.
     */
    static int pixel(int x, int y)
    {
        int rgb[] = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    static Object get(String name) throws Exception
    {
        Field field = MainScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(screen);
    }

    static void set(String name, Object value) throws Exception
    {
        Field field = MainScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(screen, value);
    }

    static String[] menu() throws Exception
    {
        return (String[])get("menuItems");
    }

    static int cursor() throws Exception
    {
        return ((Short)get("cursor")).intValue();
    }

    /**
     * Moves the menu cursor to the item and selects it.
     */
    static void choose(String item) throws Exception
    {
        int target = java.util.Arrays.asList(menu()).indexOf(item);
        Assert.assertTrue(item, target >= 0);
        while(cursor() > target)
            key(Canvas.KEY_NUM2);
        while(cursor() < target)
            key(Canvas.KEY_NUM8);
        key(Canvas.KEY_NUM5);
    }

    static MatchView match() throws Exception
    {
        return (MatchView)get("matchView");
    }
}
