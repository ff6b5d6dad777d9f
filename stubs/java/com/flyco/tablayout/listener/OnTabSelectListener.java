package com.flyco.tablayout.listener;

/** Stand-in for the tab strip library: told when a tab is tapped. */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
