/*
 * Reads a device tier string from the system resources and maps it to an integer level from 0 to
 * 4, or to -1 when it is unset or unknown. getConfig looks up the string resource config_app_tier
 * in package com.lge and returns null when the resource is absent or the lookup throws. getLevel
 * matches that string against each Tier name, ignoring case. CURRENT and IS_NOT_DEFINED cache the
 * level computed when the class initializes.
 */
package com.lge.hifirecorder.utils;

import android.content.res.Resources;
import android.util.Log;

class AppTier {

    private static final String TAG = "VRAppTier";
    static final String CONFIG_APP_TIER = "config_app_tier";
    static final String LGE_DEF_PACKAGE_TYPE = "com.lge";
    static final String STRING_DEF_TYPE = "string";

    public static final int LOW = 0;
    public static final int MID = 1;
    public static final int MID_HIGH = 2;
    public static final int HIGH = 3;
    public static final int PREMIUM = 4;
    public static final int NOT_DEFINED = -1;

    /**
     * Computed during static initialization; the int constants above repeat the Tier levels, so
     * the two sets must stay in step.
     */
    public static final int CURRENT = getLevel();

    public static final boolean IS_NOT_DEFINED = CURRENT == NOT_DEFINED;

    enum Tier {
        LOW ("LOW", 0),
        MID ("MID", 1),
        MID_HIGH ("MID_HIGH", 2),
        HIGH ("HIGH", 3),
        PREMIUM ("PREMIUM", 4),
        /**
         * Its name is "NOT_DEF", so a config of "not_def" maps to -1, the same as a string that
         * matches nothing.
         */
        NOT_DEFINED ("NOT_DEF", -1),
        ;
        final String mName;
        final int mLevel;

        Tier(String level, int score) {
            this.mName = level;
            this.mLevel = score;
        }
    }

    static int getLevel() {
        String config = getConfig();
        Log.i(TAG, "App Tier : " + config);
        // A null or empty config returns -1 without scanning; otherwise "high" would match HIGH
        // and return 3.
        if (config == null || config.isEmpty()) {
            return Tier.NOT_DEFINED.mLevel;
        }
        for(Tier tier : Tier.values()) {
            if(tier.mName.equalsIgnoreCase(config)) {
                return tier.mLevel;
            }
        }
        return Tier.NOT_DEFINED.mLevel;
    }

    private static String getConfig() {
        String tier = null;
        try {
            Resources res = Resources.getSystem();
            int resId = res.getIdentifier(CONFIG_APP_TIER, STRING_DEF_TYPE, LGE_DEF_PACKAGE_TYPE);

            // getIdentifier returns 0 when no such resource exists, so tier stays null.
            if(resId != 0) {
                tier = res.getString(resId);
            }
        } catch(Resources.NotFoundException e) {
            Log.w(TAG, "fail to get app tier : not found");
        } catch(Throwable t) {
            Log.w(TAG, "fail to get app tier : " + t);
        }
        return tier;
    }

}
