/*
 * Builds a dialog in code that reads AiShouYou's current SpeedBean and speed level once, at
 * construction, and shows them as text above a refresh button. Tapping the button closes the
 * dialog and hands the activity to AiShouYou.refreshSate. The shown text is never updated in
 * place, so a new dialog is needed to see new values.
 */
package com.obrevex.speedlib.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevex.speedlib.AiShouYou;
import com.obrevex.speedlib.bean.SpeedBean;

/**
 * 调试弹窗：显示加速配置开关和当前档位，可重新初始化
 */
public class DebugDialog extends Dialog {
    private final Activity mActivity;

    public DebugDialog(Activity activity) {
        super(activity);
        mActivity = activity;
        setTitle("加速调试");

        LinearLayout rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels: on a density of 2.0 this gives 32 px on each side.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        rootView.setPadding(padding, padding, padding, padding);

        TextView tvState = new TextView(activity);
        SpeedBean speedBean = AiShouYou.getSpeedBean();
        StringBuilder state = new StringBuilder();
        if (speedBean == null) {
            state.append("未获取到加速配置\n");
        }
        // With no SpeedBean every switch reads as off, so all three lines still appear after the
        // line about the missing config.
        state.append("engine：").append(onOff(speedBean != null && speedBean.isEngineOpen())).append("\n");
        state.append("dayTime：").append(onOff(speedBean != null && speedBean.isDayTimeOpen())).append("\n");
        state.append("clockTime：").append(onOff(speedBean != null && speedBean.isClockTimeOpen())).append("\n");
        state.append("当前档位：X").append(AiShouYou.mSpeed);
        tvState.setText(state.toString());
        rootView.addView(tvState);

        Button btnRefresh = new Button(activity);
        btnRefresh.setText("刷新状态");
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AiShouYou.refreshSate(mActivity);
            }
        });
        rootView.addView(btnRefresh);

        setContentView(rootView);
    }

    private static String onOff(boolean open) {
        return open ? "开" : "关";
    }
}
