/*
 * Each callback appends one line of text under the instance lock. snapshot copies the list under
 * the same lock, so assertions can read it while engine threads may still be adding.
 */
package com.melteTec.www;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** An engine listener of the tests: notes every event as text, in order. */
class RecordingEngineEvents implements EngineEvent {
    /**
     * Tests read it through snapshot, the copy taken under the lock.
     */
    final List<String> events = new ArrayList<>();
    /**
     * Count of one: the first finish releases awaitFinish, and later finishes are only recorded.
     */
    private final CountDownLatch mFinished = new CountDownLatch(1);

    private synchronized void add(String event) {
        events.add(event);
    }

    synchronized List<String> snapshot() {
        return new ArrayList<>(events);
    }

    boolean awaitFinish() throws InterruptedException {
        // True if a finish arrived within 10 s, false on timeout.
        return mFinished.await(10, TimeUnit.SECONDS);
    }

    @Override
    public void onInit() {
        add("init");
    }

    @Override
    public void onUninit() {
        add("uninit");
    }

    @Override
    public void onTotalTimeLine(long timestamp) {
        add("total " + timestamp);
    }

    @Override
    public void onCurrentTimeLine(long timestamp) {
        add("at " + timestamp);
    }

    @Override
    public void onSeekedTimestamp(long timestamp) {
        add("seeked " + timestamp);
    }

    @Override
    public void onFinish(long timestamp) {
        add("finish " + timestamp);
        mFinished.countDown();
    }

    @Override
    public void onError(int error) {
        add("error " + error);
    }

    @Override
    public void onGetVideoParams(int width, int height) {
        add("size " + width + "x" + height);
    }
}
