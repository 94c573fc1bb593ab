/*
 * Stand-in for the vendor's display helper for its clip-on cover screen. Stock Android has no
 * cover display: its state is unknown and no cover is attached (the caller reads 0 as attached).
 * Only VRPackageUtils.isDualDisplayCoverAttached uses it, and nothing calls that.
 */
package com.lge.display;

import android.content.Context;
import android.view.Display;

public class DisplayManagerHelper {

    public DisplayManagerHelper(Context context) {
    }

    public int getCoverDisplayState() {
        return Display.STATE_UNKNOWN;
    }

    public int getCoverState() {
        return 1;
    }
}
