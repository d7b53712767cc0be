package com.melteTec.www;

/**
 * Events of the native engine. MagicOffScreenRender and MagicView hand an implementation to the
 * engine, which calls it from its own thread: onInit, onTotalTimeLine, onCurrentTimeLine for each
 * frame, then onFinish with the last timeline; onError on a failure.
 */
public interface EngineEvent {
    void onInit();

    void onUninit();

    void onTotalTimeLine(long timestamp);

    void onCurrentTimeLine(long timestamp);

    void onSeekedTimestamp(long timestamp);

    void onFinish(long timestamp);

    void onError(int error);

    void onGetVideoParams(int width, int height);
}
