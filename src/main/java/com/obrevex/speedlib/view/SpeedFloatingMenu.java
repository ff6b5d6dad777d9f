/*
 * Builds and shows a centred AlertDialog panel where the user steps a speed level and switches it
 * on or off. The level lives in static AiShouYou.mSpeed and the on/off state in
 * AiShouYou.mIsPlaying, so both outlive the dialog and are shared with the rest of the library.
 * While playing, each level change is turned into a factor by getRealSpeed and passed to
 * AiShouYou.aiShouYouSpeed; switching off passes 1. AiShouYou.getDialogCustomUI() may override the
 * colours, notice text and step size, and a zero or empty value there keeps the default. The
 * constructor shows the dialog, and show() shows the same dialog again.
 */
package com.obrevex.speedlib.view;

import abcdefg.abcdefg.abcdefg.hijkl.UiUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevex.speedlib.AiShouYou;
import com.obrevex.speedlib.style.CustomDialogUIInterface;

/**
 * 加速 UI
 */
public class SpeedFloatingMenu {
    private final Activity mActivity;

    private final AlertDialog mAlertDialog;

    /**
     * STEPPING is the default factor added per level above 1. mMyStepping is replaced in
     * getRealSpeed whenever a positive custom stepping is configured.
     */
    private static final float STEPPING = 0.5f;
    private float mMyStepping = STEPPING;
    private static final String TAG = SpeedFloatingMenu.class.getSimpleName();

    /**
     * The panel is 96% of the shorter screen side minus 3dp. On a 1080 px short side at density 3
     * that is (int)(1036.8 - 9) = 1027.
     */
    public int getPanelWidth(Activity activity) {
        int lineWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, activity.getResources().getDisplayMetrics());
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        return (int) (Math.min(point.x, point.y) * 0.96f - lineWidth);
    }

    public SpeedFloatingMenu(Activity activity, DialogInterface.OnDismissListener onDismissListener) {
        this.mActivity = activity;

        // The init hooks are left empty; this instance serves as the outer container that centres
        // rootView.
        CustomLinearLayout allRootView = new CustomLinearLayout(activity) {
            @Override
            public void initListener(Context context) {

            }

            @Override
            public void initValue(Context context) {

            }

            @Override
            public void initView(Context context) {

            }
        };
        allRootView.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setPadding(0, 0, 0, UiUtils.dp2px(activity, 12));
        int mRootViewRadius = allRootView.getPixelWith720(7);
        rootView.setBackgroundDrawable(UiUtils.createRoundRectDrawable(Color.WHITE, mRootViewRadius, mRootViewRadius, mRootViewRadius, mRootViewRadius));
        int rootViewWidth = getPanelWidth(activity);
        allRootView.addView(rootView, new LinearLayout.LayoutParams(rootViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        imageView.setImageDrawable(UiUtils.loadAssetDrawable(activity, "dialog_title.png"));

        // The title image is 30% of the panel width, with a height of 0.38 of that: a 1027 px
        // panel gives 308 x 117.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (rootViewWidth * 0.3f), (int) (rootViewWidth * 0.3f * 0.38f));
        layoutParams.topMargin = UiUtils.dp2px(activity, 9);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        rootView.addView(imageView, layoutParams);

        LinearLayout speedRow = new LinearLayout(activity);
        speedRow.setOrientation(LinearLayout.HORIZONTAL);
        speedRow.setGravity(Gravity.CENTER);
        // This is based on the shorter screen side, not rootViewWidth. For 1080 px at density 3:
        // 1036.8*267/645 ≈ 429.2, minus 9 is 420.2, times 0.40449435 is about 170.0, minus 4 plus
        // 40 gives 205.
        int speedRowHeight = (int) ((getScreenWidth(activity) * 0.96f * 267 / 645 - UiUtils.dp2px(activity, 3)) * 0.40449435f - 4.0f + 40f);

        rootView.addView(speedRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, speedRowHeight));

        TextView tvSpeedValue = new TextView(activity);
        // Unlike the row, this starts from rootViewWidth, which already includes a 0.96 factor,
        // and scales to 53/267. With a 1027 px panel at density 3: 985.9*267/645 ≈ 408.1, minus 9
        // is 399.1, divided by 267 and times 53 gives 79.
        int speedWrapHeight = (int) ((rootViewWidth * 0.96 * 267 / 645 - UiUtils.dp2px(activity, 3)) / 267 * 53);

        // The same screen-based value as the row (≈420.2 at 1080 px, density 3), scaled by 388/267
        // to about 610.6, plus 2dp (6 px), gives a width of 616.
        int speedWrapWidth = (int) (UiUtils.dp2px(activity, 2) + (getScreenWidth(activity) * 0.96f * 267 / 645 - UiUtils.dp2px(activity, 3)) / 267 * 388);
        LinearLayout.LayoutParams speedWrapWidthLayoutParams = new LinearLayout.LayoutParams(
                speedWrapWidth, speedWrapHeight);
        tvSpeedValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tvSpeedValue.getPaint().setFakeBoldText(true);
        tvSpeedValue.setTextColor(Color.parseColor("#333333"));
        // A level of 0 is treated as unset and raised to 1, the lowest level the buttons allow.
        if (AiShouYou.mSpeed == 0) {
            AiShouYou.mSpeed = 1;
        }
        tvSpeedValue.setText("X" + AiShouYou.mSpeed);
        tvSpeedValue.setGravity(Gravity.CENTER);
        tvSpeedValue.setBackgroundColor(Color.parseColor("#F2F2F2"));

        int mButtonTextColor = Color.parseColor("#2ACBAF");
        int mButtonPressColor = Color.parseColor("#0FE1EC");
        int mButtonNormalColor = Color.parseColor("#DCFEF8");
        int mButtonStrokeColor = Color.parseColor("#B2E8DE");
        String mNoticeText = "提示：本加速建议卡牌游戏使用，其他游戏可能会有违反游戏规则 请玩家自行承担后果";
        int mNoticeTextColor = Color.parseColor("#F32B0C");
        CustomDialogUIInterface customUI = AiShouYou.getDialogCustomUI();
        if (customUI != null) {
            // Zero means "not configured", so a colour override of exactly 0 (fully transparent)
            // cannot be chosen.
            if (customUI.buttonTextColor() != 0) {
                mButtonTextColor = customUI.buttonTextColor();
            }
            if (customUI.buttonPressColor() != 0) {
                mButtonPressColor = customUI.buttonPressColor();
            }
            if (customUI.buttonNormalColor() != 0) {
                mButtonNormalColor = customUI.buttonNormalColor();
            }
            if (customUI.buttonStrokeColor() != 0) {
                mButtonStrokeColor = customUI.buttonStrokeColor();
            }
            if (!TextUtils.isEmpty(customUI.noticeText())) {
                mNoticeText = customUI.noticeText();
            }
            if (customUI.noticeTextColor() != 0) {
                mNoticeTextColor = customUI.noticeTextColor();
            }

        }

        TextView tv_min_speed = new TextView(activity);
        tv_min_speed.setText("减速");
        tv_min_speed.setLineSpacing(1.0f, 0.8f);
        tv_min_speed.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv_min_speed.setGravity(Gravity.CENTER);

        tv_min_speed.getPaint().setFakeBoldText(true);
        tv_min_speed.setTextColor(mButtonTextColor);
        StateListDrawable minSpeedBackground = new StateListDrawable();
        int[] state_pressed = {android.R.attr.state_pressed};
        // An empty state set matches any state. Pressed is added first so it is matched before
        // this catch-all.
        int[] state_normal = {};
        GradientDrawable normalDrawable = new GradientDrawable();

        Log.e(TAG, "buttonNormalColor = " + mButtonNormalColor);
        normalDrawable.setColor(mButtonNormalColor);
        // getContext returns mActivity, which is already assigned at this point.
        normalDrawable.setStroke(UiUtils.dp2px(getContext(), 1.5f), mButtonStrokeColor);
        normalDrawable.setCornerRadius(UiUtils.dp2px(getContext(), 5));

        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(mButtonPressColor);
        pressedDrawable.setCornerRadius(UiUtils.dp2px(getContext(), 5));

        minSpeedBackground.addState(state_pressed, pressedDrawable);
        minSpeedBackground.addState(state_normal, normalDrawable);
        tv_min_speed.setBackgroundDrawable(minSpeedBackground);
        speedRow.addView(tv_min_speed, new LinearLayout.LayoutParams(UiUtils.dp2px(getContext(), 56),
                UiUtils.dp2px(getContext(), 45)));

        // The level stops at 1 (1 stays 1). The new factor is applied only while playing, but the
        // label always shows the level.
        tv_min_speed.setOnClickListener(v -> {
            try {
                int currentValue = AiShouYou.mSpeed;
                if (currentValue > 1) {
                    AiShouYou.mSpeed = currentValue - 1;
                }
                if (AiShouYou.mIsPlaying) {
                    AiShouYou.aiShouYouSpeed(getRealSpeed(AiShouYou.mSpeed));
                }
                tvSpeedValue.setText("X" + AiShouYou.mSpeed);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        // Added between the two buttons, so the row reads decrease, value, increase.
        speedRow.addView(tvSpeedValue, speedWrapWidthLayoutParams);

        TextView tv_max_speed = new TextView(getContext());
        tv_max_speed.setText("加速");
        tv_max_speed.setLineSpacing(1.0f, 0.8f);
        tv_max_speed.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv_max_speed.setGravity(Gravity.CENTER);

        tv_max_speed.getPaint().setFakeBoldText(true);
        tv_max_speed.setTextColor(mButtonTextColor);
        StateListDrawable maxSpeedBackground = new StateListDrawable();
        // Both buttons share the same pressed and normal GradientDrawable instances inside
        // separate state lists.
        maxSpeedBackground.addState(state_pressed, pressedDrawable);
        maxSpeedBackground.addState(state_normal, normalDrawable);
        tv_max_speed.setBackgroundDrawable(maxSpeedBackground);
        speedRow.addView(tv_max_speed, new LinearLayout.LayoutParams(UiUtils.dp2px(getContext(), 56),
                UiUtils.dp2px(getContext(), 45)));
        // The level caps at 20. With the default step, level 20 gives 1 + 0.5*19 = 10.5.
        tv_max_speed.setOnClickListener(v -> {
            try {
                int currentValue = AiShouYou.mSpeed;
                if (currentValue < 20) {
                    currentValue++;
                    AiShouYou.mSpeed = currentValue;
                }

                if (AiShouYou.mIsPlaying) {
                    AiShouYou.aiShouYouSpeed(getRealSpeed(AiShouYou.mSpeed));
                }
                tvSpeedValue.setText("X" + AiShouYou.mSpeed);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        LinearLayout playPauseRow = new LinearLayout(getContext());
        playPauseRow.setOrientation(LinearLayout.HORIZONTAL);
        playPauseRow.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams playPauseRowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        playPauseRowParams.topMargin = UiUtils.dp2px(getContext(), 2);

        ImageView ivPlayPause = new ImageView(getContext());
        ivPlayPause.setScaleType(ImageView.ScaleType.FIT_XY);
        int mWrapHeight = (int) (getScreenWidth(activity) * 0.96f * 267 / 645 - UiUtils.dp2px(getContext(), 3));
        // Integer arithmetic runs left to right: with a base of 420, 420*106/267 = 166, halved is
        // 83, and adding 2dp at density 3 gives a 89 px square.
        int mRealHeight = (mWrapHeight * 106 / 267 / 2);
        int mRealSize = mRealHeight + UiUtils.dp2px(activity, 2);
        Drawable pauseDrawable = UiUtils.loadAssetDrawable(activity, "speed_pause_normal.png");
        Drawable playDrawable = UiUtils.loadAssetDrawable(activity, "speed_pause_press.png");
        // The pause image shows while playing and the play image while stopped; the click handler
        // swaps them.
        ivPlayPause.setBackgroundDrawable(AiShouYou.mIsPlaying ? pauseDrawable : playDrawable);
        LinearLayout.LayoutParams ivPlayPauseLayoutParams = new LinearLayout.LayoutParams(mRealSize, mRealSize);
        // The left margin is the panel width / 11.5: 1027 gives 89.
        ivPlayPauseLayoutParams.leftMargin = (int) (rootViewWidth / 11.5f);
        playPauseRow.addView(ivPlayPause, ivPlayPauseLayoutParams);

        TextView tvNotice = new TextView(activity);
        tvNotice.setText(mNoticeText);
        tvNotice.setGravity(Gravity.START);
        tvNotice.setTextColor(mNoticeTextColor);
        tvNotice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        LinearLayout.LayoutParams noticeLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        noticeLayoutParams.leftMargin = UiUtils.dp2px(activity, 20);
        noticeLayoutParams.rightMargin = UiUtils.dp2px(activity, 20);
        playPauseRow.addView(tvNotice, noticeLayoutParams);
        rootView.addView(playPauseRow, playPauseRowParams);

        ivPlayPause.setOnClickListener(v -> {
            try {
                // The speed call comes before the flag flip: while playing it sends 1, otherwise
                // the level's factor. If the call throws, mIsPlaying and the image stay unchanged.
                AiShouYou.aiShouYouSpeed(AiShouYou.mIsPlaying ? 1 : getRealSpeed(AiShouYou.mSpeed));
                AiShouYou.mIsPlaying = !AiShouYou.mIsPlaying;
                ivPlayPause.setBackgroundDrawable(AiShouYou.mIsPlaying ? pauseDrawable : playDrawable);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });

        allRootView.setGravity(Gravity.CENTER);

        mAlertDialog = new AlertDialog.Builder(mActivity).create();
        // Returning false leaves key handling to the dialog, so back still dismisses it and fires
        // the caller's dismiss listener.
        mAlertDialog.setOnKeyListener((dialog, keyCode, event) -> false);
        mAlertDialog.setOnDismissListener(onDismissListener);
        mAlertDialog.show();
        // This comes after show so it replaces the layout the AlertDialog installs when first
        // shown.
        mAlertDialog.setContentView(allRootView, new WindowManager.LayoutParams(getPanelWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0));
        Window window = mAlertDialog.getWindow();
        window.setGravity(Gravity.CENTER);
    }

    /**
     * Level 1 or below gives 1.0; otherwise 1 + stepping*(level - 1). Level 5 gives 3.0 with the
     * default 0.5 step, or 2.0 with a custom 0.25 step.
     */
    private float getRealSpeed(int currentSpeed) {
        float speed = 1.0f;
        if (currentSpeed > 1) {
            if (AiShouYou.getDialogCustomUI() != null) {
                if (AiShouYou.getDialogCustomUI().stepping() > 0) {
                    mMyStepping = AiShouYou.getDialogCustomUI().stepping();
                }
            }
            speed = speed + mMyStepping * (currentSpeed - 1);
        }
        return speed;
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * Returns the shorter side, so sizes derived from it are the same in portrait and landscape.
     */
    public int getScreenWidth(Activity act) {
        Point point = new Point();
        act.getWindowManager().getDefaultDisplay().getSize(point);
        return Math.min(point.x, point.y);
    }


    /**
     * Reshows the one dialog built in the constructor, with its views, listeners and label text as
     * last left.
     */
    public void show() {
        mAlertDialog.show();
    }

}
