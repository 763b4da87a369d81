package com.zenvotec.passenger.common.province.wheel;

/**
 * 选中某一个Item之后的事件回调
 */
public interface OnWheelClickedListener {

    /**
     * 被选中之后的Item的事件回调
     * @param wheel     WheelView对象
     * @param itemIndex 选中的Item对应的索引
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
