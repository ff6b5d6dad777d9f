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
        if (data == null) {
            return;
        }
        mEngineOpen = readSwitch(data, "engine");
        mDayTimeOpen = readSwitch(data, "dayTime");
        mClockTimeOpen = readSwitch(data, "clockTime");
    }

    // 开关可以是 true/false，也可以是 1/0
    private static boolean readSwitch(JSONObject data, String key) {
        Object value = data.opt(key);
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            return "1".equals(value) || "true".equalsIgnoreCase((String) value);
        }
        return data.optBoolean(key, false);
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
