/*
 * Binds a list of OrderInfo records to list rows and recycles row views through a ViewHolder kept
 * in each view's tag. For each row, getView fills the date, type label, state text, sites, fare
 * and icon. The state text comes from getStateStr, which needs both the state code and the fare,
 * because code 17 reads differently with and without a fare. notifyDataSetChanged(List) swaps the
 * held list reference before redrawing.
 */
package com.zenvotec.passenger.common.list;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotec.passenger.lianyungang.R;

import java.util.List;

public class OrderInfoAdapter extends BaseAdapter{
	
	private static final String TAG = "OrderAdapter";
	private List<OrderInfo> list = null;
	private SQLiteDatabase mDB;
	private Context mContext;
	
	/**
	 * Takes the caller's list by reference. It must be non-null, because getCount and getView call
	 * it directly.
	 */
	public OrderInfoAdapter(Context context, List<OrderInfo> list) {
		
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

		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// Runs on every row bind, before the holder is set up, and logs the list size and that
		// row's start site.
		Log.i("list",list.size()+"&&"+list.get(position).getStartSite());
		ViewHolder holder;
        // Only a fresh row inflates the layout and looks up its views. A recycled row reuses the
        // holder from its tag.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.order_info_item, null);
            holder.tv_order_date = (TextView) view.findViewById(R.id.tv_order_date);
            holder.tv_order_state = (TextView) view.findViewById(R.id.tv_order_state);
            holder.tv_start_site = (TextView)view.findViewById(R.id.tv_start_site);
            holder.tv_end_site = (TextView)view.findViewById(R.id.tv_end_site);
            holder.tv_split = (TextView)view.findViewById(R.id.tv_split);
            holder.tv_money = (TextView)view.findViewById(R.id.tv_money);
            holder.tv_callType =  (TextView)view.findViewById(R.id.tv_callType);
            holder.btn_shanchu = (Button)view.findViewById(R.id.btn_shanchu);
            holder.iv_app_or_call = (ImageView)view.findViewById(R.id.iv_app_or_call);
            view.setTag(holder);
        } else {
        	
        	holder = (ViewHolder) view.getTag();
        }
        
        OrderInfo orderInfo = list.get(position);
        String ct = orderInfo.getCt();
        int state = orderInfo.getState();
        String startSite = orderInfo.getStartSite();
        String endSite = orderInfo.getEndSite();
        double amount = orderInfo.getAmount();
        int appOrCall = orderInfo.getAppOrCall();
        String str_state = getStateStr(state,amount);
        // Only a positive fare is shown, with the currency text appended; 25.0, for example,
        // becomes "25.0元" through double-to-string concatenation. Zero or a negative fare clears
        // the text, so a recycled row drops the old fare.
        if(amount > 0)
        {
        	holder.tv_money.setText(amount+"元");
        }else
        {
        	holder.tv_money.setText("");
        }
        
        int callType = orderInfo.getCallType();
        // 0 and 1 set the label and date; any other value, such as the default -1, shows no label
        // and the order time, so a recycled row keeps nothing of the last order.
        if(callType == 0 )
        {
        	holder.tv_callType.setText("即时");
        	holder.tv_order_date.setText(ct);
        }else if (callType == 1)
        {
        	 holder.tv_callType.setText("预约");
        	 // A reservation shows its reserve string in the date field in place of ct.
        	 String reserve = orderInfo.getReserve();
        	 holder.tv_order_date.setText(reserve);
        	
        }else
        {
        	holder.tv_callType.setText("");
        	holder.tv_order_date.setText(ct);
        }
        
        holder.tv_order_state.setText(str_state);
        holder.tv_start_site.setText(startSite);
        holder.tv_end_site.setText(endSite);
        
        // Only 0 selects the call drawable; any other value gets the phone drawable.
        if (appOrCall == 0) {
        	holder.iv_app_or_call.setBackgroundResource(R.drawable.call);
        } else {
        	holder.iv_app_or_call.setBackgroundResource(R.drawable.phone);
        } 
        
		return view;
	}

	/**
	 * 返回订单状态文字
	 * @param state
	 * @return
	 */
	private String getStateStr(int state, double amount) {
		
		String str_state = "";
		// Several codes share a text. 33 through 36 all read as driver cancelled, and 16 reads the
		// same as 17 without a fare. Any code not listed, such as 4 or 42, gives the
		// abnormal-state text.
		switch (state) {
		case 0: 
			str_state = "等待司机接单";
			break;
		case 1: 
			str_state = "等待司机抢单";
			break;
		case 2: 
			str_state = "司机应召中";
			break;
		case 3: 
			str_state = "等待司机执行";
			break;
		case 16: 
			str_state = "您已上车";
			break;
		case 17: 
			// For example, state 17 with amount 18.5 reads as completed, while amount 0 keeps it
			// as boarded; this matches the fare column, which stays blank for 0.
			if(amount > 0)
				str_state = "已完成";
			else
				str_state = "您已上车";
			break;
		case 32: 
			str_state = "未找到空车";
			break;
		case 33: 
		case 34: 
		case 35: 
		case 36: 
			str_state = "司机取消订单";
			break;
		case 37: 
			str_state = "乘客投诉司机违约";
			break;
		case 38: 
			str_state = "司机违约";
			break;
		case 39: 
			str_state = "乘客取消订单";
			break;
		case 40: 
			str_state = "没有司机抢单";
			break;
		case 41: 
			str_state = "超过订单时效";
			break;
		default:
			str_state = "状态异常";
			break;
		}
		return str_state;
	}
	
	public void notifyDataSetChanged(List<OrderInfo> list_order) {
		// The list is swapped before the base notify, so the redraw reads the new records.
		this.list = list_order;
		notifyDataSetChanged();
	}

	/**
	 * Holder内部类
	 * 
	 */
    static final class ViewHolder {
        CheckBox ck_shanchu;
        TextView tv_order_date;
        TextView tv_order_state;
        TextView tv_start_site;
        TextView tv_end_site;
        TextView tv_split;
        TextView tv_money;
        TextView tv_callType;
        Button btn_shanchu;
        ImageView iv_app_or_call;
    }
}
