package com.solrorel.me.bean;

/**
 * Reply of an exchange of gifts for phone credit or diamonds; the body is the user's gifts after
 * it.
 */
public class PhoneRechargeBean extends BaseBean {
    /**
     * The body reuses GiftsBean.GiftsInfo, so a change there changes this reply's shape too.
     */
    private GiftsBean.GiftsInfo body;

    public GiftsBean.GiftsInfo getBody() {
        return body;
    }
}
