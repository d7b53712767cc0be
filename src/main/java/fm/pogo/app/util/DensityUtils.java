package fm.pogo.app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes in dp, and sizes scaled from the 360 dp wide design to the screen.
 */
public final class DensityUtils {
    /** Width of the design that scaled sizes are given in. */
    private static final int DESIGN_WIDTH_DP = 360;

    private DensityUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** A size of the design scaled to this screen's width, in pixels. */
    public static int scaleSize(Context context, int size) {
        // Integer maths that multiplies before dividing, so small sizes keep precision; 100 on a
        // 1080 px screen gives 300. The result truncates.
        return size * context.getResources().getDisplayMetrics().widthPixels / DESIGN_WIDTH_DP;
    }

    public static View inflate(Context context, int layoutId, ViewGroup parent, boolean attach) {
        return LayoutInflater.from(context).inflate(layoutId, parent, attach);
    }

    /** Sets a view to a size of the design, scaled to this screen. */
    public static void resizeView(int width, int height, View view) {
        applySize(view, scaleSize(view.getContext(), width), scaleSize(view.getContext(), height));
    }

    /** Sets a view to a size in dp. */
    public static void setSize(int width, int height, View view) {
        applySize(view, dpToPx(view.getContext(), width), dpToPx(view.getContext(), height));
    }

    private static void applySize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view not yet added to a parent has no params, so new ones are made and the size still
        // applies.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }
}
