/*
 * Turns three integer flags in a JSON object into booleans: any nonzero value means on, and
 * missing or non-numeric fields stay off.
 */
package com.obrevex.speedlib.bean;

import org.json.JSONObject;

/**
 * 加速配置开关
 */
public class SpeedBean {
    private boolean mEngineOpen;
    private boolean mDayTimeOpen;
    private boolean mClockTimeOpen;

    public SpeedBean(JSONObject data) {
        // Null data leaves every flag at its default, false.
        if (data == null) {
            return;
        }
        mEngineOpen = data.optInt("engine") != 0;
        mDayTimeOpen = data.optInt("dayTime") != 0;
        mClockTimeOpen = data.optInt("clockTime") != 0;
    }

    public boolean isEngineOpen() {
        return mEngineOpen;
    }

    public boolean isDayTimeOpen() {
        return mDayTimeOpen;
    }

    public boolean isClockTimeOpen() {
        return mClockTimeOpen;
    }
}
