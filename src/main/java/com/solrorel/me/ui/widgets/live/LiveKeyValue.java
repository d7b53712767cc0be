/*
 * Plain mutable holder for one string key and its string value, with no checks on either.
 */
package com.solrorel.me.ui.widgets.live;

public class LiveKeyValue {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
