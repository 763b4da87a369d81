/*
 * Feeds a list of BreakInfo records into an Android list view, one row per record, and reuses
 * recycled row views through a ViewHolder stored as the view's tag. getView reads each record's
 * date, start and end sites, numeric flag, reason code and order method. It turns the flag and
 * reason codes into display text with getFlagStr and getReasonStr, and it uses the order method to
 * pick an icon. The adapter holds the list by reference, and notifyDataSetChanged(List) replaces
 * it wholesale before asking the view to redraw.
 */
package com.zenvotec.passenger.common.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotec.passenger.lianyungang.R;

import java.util.List;

public class BreakInfoAdapter extends BaseAdapter{
	
	private static final String TAG = "BreakInfoAdapter";
	/** 违约信息集合 */
	private List<BreakInfo> list = null;
	private Context mContext;
	
	/**
	 * Keeps the caller's list reference rather than copying it, so later edits to that list appear
	 * on the next redraw. The list must not be null, because getCount and getView call it
	 * directly.
	 */
	public BreakInfoAdapter(Context context, List<BreakInfo> list) {
		this.mContext = context;
		this.list = list;	
	}

	@Override
	public int getCount() {
	
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {

		// The row position doubles as the id, so an id follows the position and not the record
		// when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder holder;
        // Only a fresh row inflates the layout and looks up its child views. A recycled row gets
        // the holder saved in its tag, which avoids repeating the findViewById calls.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.break_info_item, null);
            holder.tv_break_date = (TextView) view.findViewById(R.id.tv_break_date);
            holder.tv_flag = (TextView) view.findViewById(R.id.tv_flag);
            holder.tv_reason = (TextView)view.findViewById(R.id.tv_reason);
            holder.tv_start_site = (TextView)view.findViewById(R.id.tv_start_site);
            holder.tv_end_site = (TextView)view.findViewById(R.id.tv_end_site);
            holder.iv_app_or_call = (ImageView)view.findViewById(R.id.iv_app_or_call);
            view.setTag(holder);
        } else {
        	holder = (ViewHolder) view.getTag();
        }
        // Every child view is set on each call, because a recycled row still shows the previous
        // record's values until they are overwritten.
        BreakInfo breakinfo = list.get(position);
        String breakDate = breakinfo.getCt();
        String startSite = breakinfo.getStartSite();
        String endSite = breakinfo.getEndSite();
        int flag = breakinfo.getFlag();
        int reason = breakinfo.getReason();
        int appOrCall = breakinfo.getAppOrCall();
        String str_flag = getFlagStr(flag);
        String str_reason = getReasonStr(reason);
        holder.tv_break_date.setText(breakDate);
        holder.tv_flag.setText(str_flag);
        holder.tv_reason.setText(str_reason);
        holder.tv_start_site.setText(startSite);
        holder.tv_end_site.setText(endSite);
        
        // Only 0 selects the call drawable; any other value, such as 1 or -1, gets the phone
        // drawable.
        if (appOrCall == 0) {
        	holder.iv_app_or_call.setBackgroundResource(R.drawable.call);
        } else {
        	holder.iv_app_or_call.setBackgroundResource(R.drawable.phone);
        } 
		return view;
	}
	
	/**
	 * 返回违约原因
	 * @param reason
	 * @return
	 */
	private String getReasonStr(int reason) {
		String str_reason = "";
		// Codes 1 to 4 map to fixed texts: passenger complaint, system judgement, passenger
		// cancellation, and passenger absent at the pickup point. Any other code, including 0,
		// gives the unknown-reason text.
		switch (reason) {
		case 1:
			str_reason = "乘客投诉司机违约";
			break;
		case 2:
			str_reason = "系统判断司机违约";
			break;
		case 3:
			str_reason = "乘客单方面取消订单违约";
			break;
		case 4:
			str_reason = "乘客不在上车位置，司机未接到乘客违约";
			break;
		default: 
			str_reason = "未知原因";break;
		}
		return str_reason;
	}
	
	/**
	 * 返回违约是否过期
	 * @param flag
	 * @return
	 */
	private String getFlagStr(int flag) {
		String str_flag = "";
		// 0 reads as not expired and 1 as expired; any other value gives an unknown text rather
		// than an empty string.
		switch (flag) {
		case 0: 
			str_flag = "未过期";
			break;
		case 1: 
			str_flag = "已过期";
			break;
		default:
			str_flag = "未知";
			break;
		}
		return str_flag;
	}
	
	/**
	 * 通知更新界面
	 * @param list_break
	 */
	public void notifyDataSetChanged(List<BreakInfo> list_break) {
		// The list reference is swapped before the base notify, so the getCount and getView calls
		// that the redraw triggers read the new records.
		this.list = list_break;
		notifyDataSetChanged();
	}

	/**
	 * Holder内部类
	 * 
	 */
    static final class ViewHolder {
        TextView tv_break_date;
        TextView tv_flag;
        TextView tv_reason;
        TextView tv_start_site;
        TextView tv_end_site;
        ImageView iv_app_or_call;
    }
}
