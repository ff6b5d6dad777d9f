/*
 * Implementers supply single style values: colors as ints, the notice as text, stepping as a
 * float.
 */
package com.obrevex.speedlib.style;

/**
 * 自定义加速菜单样式；颜色返回 0、文字返回空、步长返回 0 时使用默认值
 */
public interface CustomDialogUIInterface {
    int buttonTextColor();

    int buttonPressColor();

    int buttonNormalColor();

    int buttonStrokeColor();

    String noticeText();

    int noticeTextColor();

    float stepping();
}
