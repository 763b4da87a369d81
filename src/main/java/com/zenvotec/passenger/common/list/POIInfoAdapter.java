/*
 * Shows a list of POIContent_poi records as rows, each giving title, description, id, user id,
 * type and two coordinates as text. getView recycles rows through a ViewHolder stored in the
 * view's tag and sets every field on each bind. notifyDataSetChanged(List) swaps the held list
 * reference and then asks the view to redraw.
 */
package com.zenvotec.passenger.common.list;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvotec.passenger.common.sql.POIContent_poi;
import com.zenvotec.passenger.lianyungang.R;

import java.util.List;

/***
 * POI信息适配器
 */
public class POIInfoAdapter extends BaseAdapter {

	private static final String TAG = "POIInfoAdapter";
	private List<POIContent_poi> list_poi = null;
	private Context mContext;

	/**
	 * Keeps the caller's list by reference; it must be non-null, because getCount and getView call
	 * it directly.
	 */
	public POIInfoAdapter(Context context, List<POIContent_poi> list) {
		this.mContext = context;
		this.list_poi = list;
	}

	@Override
	public int getCount() {
		// Logs the size at error level each time the list view asks for the count.
		Log.e("getCount+list.size()", list_poi.size() + "");
		return list_poi.size();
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

		ViewHolder holder;
		// Only a fresh row inflates the layout and looks up its seven text views. A recycled row
		// reuses the holder from its tag.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.poi_info_item, null);
			holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
			holder.tv_decription = (TextView) view
					.findViewById(R.id.tv_decription);
			holder.tv_lon = (TextView) view.findViewById(R.id.tv_lon);
			holder.tv_lat = (TextView) view.findViewById(R.id.tv_lat);
			holder.tv_userID = (TextView) view.findViewById(R.id.tv_userID);
			holder.tv_ID = (TextView) view.findViewById(R.id.tv_ID);
			holder.tv_type = (TextView) view.findViewById(R.id.tv_type);
			view.setTag(holder);
		} else {

			holder = (ViewHolder) view.getTag();
		}

		POIContent_poi poicontent = list_poi.get(position);
		int id = poicontent.getId();
		int uid = poicontent.getUid();
		String type = poicontent.getType();
		String title = poicontent.getTitle();
		String decription = poicontent.getDecription();
		double longitude = poicontent.getLongitude();
		double latitude = poicontent.getLatitude();

		holder.tv_title.setText(title);
		holder.tv_decription.setText(decription);
		// Concatenating an empty string turns each number into text, so an id of 7 shows as "7"
		// and a latitude of 24.5 as "24.5". Passing an int straight to setText would be taken as a
		// string resource id instead.
		holder.tv_ID.setText(id + "");
		holder.tv_lat.setText(latitude + "");
		holder.tv_lon.setText(longitude + "");
		holder.tv_userID.setText(uid + "");
		holder.tv_type.setText(type);

		return view;
	}

	public void notifyDataSetChanged(List<POIContent_poi> list) {
		// The list is swapped before the base notify, so the redraw reads the new records.
		this.list_poi = list;
		notifyDataSetChanged();
	}

	/**
	 * Holder内部类
	 * 
	 */
	static final class ViewHolder {
		TextView tv_title;
		TextView tv_decription;
		TextView tv_lon;
		TextView tv_lat;
		TextView tv_userID;
		TextView tv_ID;
		TextView tv_type;
	}
}
