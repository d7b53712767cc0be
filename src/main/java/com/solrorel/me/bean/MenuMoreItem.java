package com.solrorel.me.bean;

/**
 * One entry of a bottom menu; resId is its icon, 0 for none.
 */
public class MenuMoreItem {
    private int id;
    private String text;
    /**
     * No constructor or setter here takes resId, so items built with this constructor return 0,
     * meaning no icon.
     */
    private int resId;

    public MenuMoreItem(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getResId() {
        return resId;
    }
}
