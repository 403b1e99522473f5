/*
 * Width and height in pixels come from the given DisplayMetrics, while the density scale comes
 * from the context's own resources; these feed dp/px conversion and resolution-class checks that
 * accept either orientation.
 */
package tv.mivivio.models;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenSize {

    Context ctx;
    DisplayMetrics dm;

    int x;
    int y;

    float scale;


    public ScreenSize(Context ctx, DisplayMetrics dm) {
        this.ctx = ctx;
        this.dm = dm;
        this.scale = ctx.getResources().getDisplayMetrics().density;

        this.x = dm.widthPixels;
        this.y = dm.heightPixels;
    }

    public int pxToDip(int px) {
        // Adding 0.5 before truncating rounds positive results to nearest, e.g. 100 px at scale
        // 1.5 gives 66.67 + 0.5, so 67.
        return (int) (px / scale + 0.5f);
    }

    public int dipToPx(int dip) {
        return (int) (dip * scale + 0.5f);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    // 240 x 320
    public boolean isQVGA() {
        return (x <= 240 && y <= 320) || (x <= 320 && y <= 240);
    }

    // 320 x 480
    public boolean isHVGA() {
        // The second clause swaps the bounds, so 320x480 and 480x320 both qualify.
        return (x <= 320 && y <= 480 && x > 240 && y > 320) || (x <= 480 && y <= 320 && x > 320 && y > 240);
    }

    // 480 x 800
    public boolean isWVGA() {
        return (x <= 480 && y <= 800 && x > 320 && y > 480) || (x <= 800 && y <= 480 && x > 480 && y > 320);
    }

    // 800 x 1280
    public boolean isWXGA() {
        return (x <= 800 && y <= 1280 && x > 480 && y > 800) || (x <= 1280 && y <= 800 && x > 800 && y > 480);
    }

    // 640 x 960
    public boolean isExtraLarge() {
        // This range lies inside the one isWXGA tests, so a 600x900 screen makes both methods
        // return true.
        return (x <= 640 && y <= 960 && x > 480 && y > 800) || (x <= 960 && y <= 640 && x > 800 && y > 480);
    }
}
