/*
 * Stand-in for this older name of the tab strip: the served com.astuetz.PagerSlidingTabStrip,
 * with the selected tab's title in the active colour and the others in the inactive one.
 */
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

    private ViewPager pager;
    private int activeTitleColor;
    private int inActiveTitleColor;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActiveTitleColor(int color) {
        activeTitleColor = color;
        updateTitleColors();
    }

    public void setInActiveTitleColor(int color) {
        inActiveTitleColor = color;
        updateTitleColors();
    }

    @Override
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        super.setViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitleColors();
            }
        });
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        updateTitleColors();
    }

    private void updateTitleColors() {
        if (pager == null) {
            return;
        }
        ViewGroup tabs = (ViewGroup) getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (tabs.getChildAt(i) instanceof TextView) {
                ((TextView) tabs.getChildAt(i)).setTextColor(i == pager.getCurrentItem() ? activeTitleColor : inActiveTitleColor);
            }
        }
    }
}
