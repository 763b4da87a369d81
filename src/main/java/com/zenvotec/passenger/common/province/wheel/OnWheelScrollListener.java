package com.zenvotec.passenger.common.province.wheel;

/**
 * 滚动事件接口
 */
public interface OnWheelScrollListener {
    /**
     * 开始滚动的时候回调
     * @param wheel     数值滚动条对象
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 滚动结束的时候做回调
     * @param wheel     数值滚动条对象
     */
    void onScrollingFinished(WheelView wheel);
}
