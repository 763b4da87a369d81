package com.zenvotec.passenger.common.province.wheel;

/**
 * Receives a wheel's value before and after each change.
 */
public interface OnWheelChangedListener {

    /**
     * 回调通知WheelView数值改变
     * @param wheel               数值框变化的对象
     * @param oldValue        滚动之前的值，整型
     * @param newValue      滚动之后的值，整型
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
