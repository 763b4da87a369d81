package com.zenvotec.passenger.common.province.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 定义的连接器接口
 */
public interface WheelViewAdapter {
	/**
	 * 获得Item总数
	 * @return Item总数
	 */
	public int getItemsCount();
	
	/**
	 * 获取view对象，
	 * @param index         索引
	 * @param convertView   连接对象视图
	 * @param parent        父容器
	 * @return 返回一个Item的View对象
	 */
	public View getItem(int index, View convertView, ViewGroup parent);
	
	/**
	 * 获取空的view对象
	 * @param convertView    重用连接对象视图
	 * @param parent         父容器
	 * @return 返回空的Item对象
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);
	
	/**
	 * 注册数据到观察者
	 * @param observer
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * 注销数据到观察者
	 * @param observer
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
