package com.solrorel.me.bean;

/**
 * Event posted on the bus when the challenge page switches its video list (1 and 2 name the two
 * lists).
 */
public class ChallengeTop {
    /**
     * There is no getter, so subscribers learn only that a switch happened, not to which list.
     */
    private int type;

    public ChallengeTop(int type) {
        this.type = type;
    }
}
