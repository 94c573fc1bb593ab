/*
 * Holds the title, preview image and description resource ids for one tutorial page.
 */
package com.lge.hifirecorder.help;

public class UserGuideItem {
    public final int title;
    public final int preview;
    public final int desc;

    public UserGuideItem(int title, int preview, int desc) {
        this.title = title;
        this.preview = preview;
        this.desc = desc;
    }
}
