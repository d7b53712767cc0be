package com.melteTec.www;

/**
 * Handle of a native custom drawing (sticker masks): made by melteTec.createCustomDraw and only
 * read by the native library.
 */
class CustomDraw {
}
