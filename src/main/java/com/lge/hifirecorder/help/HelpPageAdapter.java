/*
 * Supplies the tutorial pages to a ViewPager, building each page on demand from one UserGuideItem.
 * A page has a styled title, an optional preview image and a numbered description. instantiateItem
 * adds the page to the pager and returns it as its key; destroyItem removes it, and
 * isViewFromObject matches by identity. The adapter keeps the list it was given, not a copy, so
 * getCount follows that list's current size.
 */
package com.lge.hifirecorder.help;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.hifirecorder.R;
import com.lge.hifirecorder.utils.VRUtils;

import java.util.ArrayList;

public class HelpPageAdapter extends PagerAdapter {
    private ArrayList<UserGuideItem> mHelpItems = null;

    public HelpPageAdapter(ArrayList<UserGuideItem> items) {
        mHelpItems = items;
    }

    @Override
    public int getCount() {
        return mHelpItems.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        Context context = container.getContext();
        // Without a context no page is built or added, and null is returned.
        if (context == null) {
            return null;
        }

        UserGuideItem item = mHelpItems.get(position);
        View page = makeLayout(context, item.title, item.desc, item.preview);
        if (page != null) {
            ((ViewPager)container).addView(page);
            return page;
        }
        return null;
    }

    /**
     * A preview id of 0, or a drawable that loads as null, hides the image instead of leaving an
     * empty one.
     */
    protected View makeLayout(Context context, int titleResId, int descResId, int previewResId) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.initial_help_page_layout, null);
        if (layout != null) {
            TextView textTitle = (TextView) layout.findViewById (R.id.help_title);
            if (textTitle != null) {
                textTitle.setTextAppearance(R.style.help_title_text);
                textTitle.setText(titleResId);
            }

            ImageView imageHelp = (ImageView) layout.findViewById(R.id.help_image);
            if (imageHelp != null && previewResId != 0) {
                Drawable previewDrawable = context.getDrawable(previewResId);
                if (previewDrawable != null) {
                    imageHelp.setImageDrawable(previewDrawable);
                    imageHelp.setVisibility(View.VISIBLE);
                } else {
                    imageHelp.setVisibility(View.GONE);
                }
            } else if (imageHelp != null && previewResId == 0) {
                imageHelp.setVisibility(View.GONE);
            }

            LinearLayout description = (LinearLayout) layout.findViewById(R.id.help_desc_wrapper);

            // The description string goes to VRUtils.addTabToNumberedDescription to fill the
            // wrapper layout, using the pager description style.
            String desc = context.getString(descResId);
            VRUtils.addTabToNumberedDescription(description, desc, context, false,
                    R.style.help_desc_text);

            // Renders the page into a hardware layer.
            layout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        return layout;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager)container).removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key returned by instantiateItem, so a reference check is
        // enough.
        return view == object;
    }
}
