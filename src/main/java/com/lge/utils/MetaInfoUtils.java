package com.lge.utils;

/**
 * MetaInfoUtils
 */
public class MetaInfoUtils {

    /**
     * Empty defaults mean nothing is stored in voicerecorder_info until a setter supplies
     * non-empty text.
     */
    private String mAddress = "";
    private String mEventName = "";

    private static MetaInfoUtils sMetaInfoUtils;

    /**
     * MetaInfoUtils
     */
    MetaInfoUtils() { }

    /**
     * get instance of MetaInfoUtils
     * @return
     */
    public static MetaInfoUtils getInstance() {

        // Created on the first call; later calls return that same process-wide instance.
        if (sMetaInfoUtils == null) {
            sMetaInfoUtils = new MetaInfoUtils();
        }

        return sMetaInfoUtils;
    }

    /**
     * get event name
     * @return
     */
    public String getEventName() {
        return mEventName;
    }

    /**
     * set event name
     * @param eventName
     */
    public void setEventName(String eventName) {
        mEventName = eventName;
    }

    /**
     * get address
     * @return
     */
    public String getAddress() {
        return mAddress;
    }

    /**
     * set address
     * @param address
     */
    public void setAddress(String address) {
        mAddress = address;
    }
}
