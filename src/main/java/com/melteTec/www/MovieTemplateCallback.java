package com.melteTec.www;

/**
 * Receiver handed to the native template enumeration (MagicOffScreenRender.EnumMovieTemplate).
 */
public interface MovieTemplateCallback {
}
