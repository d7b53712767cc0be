/*
 * Describes one barrage item as either a gift, with its VideoGiftItemBean and avatar, or a
 * non-gift entry that may carry a CommentListBean.Comment. The isGift and isEmpty flags are plain
 * fields that the setters change freely, and nothing keeps them consistent with the attached
 * object.
 */
package com.solrorel.me.bean;

public class BarrageBean {

    private boolean isGift;
    private boolean isEmpty;
    private String avatar;
    private VideoGiftItemBean gift;
    private CommentListBean.Comment comment;

    public VideoGiftItemBean getGift() {
        return gift;
    }

    public BarrageBean(boolean isGift, String avatar) {
        this.isGift = isGift;
        this.avatar = avatar;
        isEmpty = false;
    }

    public BarrageBean(VideoGiftItemBean gift) {
        this.isGift = true;
        // gift must be non-null, since its user icon is read before anything is stored.
        this.avatar = gift.getUser_icon();
        isEmpty = false;
        this.gift = gift;

    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isGift() {
        return isGift;
    }

    public void setGift(boolean gift) {
        isGift = gift;
    }

    public CommentListBean.Comment getComment() {
        return comment;
    }

    public void setComment(CommentListBean.Comment comment) {
        this.comment = comment;
    }
}
