package com.solrorel.me.ui.widgets;

/**
 * Which side of a ratio view keeps the size its parent gives; the other side follows the ratio.
 */
public enum RatioDatumMode {
    /**
     * For example, DATUM_WIDTH with 16:9 and a width of 320 gives a height of 180.
     */
    DATUM_WIDTH, DATUM_HEIGHT
}
