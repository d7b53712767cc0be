package com.solrorel.me.ui.widgets;

/**
 * Gaps between the messages of a live room's chat list: SpacesItemDecoration under the name the
 * live room uses.
 */
public class LiveMsgItemDecoration extends SpacesItemDecoration {

    /**
     * The spacing is passed on unchanged to SpacesItemDecoration.
     */
    public LiveMsgItemDecoration(int spacing) {
        super(spacing);
    }
}
