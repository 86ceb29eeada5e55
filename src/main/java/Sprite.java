import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image frame, drawn by its top-left corner.
 */
public class Sprite
{
    public int width;
    public int height;
    private Image image;

    /**
     * The PNG entry name of the pack MainScreen has open.
     */
    public Sprite(String name)
    {
        byte png[] = MainScreen.readResource(name);
        setImage(Image.createImage(png, 0, png.length));
    }

    /**
     * A team's recoloured copy of a paletted PNG; the copy keeps the shared bytes untouched.
     */
    public Sprite(byte png[], int team, int kit)
    {
        byte copy[] = new byte[png.length];
        System.arraycopy(png, 0, copy, 0, png.length);
        MainScreen.patchPngImage(copy, team, kit);
        setImage(Image.createImage(copy, 0, copy.length));
    }

    /**
     * A copy of a frame; flag 0x2000 flips it horizontally.
     */
    public Sprite(Sprite frame, int flags)
    {
        this(Image.createImage(frame.image, 0, 0, frame.width, frame.height, (flags & 0x2000) != 0 ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : 0));
    }

    private Sprite(Image image)
    {
        setImage(image);
    }

    private void setImage(Image image)
    {
        this.image = image;
        width = image.getWidth();
        height = image.getHeight();
    }

    /**
     * Frames of w x h, left to right, then top to bottom.
     */
    public Sprite[] split(int w, int h)
    {
        int columns = width / w;
        Sprite frames[] = new Sprite[columns * (height / h)];
        for(int i = 0; i < frames.length; i++)
            frames[i] = new Sprite(Image.createImage(image, (i % columns) * w, (i / columns) * h, w, h, 0));

        return frames;
    }

    public void draw(Graphics graphics, int x, int y)
    {
        graphics.drawImage(image, x, y, 20);
    }

    public void drawMirrored(Graphics graphics, int x, int y)
    {
        graphics.drawRegion(image, 0, 0, width, height, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, x, y, 20);
    }
}
