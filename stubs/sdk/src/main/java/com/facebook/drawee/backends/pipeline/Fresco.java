/*
 * Stand-in for Fresco's entry point (com.facebook.fresco:fresco). The served Fresco needs its native image
 * pipeline (libimagepipeline.so), which cannot load on the JVM, so under Robolectric it is a renderer and
 * not rebuilt: there is nothing to set up, and SimpleDraweeView beside it shows no fetched image.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public final class Fresco {
    private Fresco() {
    }

    public static void initialize(Context context) {
    }
}
