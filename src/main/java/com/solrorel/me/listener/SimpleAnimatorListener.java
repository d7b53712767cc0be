package com.solrorel.me.listener;

import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener whose callbacks do nothing, for overriding the ones needed: Android's
 * AnimatorListenerAdapter under the app's name.
 */
public class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
