package com.solrorel.me.ui.widgets;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable that counts the views showing it and recycles its bitmap once the last of them
 * lets it go (see RecyclingImageView).
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

    private int displayCount;
    private boolean displayed;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /**
     * Each setInUse(true) must be matched by one setInUse(false).
     */
    public synchronized void setInUse(boolean inUse) {
        if (inUse) {
            displayCount++;
            displayed = true;
        } else {
            displayCount--;
        }
        Bitmap bitmap = getBitmap();
        // displayed keeps a drawable that was never shown from being recycled, even if its count
        // drops to zero or below.
        if (displayCount <= 0 && displayed && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
