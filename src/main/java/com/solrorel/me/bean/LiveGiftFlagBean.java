/*
 * Keeps one LiveGiftInfo reference; setCurLiveGift stores it and getLastSendGift returns that same
 * reference.
 */
package com.solrorel.me.bean;

public class LiveGiftFlagBean {
    private LiveGiftInfoBean.LiveGiftInfo liveGift;//last send gift

    public LiveGiftInfoBean.LiveGiftInfo getLastSendGift() {
        return liveGift;
    }

    public void setCurLiveGift(LiveGiftInfoBean.LiveGiftInfo liveGift) {
        this.liveGift = liveGift;
    }
}
