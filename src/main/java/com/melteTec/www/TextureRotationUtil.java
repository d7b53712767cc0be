package com.melteTec.www;

/**
 * Vertex and texture coordinates of the full-screen quad (4 points, in the order bottom-left,
 * bottom-right, top-left, top-right) and their rotated or mirrored forms.
 */
class TextureRotationUtil {
    /** Vertex positions of the quad. */
    static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /** Texture coordinates of an upright picture, with the image's first row at the top. */
    static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    /** Texture coordinates of a texture drawn by GL itself, whose first row is at the bottom. */
    static final float[] TEXTURE_NO_ROTATION_INNER = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * TEXTURE_NO_ROTATION turned clockwise by the rotation, then mirrored left to right and/or
     * top to bottom.
     */
    static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        // A clone, so the shared TEXTURE_NO_ROTATION array is never changed.
        float[] coords = TEXTURE_NO_ROTATION.clone();
        for (int turn = 0; turn < rotation.ordinal(); turn++) {
            // Each quarter turn maps (x, y) to (y, 1 - x). For example, bottom-left (0, 1) becomes
            // (1, 1).
            for (int i = 0; i < coords.length; i += 2) {
                float x = coords[i];
                coords[i] = coords[i + 1];
                coords[i + 1] = 1.0f - x;
            }
        }
        // Mirroring comes after the turns, so it acts on the already rotated picture.
        for (int i = 0; i < coords.length; i += 2) {
            if (flipHorizontal) {
                coords[i] = 1.0f - coords[i];
            }
            if (flipVertical) {
                coords[i + 1] = 1.0f - coords[i + 1];
            }
        }
        return coords;
    }

    /** The number of clockwise quarter turns, as the rotation filter's "rotation" uniform takes it. */
    static int getRotation(Rotation rotation) {
        // Relies on the enum's declaration order, like fromInt's mapping.
        return rotation.ordinal();
    }
}
