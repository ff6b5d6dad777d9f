/*
 * Base layout whose constructor calls initValue, initView and initListener in that order. They run
 * before the subclass's own field initializers, which run afterwards and can overwrite anything
 * these methods set.
 */
package com.obrevex.speedlib.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

public abstract class CustomLinearLayout extends LinearLayout {

    public CustomLinearLayout(Context context) {
        super(context);
        initValue(context);
        initView(context);
        initListener(context);
    }

    public abstract void initListener(Context context);

    public abstract void initValue(Context context);

    public abstract void initView(Context context);

    /**
     * 按 720 宽的设计稿换算成当前屏幕（短边）的像素
     */
    public int getPixelWith720(int pixel) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Scales by the shorter screen side over 720: on a 1080×2340 screen 100 becomes 100 × 1080
        // / 720 = 150, and integer division drops any fraction.
        return pixel * Math.min(metrics.widthPixels, metrics.heightPixels) / 720;
    }
}
