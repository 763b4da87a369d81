/*
 * Lets the user pick a destination and hands it back to the calling activity as a serialized
 * POIContent_poi under the key "EndPOIContent". onCreate loads every dizhi row into list_poi
 * through initsql. Rows 0 and 1 fill the rl_jia and rl_gongsi panels, and the remaining rows form
 * the history shown in the swipe list. Typing in et_go_address switches list_poi_shown between
 * that history and AMap Inputtips suggestions for MainActivity.currentCityName. The adapter only
 * ever reads list_poi_shown, so each switch is followed by notifyDataSetChanged. Picking a list
 * row stores it in dizhi unless a row with the same title and description already exists, and the
 * swipe delete item removes a row.
 */
package com.zenvotec.passenger.common.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zenvotec.passenger.common.sql.DiZhi_SQL;
import com.zenvotec.passenger.common.sql.POIContent_poi;
import com.zenvotec.passenger.lianyungang.R;

import java.util.ArrayList;
import java.util.List;

public class ToAddressActivity extends Activity implements TextWatcher,
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Result codes given to setResult so the caller can tell whether the place came from rl_jia,
	 * rl_gongsi or the list.
	 */
	private static final int RESULT_JIA_ADDRESS = 1;
	private static final int RESULT_GONGSI_ADDRESS = 2;
	private static final int RESULT_LIST_ADDRESS = 3;
	private RelativeLayout rl_jia;
	private RelativeLayout rl_gongsi;
	private ListView lv_go_address;
	private SwipeMenuListView lv_qu_na_dizhi;
	private TextView tv_jia_name;
	private TextView tv_jia_address;
	private TextView tv_gongsi_name;
	private TextView tv_gongsi_address;
	private EditText et_go_address;
	private Button btn_back;
	private static final int GO_ADDRESS_REQUEST_CODE = 2;
	private static final String TAG = "ToAddressActivity";
	private Adapter adapter;

	/**
	 * Holds every dizhi row in query order; onCreate and onClick read indices 0 and 1 directly, so
	 * the table must hold at least two rows when this screen opens.
	 */
	private List<POIContent_poi> list_poi = new ArrayList<POIContent_poi>();
	private int id;
	private int uid;
	private String type;
	private String title;
	private String decription;
	private double latitude;
	private double longitude;
	/**
	 * Trimmed query text sent to Inputtips.
	 */
	private String newText;
	/**
	 * Outcome of the duplicate scan in onItemClick; it decides whether the picked place is
	 * inserted.
	 */
	private boolean isSame = false;
	/**
	 * Read inside the asynchronous Inputtips callback so that suggestions arriving after the box
	 * was cleared do not replace the history list.
	 */
	private boolean isEditTextEmpty = true;
	private SQLiteDatabase mDB;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the soft keyboard closed when the screen opens, even though it contains an
		// EditText.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  

		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_to_address);

		rl_jia = (RelativeLayout) findViewById(R.id.rl_jia);
		rl_gongsi = (RelativeLayout) findViewById(R.id.gongsi);
		rl_jia.setOnClickListener(this);
		rl_gongsi.setOnClickListener(this);
		lv_go_address = (ListView) findViewById(R.id.lv_go_address);
		lv_qu_na_dizhi = (SwipeMenuListView) findViewById(R.id.lv_go_address2);
		// The adapter must exist before initsql runs, because initsql calls
		// adapter.notifyDataSetChanged for each row and would fail on a null adapter.
		adapter =new Adapter();
		lv_qu_na_dizhi.setAdapter(adapter);
		
		initsql();

		tv_jia_name = (TextView) findViewById(R.id.textView3);
		tv_jia_address = (TextView) findViewById(R.id.textView4);
		tv_gongsi_name = (TextView) findViewById(R.id.tv_);
		tv_gongsi_address = (TextView) findViewById(R.id.tv_gongsi_dizhi);
		// 把私有信息显示出来
		tv_jia_name.setText(list_poi.get(0).getTitle());
		tv_jia_address.setText(list_poi.get(0).getDecription());
		tv_gongsi_name.setText(list_poi.get(1).getTitle());
		tv_gongsi_address.setText(list_poi.get(1).getDecription());

		et_go_address = (EditText) findViewById(R.id.et_go_address);
		et_go_address.addTextChangedListener(this);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		lv_qu_na_dizhi.setOnItemClickListener(this);
		lv_go_address.setOnItemClickListener(this);
		// The creator gives every row of the swipe list one delete item; initonitem then handles
		// taps on it.
		SwipeMenuCreator creator = initCreator();
		lv_qu_na_dizhi.setMenuCreator(creator);
		
		initonitem();
	}
	private void initonitem() {
		lv_qu_na_dizhi.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the single delete item added in initCreator.
				switch (index) {
				case 0:
					// Only the newest row with this title is removed, so a home or company row of the
					// same title stays.
					mDB.delete("dizhi", "id=(SELECT max(id) FROM dizhi WHERE title=?)", new String[] {list_poi_shown.get(position).getTitle()+""});
					// This removes the row from whatever list list_poi_shown refers to at the
					// moment; once the box has been cleared, that list is list_poi_history itself.
					list_poi_shown.remove(position);
					adapter.notifyDataSetChanged();
					break;
				}
				return false;
			}
		});
	}
	private SwipeMenuCreator initCreator() {
		SwipeMenuCreator creator  = new SwipeMenuCreator() {
			
			@Override
			public void create(SwipeMenu menu) {
               SwipeMenuItem deleteItem = new SwipeMenuItem(
                       getApplicationContext());
               deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                       0x3F, 0x25)));
               // Sizes are given in dp and converted, so the button keeps the same physical size
               // on screens of different density.
               deleteItem.setWidth(dp2px(50));
               deleteItem.setHeight(dp2px(50));
               deleteItem.setIcon(R.drawable.ic_delete);
               menu.addMenuItem(deleteItem);
				
			}
		};
		return creator;
	}
	private int dp2px(int dp) {
		// The result is scaled by screen density and truncated; for example, 50 dp at density 3.0
		// gives 150 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	private void initsql() {
		// 初始化数据库
		mDB = new DiZhi_SQL(this, 1).getWritableDatabase();
		// 查询数据库
		Cursor cursor = mDB.query("dizhi", null, null, null, null, null, null);
		// On an empty table moveToFirst returns false and the body never runs; otherwise the loop
		// stops once moveToNext moves past the last row.
		for (boolean end = cursor.moveToFirst(); end; end = cursor.moveToNext()) {
			// The POIContent_poi id comes from the IDa column, while the delete in initonitem
			// matches on the id column.
			int ida = cursor.getInt(cursor.getColumnIndex("IDa"));
			int uid = cursor.getInt(cursor.getColumnIndex("uid"));
			String type = cursor.getString(cursor.getColumnIndex("type"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String decription = cursor.getString(cursor.getColumnIndex("decription"));
			double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
			double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
			list_poi.add(new POIContent_poi(ida,uid,type,title,decription,latitude,longitude));
			adapter.notifyDataSetChanged();
		}
		cursor.close();
		// Rows 0 and 1 are skipped. list_poi_shown backs the adapter, and list_poi_history keeps a
		// second copy of the history for when the search box is emptied.
		for (int i = 2; i < list_poi.size(); i++) {
			// Each entry is built twice, so list_poi_shown and list_poi_history start as separate
			// lists of separate objects.
			list_poi_shown.add(new POIContent_poi(list_poi.get(i).getId(), list_poi.get(i).getUid(), 
					list_poi.get(i).getType(), list_poi.get(i).getTitle(), 
					list_poi.get(i).getDecription(),list_poi.get(i).getLatitude(),list_poi.get(i).getLongitude()));   
			list_poi_history.add(new POIContent_poi(list_poi.get(i).getId(), list_poi.get(i).getUid(), 
					list_poi.get(i).getType(), list_poi.get(i).getTitle(), 
					list_poi.get(i).getDecription(),list_poi.get(i).getLatitude(),list_poi.get(i).getLongitude()));            
		} 
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	/**
	 * The adapter reads only list_poi_shown, so reassigning this field changes what the list
	 * displays.
	 */
	private List<POIContent_poi> list_poi_shown = new ArrayList<POIContent_poi>();
	private List<POIContent_poi> list_poi_history = new ArrayList<POIContent_poi>();

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The emptiness test below uses the untrimmed text, so a box holding only spaces takes the
		// search branch with an empty query.
		newText = s.toString().trim();
		if(s.length() <= 0 ){
			isEditTextEmpty = true;
			// Clearing the box shows the two fixed panels again, next to the history list.
			rl_jia.setVisibility(View.VISIBLE);
			rl_gongsi.setVisibility(View.VISIBLE);
			// After this, list_poi_shown refers to the list_poi_history object itself, not a copy.
			list_poi_shown = list_poi_history;
			adapter.notifyDataSetChanged();
		}else {
			isEditTextEmpty = false;

			// The listener is called later with the results, so the list updates after this method
			// has returned.
			Inputtips inputTips = new Inputtips(this,
					new Inputtips.InputtipsListener() {

						@Override
						public void onGetInputtips(List<Tip> tipList, int rCode) {
							// Only rCode 0 counts as success here; any other code leaves the list
							// unchanged.
							if (rCode == 0 && !isEditTextEmpty) {
									List<POIContent_poi> listSuggest = new ArrayList<POIContent_poi>();

									for (Tip tip : tipList) {
										// Tips without a point have no coordinates to return and
										// are left out.
										if (tip.getPoint() != null) {

										String startPOIname = tip.getName();
										String startPOIaddress = tip
												.getDistrict();
										double startPOIlatitude = tip
												.getPoint().getLatitude();
										double startPOIlongitude = tip
												.getPoint().getLongitude();
										// Suggestions carry a fixed id and uid of 1 and type
										// "type", and these values are stored in dizhi if the user
										// picks one.
										POIContent_poi poiContent_poi = new POIContent_poi(1,1,"type",startPOIname, startPOIaddress,
												startPOIlatitude,startPOIlongitude);
										listSuggest.add(poiContent_poi);
										  } 
									}
								// The fixed panels stay hidden while suggestions are shown.
								rl_jia.setVisibility(View.GONE);
								rl_gongsi.setVisibility(View.GONE);
								// Each response replaces the previous suggestions instead of
								// adding to them.
								list_poi_shown = listSuggest;
								adapter.notifyDataSetChanged();
									
							}
						}
					});
			try {
				// The query is limited to the city name held in MainActivity.currentCityName.
				inputTips.requestInputtips(newText,
						MainActivity .currentCityName);
			} catch (AMapException e) {
				// On failure the error is only printed, and the list keeps its current contents.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.rl_jia:
			Intent intent_jia = new Intent();
			Bundle mBundle_jia = new Bundle();
			// rl_jia always returns row 0 of list_poi, whatever the search box shows.
			mBundle_jia.putSerializable("EndPOIContent", list_poi.get(0));
			intent_jia.putExtras(mBundle_jia);
			setResult(RESULT_JIA_ADDRESS, intent_jia);
			finish();
			break;
		case R.id.gongsi:
			Intent intent_gongsi = new Intent();
			Bundle mBundle_gongsi = new Bundle();
			// rl_gongsi always returns row 1 of list_poi.
			mBundle_gongsi.putSerializable("EndPOIContent", list_poi.get(1));
			intent_gongsi.putExtras(mBundle_gongsi);
			setResult(RESULT_GONGSI_ADDRESS, intent_gongsi);
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		// The result is set before the database work; finish at the end delivers it to the caller.
		mBundle.putSerializable("EndPOIContent", list_poi_shown.get(position));
		intent.putExtras(mBundle);
		setResult(RESULT_LIST_ADDRESS, intent);

		// The duplicate scan covers every row, including rows 0 and 1.
		String query = "SELECT * FROM dizhi";
		//查询询数据库
		Cursor cursor = mDB.rawQuery(query, null);
		boolean end = cursor.moveToFirst();
		while (end) {
			
			String cursorTitle = cursor.getString(cursor.getColumnIndex("title"));
			String cursorDecription = cursor.getString(cursor.getColumnIndex("decription"));

			// A match needs both title and description to be equal; for example, the same title
			// with a different description counts as new and is inserted.
			if (list_poi_shown.get(position).getTitle().equals(cursorTitle) && list_poi_shown.get(position).getDecription().equals(cursorDecription)) {
				isSame = true;
				// The scan stops at the first match, with isSame left true.
				end = false;
			}else{
				// If the table is empty the loop never runs, and isSame keeps its earlier value,
				// which is false on first use.
				isSame = false;
				end = cursor.moveToNext();
			}
		}
		cursor.close();
		if(!isSame){
			//加入数据库
			ContentValues values = new ContentValues();
			// The item's id is stored in IDa; for a suggestion that value is 1.
			values.put("IDa", list_poi_shown.get(position).getId());
			values.put("uid", list_poi_shown.get(position).getUid());
			values.put("type", list_poi_shown.get(position).getType());
			values.put("title", list_poi_shown.get(position).getTitle());
			values.put("decription",list_poi_shown.get(position).getDecription());
			values.put("latitude", list_poi_shown.get(position).getLatitude());
			values.put("longitude", list_poi_shown.get(position).getLongitude());
			//添加数据条目
			mDB.insert("dizhi", null, values);}
		finish();
	}

	/**
	 * getItem and getItemId are not used here. Clicks index list_poi_shown directly by position.
	 */
	class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The count follows whichever list list_poi_shown currently refers to, so it changes
			// with the search state.
			return list_poi_shown.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row already holds its ViewHolder in its tag, so the seven findViewById
			// lookups happen only once for each inflated row.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.poi_info_item, null);
				viewHolder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder.tv_decription = (TextView) convertView
						.findViewById(R.id.tv_decription);
				viewHolder.tv_lon = (TextView) convertView
						.findViewById(R.id.tv_lon);
				viewHolder.tv_lat = (TextView) convertView
						.findViewById(R.id.tv_lat);
				viewHolder.tv_userID = (TextView) convertView
						.findViewById(R.id.tv_userID);
				viewHolder.tv_ID = (TextView) convertView
						.findViewById(R.id.tv_ID);
				viewHolder.tv_type = (TextView) convertView
						.findViewById(R.id.tv_type);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			POIContent_poi poiContent_poi = list_poi_shown.get(position);
			int id= poiContent_poi.getId();
			int uid =poiContent_poi.getUid();
			String type =poiContent_poi.getType();
			String title = poiContent_poi.getTitle();
			String decription = poiContent_poi.getDecription();
			double longitude = poiContent_poi.getLongitude();
			double latitude = poiContent_poi.getLatitude();
			
	
			viewHolder.tv_title.setText(title);
			viewHolder.tv_decription.setText(decription);
			// Numbers are turned into text by string concatenation, since setText with an int
			// would be read as a resource id.
			viewHolder.tv_ID.setText(id + "");
			viewHolder.tv_lat.setText(latitude + "");
			viewHolder.tv_lon.setText(longitude + "");
			viewHolder.tv_userID.setText(uid + "");
			viewHolder.tv_type.setText(type);

			return convertView;
		}
	}

	/**
	 * Caches the TextViews of one inflated poi_info_item row.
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
