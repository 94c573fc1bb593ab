/*
 * Stand-in for the vendor's SearchViewEx, a SearchView whose vendor layout adds a back button.
 * The list screen uses only SearchView members. The back button itself is a vendor framework
 * resource that stock Android lacks; without it the back key leaves search (see the README).
 */
package android.widget;

import android.content.Context;

public class SearchViewEx extends SearchView {

    public SearchViewEx(Context context) {
        super(context);
    }
}
