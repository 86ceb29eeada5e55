/**
 * A position on the formation board or the pitch.
 */
public class Point
{
    public int x;
    public int y;
    /**
     * The frames a pitch object is drawn with; null for a bare point.
     */
    public Sprite frames[];

    public Point(Sprite frames[])
    {
        this.frames = frames;
    }

    /**
     * Moves up to step toward (tx, ty) on each axis. True while the point still had to move, so
     * an animation runs until it arrives.
     */
    public boolean isNear(int step, int tx, int ty)
    {
        int dx = tx - x;
        int dy = ty - y;
        x += dx > step ? step : dx < -step ? -step : dx;
        y += dy > step ? step : dy < -step ? -step : dy;
        return dx != 0 || dy != 0;
    }
}
