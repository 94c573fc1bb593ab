/*
 * Stand-in for the vendor's ConfigurationProxy, which reads its own fields of a Configuration.
 * The asset sequence is Android's own Configuration.assetsSeq; stock Android has no font themes,
 * so the font type index is always 0, the value the callers save as their default.
 */
package com.lge.content.res;

import android.content.res.Configuration;

public class ConfigurationProxy {
    private final Configuration mConfiguration;

    public ConfigurationProxy(Configuration configuration) {
        mConfiguration = configuration;
    }

    public int getAssetSeq() {
        return mConfiguration.assetsSeq;
    }

    public int getFontTypeIndex() {
        return 0;
    }
}
