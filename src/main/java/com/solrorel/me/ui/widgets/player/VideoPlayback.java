/*
 * Declares a listener base for video playback events: subclasses must report player readiness and
 * handle errors, while every other event hook has an empty default body and is overridden only
 * when needed.
 */
package com.solrorel.me.ui.widgets.player;

public interface VideoPlayback {

    abstract class VideoPlayListener {
        /**
         * Abstract, so each concrete listener must answer whether the player is ready.
         */
        protected abstract boolean isPlayerReady();

        protected abstract void onError();

        protected void onPlay() {
        }

        protected void onPause() {
        }

        protected void onBeforeStop() {
        }

        protected void onFirstFrame() {
        }

        protected void onStop() {
        }

        protected void onVideoSizeChanged(int width, int height) {
        }

        protected void onBufferStart() {
        }

        protected void onBufferEnd() {
        }

        protected void onProgress(int progress) {
        }

        protected void onCacheComplete() {
        }

        protected void onFirstScreen(float firstScreenTime) {
        }

        protected void onStutterRate(float stutterFrequency) {
        }

        /**
         * Receives three playback statistics in one call; the default ignores them.
         */
        protected void onPlaybackStats(long duration, long stutterDuration, float stutterCountTmp) {
        }

        protected void onPlayCount() {

        }

        protected void onBarrageShow(){}
    }
}
