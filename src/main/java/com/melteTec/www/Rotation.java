package com.melteTec.www;

/**
 * A quarter-turn rotation of the picture, made from degrees with fromInt.
 */
enum Rotation {
    /**
     * The order matters: ordinal() is the count of clockwise quarter turns that
     * TextureRotationUtil uses.
     */
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    /** 0, 90, 180 or 270 degrees; other values throw IllegalArgumentException. */
    static Rotation fromInt(int degrees) {
        // Only these exact values are accepted. 360 or -90 throw, so callers must bring degrees
        // into 0..270 first.
        switch (degrees) {
            case 0:
                return NORMAL;
            case 90:
                return ROTATION_90;
            case 180:
                return ROTATION_180;
            case 270:
                return ROTATION_270;
            default:
                throw new IllegalArgumentException(degrees + " is not a quarter-turn rotation");
        }
    }
}
