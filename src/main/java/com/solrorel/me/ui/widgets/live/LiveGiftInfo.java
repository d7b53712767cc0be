/*
 * Plain data holder for one gift send as the slot manager handles it. Several accessor pairs share
 * one field: slot and gift id, user id and comboKey, user name and sender name, count and
 * comboCount, show time and timestamp, combo finished and finished. Writing through one name
 * changes what the other returns.
 */
package com.solrorel.me.ui.widgets.live;

public class LiveGiftInfo {

    private String senderName;//（发送者）用户名称
    private String comboKey;
    private String giftType;
    /**
     * Defaults to 0; tryMerge compares the incoming count with the shown one and treats 1 as a
     * fresh send.
     */
    private int comboCount;//（叠加次数）
    private boolean finished;
    /**
     * Milliseconds, compared with System.currentTimeMillis by the manager: a shown gift expires
     * 1500 ms after it, a placeholder 550 ms after it. Placeholders leave it at 0.
     */
    private long timestamp;//（当前时间戳）
    private String giftId;
    private String nickname;
    private String giftName;
    private String userPic;
    private String giftImageUrl;
    /**
     * Set on a shown entry when a fresh send of the same gift and comboKey arrives; from then on
     * tryMerge skips that entry.
     */
    private boolean occupied;

    public boolean isOccupied() {
        return occupied;
    }

    public void setOccupied(boolean occupied) {
        this.occupied = occupied;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /** The gift id; "null" marks an empty placeholder entry. */
    public String getSlot() {
        return giftId;
    }

    public void setSlot(String slot) {
        this.giftId = slot;
    }

    public String getComboKey() {
        return comboKey;
    }

    public void setComboKey(String comboKey) {
        this.comboKey = comboKey;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getGiftType() {
        return giftType;
    }

    public void setGiftType(String giftType) {
        this.giftType = giftType;
    }

    public int getComboCount() {
        return comboCount;
    }

    public void setComboCount(int comboCount) {
        this.comboCount = comboCount;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    /** The sender: a combo is one sender's run of one gift. */
    public void setUserId(String userId) {
        this.comboKey = userId;
    }

    public String getUserName() {
        return senderName;
    }

    public void setUserName(String userName) {
        this.senderName = userName;
    }

    public String getUserIcon() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public String getGiftIcon() {
        return giftImageUrl;
    }

    public void setGiftImageUrl(String giftImageUrl) {
        this.giftImageUrl = giftImageUrl;
    }

    public int getGiftCount() {
        return comboCount;
    }

    /**
     * Unboxes the argument, so a null count throws NullPointerException.
     */
    public void setCount(Integer count) {
        this.comboCount = count;
    }

    public void setShowTime(long showTime) {
        this.timestamp = showTime;
    }

    public void setComboFinished(boolean comboFinished) {
        this.finished = comboFinished;
    }

    /** A higher count arrived after the count animation ended, so it runs again. */
    public boolean needRestart() {
        return finished;
    }
}
