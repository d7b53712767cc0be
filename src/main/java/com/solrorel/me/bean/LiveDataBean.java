package com.solrorel.me.bean;

/**
 * Event telling the live screens that the room shown has changed.
 */
public class LiveDataBean {
    private String roomId;

    /**
     * The room id is fixed here and has no setter, so each change of room needs a new event.
     */
    public LiveDataBean(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }
}
