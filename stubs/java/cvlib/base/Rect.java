/*
 * Stand-in for cvlib.base.Rect, the region type of the SDK's native vision library (not served): a
 * rectangle in frame pixels.
 */
package cvlib.base;

public class Rect {

    public int x;
    public int y;
    public int width;
    public int height;

    public Rect() {
    }

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
