/*
 * Lists the help topics from a string array resource and opens HelpItemActivity for the clicked
 * row. The row index is passed as "Position" along with the appID, using request code 6. The
 * adapter reuses row views through a ViewHolder and shows a divider on every row but the last. The
 * activity registers with the dual-display manager, re-applies the theme's window background after
 * configuration changes and handles EULA refusal like the other help screens.
 */
package com.lge.hifirecorder.help;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.hifirecorder.DualWindowListener;
import com.lge.hifirecorder.DynamicActionBarActivity;
import com.lge.hifirecorder.R;
import com.lge.hifirecorder.VRDualDisplayManager;
import com.lge.hifirecorder.utils.EulaUtils;
import com.lge.hifirecorder.utils.VRPackageUtils;
import com.lge.utils.VRLog;

public class HelpListActivity extends DynamicActionBarActivity implements DualWindowListener{

    private static final String TAG = "HelpListActivity";

    private int mAppID = 0;
    private ListView mListView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppID = getIntent().getIntExtra("appID", 0);
        int displayId = VRPackageUtils.getCurentDisplayId(this);
        VRDualDisplayManager.registerListener(this, displayId, mAppID);

        setContentView(R.layout.help_list_layout);

        setActionBar();

        mListView = (ListView) findViewById(R.id.help_list);

        // Rows use the layout with a divider image; the list entries come straight from the
        // help_menu_items array.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.help_list_item_with_divider,
                getResources().getStringArray(R.array.help_menu_items)) {
            @Override
            public View getView(final int position, View convertView, final ViewGroup parent) {
                ViewHolder holder;
                // Inflates a row only when there is no recycled view; the holder is stored as the
                // view's tag so later calls skip the lookups.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.help_list_item_with_divider,
                            null);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.presetName.setText(getItem(position));
                // The divider is made visible for every row except the last, e.g. rows 0 to 2 of
                // four.
                if (position != getCount() - 1) {
                    holder.presetImage.setVisibility(View.VISIBLE);
                }
                return convertView;
            }
        };
        findViewById(android.R.id.content);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row index becomes the "Position" value HelpItemActivity switches on;
                // onActivityResult here acts only on request code 10001.
                startActivityForResult(new Intent(HelpListActivity.this, HelpItemActivity.class)
                        .putExtra("Position", position)
                        .putExtra("appID", mAppID), 6);
            }
        });
    }

    private void setActionBar() {
        setUpActionBar();
        setUpTitle(R.string.sp_help_NORMAL);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int displayId = VRPackageUtils.getCurentDisplayId(this);
        VRDualDisplayManager.registerListener(this, displayId, mAppID);

        //Window Background color
        Window window = getWindow();
        window.findViewById(android.R.id.content);
        // Reads windowBackground from the current theme so the window background follows the
        // configuration now in effect.
        TypedArray typedArray = obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        Drawable backDrawable = typedArray.getDrawable(0);
        // The background is applied only when both the window and the theme drawable are present.
        if (window != null && backDrawable != null)
            window.setBackgroundDrawable(backDrawable);
    }

    @Override
    protected void onResume() {
        EulaUtils.requestEulaIfNeeded(this);
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case 10001:
                if (!EulaUtils.isEulaAccepted(data)) {
                    // For request code 10001, a result that EulaUtils does not count as accepted
                    // ends this screen with result code 10005.
                    setResult(10005);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VRDualDisplayManager.removeListener(this);
    }

    @Override
    public void onNewLaunchListener(int appID) {
        VRLog.d(TAG, "onNewLaunchListener");
        finishAndRemoveTask();
    }

    /**
     * Caches each row's text and divider views, so getView does not look them up again when a row
     * is recycled.
     */
    static class ViewHolder {
        TextView presetName;
        ImageView presetImage;

        public ViewHolder(View view) {
            presetName = (TextView) view.findViewById(R.id.help_text);
            presetImage = (ImageView) view.findViewById(R.id.list_divider);
        }
    }
}
