/*
 * Clears any running animation on both given views; neither may be null.
 */
package com.branozo.joytogetherchecker.utils;

import android.view.View;

public class BlinkUtils {

    /**
     * 停止闪烁：清除两个视图上的动画
     */
    public void stopBlink(View viewOne, View viewTwo) {
        viewOne.clearAnimation();
        viewTwo.clearAnimation();
    }
}
