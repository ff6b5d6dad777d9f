/*
 * Colors the selected title orange and the others dark gray, following both taps and pager swipes;
 * a tap on the tab that is already current is reported as a reselect.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

/**
 * Stand-in for the tab strip library (its support-library build is not served): one tab per page
 * title of the ViewPager, each title a TextView inside a RelativeLayout; a tap selects the page.
 */
public class SlidingTabLayout extends LinearLayout {
    private static final int SELECTED_COLOR = Color.rgb(0xff, 0x80, 0x00);
    private static final int UNSELECTED_COLOR = Color.DKGRAY;
    private ViewPager mViewPager;
    private OnTabSelectListener mListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        removeAllViews();
        // This stub does not check the pager or its adapter for null, unlike the library's
        // setViewPager, which throws IllegalStateException for either.
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView title = new TextView(getContext());
            title.setText(viewPager.getAdapter().getPageTitle(i));
            title.setGravity(Gravity.CENTER);
            RelativeLayout tab = new RelativeLayout(getContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            tab.addView(title, lp);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean reselect = mViewPager.getCurrentItem() == position;
                    setCurrentTab(position);
                    if (mListener != null) {
                        if (reselect) {
                            mListener.onTabReselect(position);
                        } else {
                            mListener.onTabSelect(position);
                        }
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitles(position);
            }
        });
        updateTitles(viewPager.getCurrentItem());
    }

    public void setCurrentTab(int position) {
        mViewPager.setCurrentItem(position);
        updateTitles(position);
    }

    public TextView getTitleView(int position) {
        return (TextView) ((RelativeLayout) getChildAt(position)).getChildAt(0);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    private void updateTitles(int selected) {
        for (int i = 0; i < getChildCount(); i++) {
            getTitleView(i).setTextColor(i == selected ? SELECTED_COLOR : UNSELECTED_COLOR);
        }
    }
}
