package com.solrorel.me.tools;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * The feeds' item animator: rows fade in and out, and a row whose data changes is redrawn in
 * place instead of cross-fading, so covers and counts do not flicker.
 */
public class MyItemAnimator extends DefaultItemAnimator {

    public MyItemAnimator() {
        // With this off, notifyItemChanged rebinds the same holder in place with no old/new pair
        // animated.
        setSupportsChangeAnimations(false);
    }
}
