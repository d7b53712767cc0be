package com.melteTec.www;

/**
 * A one-shot signal between two threads: waitX blocks until notifyX has been called, and a signal
 * given before the wait is kept, so it is not lost.
 */
class Condition {
    private boolean mSignaled = false;

    synchronized void waitX() {
        while (!mSignaled) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        mSignaled = false;
    }

    synchronized void notifyX() {
        mSignaled = true;
        notifyAll();
    }
}
