/*
 * Lets the user pick a starting address from three sources: the home and company rows, a history
 * list, and live AMap input tips for the city in MainActivity.currentCityName. On start, initsql
 * reads every row of the dizhi table into currentPOIList. It treats rows 0 and 1 as home and
 * company and copies the remaining rows into shownPOIList and historyPOIList. Typing swaps
 * shownPOIList for a suggestion list, and clearing the box swaps it back; the one adapter and both
 * click handlers always read shownPOIList. A pick is returned under "StartPOIContent" with a
 * result code that tells its source, and a list pick is also stored in dizhi unless a row with the
 * same title and description already exists.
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
import android.util.Log;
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

/**
 * The activity is its own text watcher, list click listener and button click listener, so each
 * callback branches on the view or state it is given.
 */
public class FormAddressActivity extends Activity implements TextWatcher ,AdapterView.OnItemClickListener,View.OnClickListener
{
	private static final int FROM_ADDRESS_REQUEST_CODE = 1;
	/**
	 * Result codes passed to setResult so the three pick sources stay distinct: 1 for home, 2 for
	 * company, 3 for any list row.
	 */
	private static final int RESULT_JIA_ADDRESS = 1;
	private static final int RESULT_GONGSI_ADDRESS = 2;
	private static final int RESULT_LIST_ADDRESS = 3;
	private static final String TAG = "FormAddressActivity";
	private TextView tv_jia_name;
	private TextView tv_jia_address;
	private TextView tv_gongsi_name;
	private TextView tv_gongsi_address;
	/**
	 * Every row of dizhi in query order. Index 0 is used as home and index 1 as company everywhere
	 * in this class.
	 */
	private List<POIContent_poi> currentPOIList = new ArrayList<POIContent_poi>();
	/**
	 * Both lists render this list, and both click handlers index it by position, so it must match
	 * what is on screen. It is reassigned rather than edited when switching between history and
	 * suggestions.
	 */
	private List<POIContent_poi> shownPOIList = new ArrayList<POIContent_poi>();
	private List<POIContent_poi> historyPOIList = new ArrayList<POIContent_poi>();
	
	private ListView lv_from_address;
	private EditText et_from_address;
	private Adapter adapter;
	private double longitude;
	private double latitude;

	private Button btn_back;
	private RelativeLayout rl_jia;
	private RelativeLayout rl_gongsi;
	private String newText;
	private String decription;
	private String title;

	private int uid;//数据库添加的数据
	private int id;
	private String type;
	
	private SQLiteDatabase mDB;
	
	private SwipeMenuListView lv_dizhi_from;

	private boolean isSame = false;
	
	/**
	 * Set on every text change and checked in the tips callback, so a reply that arrives after the
	 * box was cleared does not overwrite the restored history.
	 */
	private boolean isEditTextEmpty = true;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// requestWindowFeature must run before setContentView, or Android throws an exception.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_form_address);
		
		//初始化控件
		tv_jia_name = (TextView) findViewById(R.id.textView3);
		tv_jia_address = (TextView) findViewById(R.id.textView4);
		tv_gongsi_name = (TextView) findViewById(R.id.tv_);
		tv_gongsi_address = (TextView) findViewById(R.id.tv_gongsi_dizhi);
		lv_from_address = (ListView) findViewById(R.id.lv_from_address);
		
		lv_dizhi_from = (SwipeMenuListView) findViewById(R.id.lv_dizhi_from);
		
		// One adapter serves both list views and always reads shownPOIList, so replacing that
		// list changes what both show.
		adapter = new Adapter();

		lv_from_address.setAdapter(adapter);
		lv_from_address.setOnItemClickListener(this);
		lv_dizhi_from.setAdapter(adapter);
		lv_dizhi_from.setOnItemClickListener(this);
		
		//查询数据库存储的地址
		initsql();
		
		//显示家和公司的地址
		tv_jia_name.setText(currentPOIList.get(0).getTitle());
		tv_jia_address.setText(currentPOIList.get(0).getDecription());
		tv_gongsi_name.setText(currentPOIList.get(1).getTitle());
		tv_gongsi_address.setText(currentPOIList.get(1).getDecription());
		
		
		et_from_address = (EditText) findViewById(R.id.et_from_address);
		et_from_address.addTextChangedListener(this);
		
		//设置返回
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		rl_jia = (RelativeLayout) findViewById(R.id.rl_jia);
		rl_jia.setOnClickListener(this);
		
		rl_gongsi = (RelativeLayout) findViewById(R.id.gongsi);
		rl_gongsi.setOnClickListener(this);
		
		
		initonitem();
		SwipeMenuCreator creator = initCreator();
		lv_dizhi_from.setMenuCreator(creator);
		
	}

	/**
	 * 删除地址
	 */
	private void initonitem() {
		// Only the menu item at index 0 exists, which is the delete item from initCreator.
		lv_dizhi_from.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					//delete---执行删除操作
					mDB.delete("dizhi", "id=(SELECT max(id) FROM dizhi WHERE title=?)", new String[]{""+shownPOIList.get(position).getTitle()});
					shownPOIList.remove(position);
					adapter.notifyDataSetChanged();
					break;
				}
				return false;
			}
		});
	}
	
	/**
	 * 设置侧滑的删除按钮
	 * 
	 * @return
	 */
	private SwipeMenuCreator initCreator() {
		
		// Each row gets one delete item of 50 by 50 dp. Its index 0 is what onMenuItemClick
		// checks.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
			
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(50));
				// set item height
				deleteItem.setHeight(dp2px(50));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		return creator;
	}
	
	/**
	 * 侧滑删除的dp与像素之间的转换
	 * @param dp
	 * @return
	 */
	private int dp2px(int dp) {
		// The value is scaled by the screen density and then truncated. For example, 50 dp at
		// density 2.0 gives 100 px, and 50 dp at 1.5 gives 75 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}
	
	private void initsql() 
	{
		// The query has no selection or ordering, so every row of dizhi is read.
		mDB = new DiZhi_SQL(this, 1).getWritableDatabase();
		Cursor mCursor = mDB.query("dizhi", null, null, null, null, null, null);//游标
		boolean hasNext = mCursor.moveToFirst();//判断游标是否还有下一个 true是 false否
		
		// 读取每一行的数据
		while (hasNext)
		{
				// Columns are read by name. The IDa column becomes the id of each POIContent_poi.
				int ida = mCursor.getInt(mCursor.getColumnIndex("IDa"));
				int uid = mCursor.getInt(mCursor.getColumnIndex("uid"));
				String type = mCursor.getString(mCursor.getColumnIndex("type"));
				String title = mCursor.getString(mCursor.getColumnIndex("title"));
				String decription = mCursor.getString(mCursor.getColumnIndex("decription"));
				double latitude = mCursor.getDouble(mCursor.getColumnIndex("latitude"));
				double longitude = mCursor.getDouble(mCursor.getColumnIndex("longitude"));
				currentPOIList.add(new POIContent_poi(ida, uid, type, title, decription, latitude, longitude));

				adapter.notifyDataSetChanged();
				hasNext = mCursor.moveToNext();
		}
		mCursor.close();
		
		// Starting at 2 leaves home and company out of the history list. historyPOIList is a
		// separate copy kept so the history can be restored when the search box is cleared.
		for (int i = 2; i < currentPOIList.size(); i++) {
			shownPOIList.add(new POIContent_poi(currentPOIList.get(i).getId(), currentPOIList.get(i).getUid(), 
					currentPOIList.get(i).getType(), currentPOIList.get(i).getTitle(), 
					currentPOIList.get(i).getDecription(),currentPOIList.get(i).getLatitude(), currentPOIList.get(i).getLongitude()));
			historyPOIList.add(new POIContent_poi(currentPOIList.get(i).getId(), currentPOIList.get(i).getUid(), 
				currentPOIList.get(i).getType(), currentPOIList.get(i).getTitle(), 
				currentPOIList.get(i).getDecription(),currentPOIList.get(i).getLatitude(), currentPOIList.get(i).getLongitude()));
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		//当文本改变时执行
		//搜索
		
		newText = s.toString().trim();

		// This checks the untrimmed length, so a box holding only spaces takes the search branch
		// with an empty trimmed query.
		if (s.length()<=0) 
		{
			isEditTextEmpty = true;
			// Brings back the home and company rows hidden while results were shown.
			rl_jia.setVisibility(View.VISIBLE);
			rl_gongsi.setVisibility(View.VISIBLE);
			// This swaps the list reference back to the saved history; later searches assign a new
			// list and leave historyPOIList untouched.
			shownPOIList = historyPOIList;
			adapter.notifyDataSetChanged();
		}else {
			isEditTextEmpty = false;
			
		// The callback runs after the request completes. Tips without a point are skipped because
		// they carry no coordinates. Each kept tip becomes an entry with id 1, uid 1 and type
		// "type", with its district as the description.
		Inputtips inputTips = new Inputtips(this, new Inputtips.InputtipsListener() {
			
			@Override
			public void onGetInputtips(List<Tip> tipList, int rCodeInt) {
				if (rCodeInt == 0 && !isEditTextEmpty) {// 正确返回
					List<POIContent_poi> listSuggest = new ArrayList<POIContent_poi>();
					for (Tip tip : tipList)
					{
						if (tip.getPoint() != null) {//判断有没有经纬度
							String  startPOIname= tip.getName();//名字
							String  startPOIaddress= tip.getDistrict();//地址
							double startPOIlatitude = tip.getPoint().getLatitude();
							double startPOIlongitude = tip.getPoint().getLongitude();
							POIContent_poi pContent_poi = new POIContent_poi(1, 1, "type", startPOIname, startPOIaddress, startPOIlatitude,startPOIlongitude);
							listSuggest .add(pContent_poi);
						}
						
					}
					
					// Home and company are hidden while suggestions are shown, so the list holds
					// only search results.
					rl_jia.setVisibility(View.GONE);
					rl_gongsi.setVisibility(View.GONE);
					shownPOIList = listSuggest ;
					adapter.notifyDataSetChanged();
				}
			}

		
		});
		try {
			// The query is scoped to MainActivity.currentCityName. If an AMapException is thrown,
			// it is only printed and the list is left as it was.
			inputTips.requestInputtips(newText,
					MainActivity.currentCityName);
		} catch (AMapException e) {
			e.printStackTrace();
		}
		}

	
		
		
		
		

	}

	@Override
	public void afterTextChanged(Editable s) {
		
		
	
	}
	
	/**
	 * Caches the row's views in the row's tag, so a recycled row skips its findViewById calls.
	 */
	static final class ViewHolder
	{
		TextView tv_title;
		TextView tv_decription;
		TextView tv_lon;
		TextView tv_lat;
		TextView tv_ID;
		TextView tv_userID;
		TextView tv_type;
	}
	
	class Adapter extends BaseAdapter{
		ViewHolder holder;
		POIContent_poi poiContent;
		@Override
		public int getCount() {
			// Both list views size themselves from shownPOIList; getItem and getItemId are not
			// used, since clicks index that list directly.
			return shownPOIList.size();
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
			// A new row is inflated only when the list has no recycled view to reuse. Otherwise
			// the cached holder is taken from the view's tag.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.poi_info_item, null);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_decription = (TextView) convertView.findViewById(R.id.tv_decription);
				holder.tv_lon = (TextView) convertView.findViewById(R.id.tv_lon);
				holder.tv_lat = (TextView) convertView.findViewById(R.id.tv_lat);
				holder.tv_userID = (TextView) convertView.findViewById(R.id.tv_userID);
				holder.tv_ID = (TextView) convertView.findViewById(R.id.tv_ID);
				holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			
			//设置item内容
			 poiContent = shownPOIList.get(position);
			 Log.e("position", ""+position);	
			int id = poiContent.getId();//编号
			int uid = poiContent.getUid();//用户id
			String type = poiContent.getType();//类型
			String title = poiContent.getTitle();//标题
			String decription = poiContent.getDecription();//简洁描述
			double longitude = poiContent.getLongitude();//经纬度
			double latitude = poiContent.getLatitude();
			holder.tv_title.setText(title);
			holder.tv_decription.setText(decription);
			// Numbers are turned into text by string concatenation. For example, latitude 34.6 is
			// shown as "34.6".
			holder.tv_ID.setText(id+"");
			holder.tv_lat.setText(latitude+"");
			holder.tv_lon.setText(longitude+"");
			holder.tv_userID.setText(uid+"");
			holder.tv_type.setText(type);
			return convertView;
		}
		
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
		
		// The result is set before the duplicate check, so the caller receives the pick however
		// the database step ends. finish at the end closes the screen.
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("StartPOIContent", shownPOIList.get(position));// 返回所选地址
	    intent.putExtras(mBundle);
		//select item
		setResult(RESULT_LIST_ADDRESS, intent);
		
		//遍历判断重复
		String sql = "SELECT * FROM dizhi";
		Cursor c = mDB.rawQuery(sql, null);
		boolean hasNext = c.moveToFirst();
		
		while (hasNext) 
		{
				/**
				 * 通过带入游标的列索引获得列内容，获取的是INTEGER字段用getInt，获取的是TEXT是getString
				 */

				String title = c.getString(c.getColumnIndex("title"));// 标题
				String decription = c.getString(c.getColumnIndex("decription"));// 简洁描述
				if (shownPOIList.get(position).getTitle().equals(title)
						&& shownPOIList.get(position).getDecription().equals(decription)) 
				{
					isSame = true;
					break;
				}else {
					isSame = false;
					hasNext = c.moveToNext();//游标往下走
				}
		}
		c.close();
		
		// A new pick is appended to dizhi, so it appears in the history list the next time this
		// screen opens.
		if (!isSame) 
		{

			//设置最近的地址并且更新数据库
			ContentValues values = new ContentValues();
			values.put("IDa", shownPOIList.get(position).getId());//编号
			values.put("uid", shownPOIList.get(position).getUid());//用户id
			values.put("type", shownPOIList.get(position).getType());//类型
			values.put("title", shownPOIList.get(position).getTitle());//标题
			values.put("decription", shownPOIList.get(position).getDecription());//描述
			values.put("latitude", shownPOIList.get(position).getLatitude());//纬度
			values.put("longitude", shownPOIList.get(position).getLongitude());//经度
			mDB.insert("dizhi", null, values);
		}
		finish();
	}

	@Override
	public void onClick(View v) 
	{
		
		
		// Home returns currentPOIList entry 0 with code 1, and company returns entry 1 with code
		// 2. The back button finishes without setting a result.
		switch (v.getId()) 
		{
		
		case R.id.btn_back:
			finish();
			break;
			
		case R.id.rl_jia:
			
			Intent intent_jia = new Intent();
			Bundle mBundle_jia = new Bundle();
			mBundle_jia.putSerializable("StartPOIContent", currentPOIList.get(0));// 返回家的地址
			intent_jia.putExtras(mBundle_jia);
			setResult(RESULT_JIA_ADDRESS, intent_jia);
			finish();
			break;

		case R.id.gongsi:
			
			Intent intent_gongsi = new Intent();
			Bundle mBundle_gongsi = new Bundle();
			mBundle_gongsi.putSerializable("StartPOIContent", currentPOIList.get(1));// 返回公司的地址
			intent_gongsi.putExtras(mBundle_gongsi);
			setResult(RESULT_GONGSI_ADDRESS, intent_gongsi);
			finish();
			break;
		}
		
	}
}
