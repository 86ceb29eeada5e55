import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

/**
 * In a JVM of its own: the host does not come back from an ended MIDlet.
 */
public class ExitTest
{
    @Test
    public void exitFromTheMainMenuEndsTheMidlet() throws Exception
    {
        Game.start();
        Strings midlet = MainScreen.midlet;
        Game.choose(Strings.texts[15]);
        assertFalse(Game.screen.running);
        assertNotSame(midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
    }
}
