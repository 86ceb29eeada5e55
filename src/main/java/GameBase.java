import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Canvas base of MainScreen: the held-key bits, full-screen mode and the sound clips.
 */
public abstract class GameBase extends Canvas
{
    /**
     * Held-key bits while in the match and on text screens. Player one: kick 1, up 2, down 4, left
     * 8, right 16. Player two: kick 0x20, up 0x40, down 0x80, left 0x100, right 0x200. Select 0x400,
     * back 0x800.
     */
    public int state;
    /**
     * The bits of the keys pressed since the match last read them, so that a press released
     * before the next tick still kicks.
     */
    public int pressed;
    public static boolean soundOn = true;
    public static boolean vibrateOn = true;
    /**
     * Null: the player sheet's frames are used as they are.
     */
    public static byte kitFlags[];
    /**
     * Clip ids: 1 intro, 2 kick-off, 3 goal, 4 whistle, 11 menu click. Each is the res.bin entry
     * id + ".wav".
     */
    private static final int clipIds[] = {
        1, 2, 3, 4, 11
    };
    private static byte clips[][] = new byte[12][];
    private static Player players[] = new Player[12];
    private static Player playing;

    protected void init(boolean fullScreen)
    {
        setFullScreenMode(fullScreen);
    }

    protected void begin()
    {
        MainScreen.openResource("/res.bin");
        for(int i = 0; i < clipIds.length; i++)
            clips[clipIds[i]] = MainScreen.readResource((new StringBuffer()).append(clipIds[i]).append(".wav").toString());
    }

    protected void finish()
    {
        // A handset without audio fails here or on start; it stays silent.
        for(int i = 0; i < clipIds.length; i++)
            try
            {
                Player player = Manager.createPlayer(new ByteArrayInputStream(clips[clipIds[i]]), "audio/x-wav");
                player.realize();
                player.prefetch();
                players[clipIds[i]] = player;
            }
            catch(Throwable e) { }
    }

    public static void playSound(int id)
    {
        if(!soundOn || players[id] == null)
            return;
        stopSound();
        try
        {
            playing = players[id];
            playing.setMediaTime(0);
            playing.start();
        }
        catch(Throwable e) { }
    }

    public static void stopSound()
    {
        try
        {
            if(playing != null)
                playing.stop();
        }
        catch(Throwable e) { }
        playing = null;
    }

    public void onKeyDown(int code)
    {
        int bit = keyBit(code);
        state |= bit;
        pressed |= bit;
        // The text screens and the match read select and back from the key queue.
        if(bit >= 0x400)
            MainScreen.pushKey(bit);
    }

    public void onKeyUp(int code)
    {
        state &= ~keyBit(code);
    }

    private int keyBit(int code)
    {
        switch(code)
        {
        case KEY_NUM5:
            return 1;
        case KEY_NUM2:
            return 2;
        case KEY_NUM8:
            return 4;
        case KEY_NUM4:
            return 8;
        case KEY_NUM6:
            return 16;
        case KEY_NUM0:
            return 0x20;
        case KEY_NUM3:
            return 0x40;
        case KEY_NUM9:
            return 0x80;
        case KEY_STAR:
            return 0x100;
        case KEY_POUND:
            return 0x200;
        case -6:
            return 0x400;
        case -7:
            return 0x800;
        }
        try
        {
            switch(getGameAction(code))
            {
            case FIRE:
                return 1;
            case UP:
                return 2;
            case DOWN:
                return 4;
            case LEFT:
                return 8;
            case RIGHT:
                return 16;
            }
        }
        catch(Exception e) { }
        return 0;
    }
}
