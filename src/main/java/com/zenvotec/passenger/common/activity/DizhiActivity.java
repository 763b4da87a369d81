/*
 * Shows the user's saved addresses: a home entry, a company entry and a swipe-to-delete list of
 * further places, all kept in the local "dizhi" SQLite table and mirrored in list_poi. onCreate
 * loads the table into list_poi and fills the home and company labels from its first two entries.
 * It then starts a background thread that posts the user id to the server, and the reply comes
 * back through mHandler, which rewrites the matching table rows and rereads the whole table into
 * list_poi. Tapping home, company or the add icon opens ToAddressActivity, and onActivityResult
 * applies the chosen place to the preferences, the table or list_poi depending on the request
 * code. The adapter skips the first two list_poi entries, so list position p maps to list_poi
 * index p + 2, a rule the delete menu follows too.
 */
package com.zenvotec.passenger.common.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.zenvotec.passenger.common.sql.DiZhi_SQL;
import com.zenvotec.passenger.common.sql.POIContent_poi;
import com.zenvotec.passenger.common.util.HttpRequester;
import com.zenvotec.passenger.lianyungang.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DizhiActivity extends Activity implements OnClickListener,
		OnItemClickListener {
	/**
	 * Writable handle opened in initSQL and shared by the reply handler, the delete menu and
	 * onActivityResult, all of which run on the main thread.
	 */
	private SQLiteDatabase mDB;
	private Thread mThread;
	private SwipeMenuListView lv_dizhi;
	private TextView tv_name, tv_address, tv_gongsiName, tv_gongsiAddress;
	private TextView tv_result;
	private ImageView img_back, img_tianjia;
	/**
	 * Last place returned by ToAddressActivity, overwritten by each result that carries data.
	 */
	private POIContent_poi endPOI;
	
	private RelativeLayout rl_jia,rl_gongsi;
	
	/**
	 * The "test" preferences hold the home labels under tv_name and tv_address and the company
	 * labels under tv_name22 and tv_address22.
	 */
	private SharedPreferences mySharedPreferences;
	private SharedPreferences.Editor editor;

	/**
	 * All three requests open the same picker activity, so only this code tells onActivityResult
	 * which slot the returned place fills.
	 */
	private static final int REQUEST_TIANJIA_ADDRESS = 1;// 添加
	private static final int REQUEST_JIA_ADDRESS = 2;// 家
	private static final int REQUEST_GONGSI_ADDRESS = 3;// 公司
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;

	/**
	 * Read from the "setting" preferences under "UID", -1 when that key is absent, and sent as the
	 * only field of the server request.
	 */
	private long uid;

	/**
	 * Index 0 is taken as home, index 1 as company, and every later entry is a row of the swipe
	 * list.
	 */
	private List<POIContent_poi> list_poi = new ArrayList<POIContent_poi>();
	private List<POIContent_poi> list_poi4 = new ArrayList<POIContent_poi>();
	private TextView tv_gongsi_lon, tv_gongsi_lat,tv_jia_lon,tv_jia_lat;// 地址'家，公司'的经纬度

	private Adapter adapter;

	/**
	 * Built in a field initializer, so it binds to the main thread's looper and handleMessage may
	 * touch views; each branch is chosen by msg.what and parses msg.obj as the raw reply string.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Reply from threadStart: null clears the result text, an empty string shows a
			// cannot-reach-server message, and anything else must be JSON with an integer "rc".
			if (msg.what == 898) {
				String ret = (String) msg.obj;
				if (ret == null) {
					tv_result.setText("");
					tv_result.setVisibility(View.VISIBLE);
				} else if (ret.equals("")) {
					tv_result.setText("找不到服务器");
					tv_result.setVisibility(View.VISIBLE);
				} else {
					try {
						JSONObject json = new JSONObject(ret);
						int rc = json.getInt("rc");
						if (rc == 0) {
							JSONArray dizhi_List = json.getJSONArray("list");
							// Each item from the server is written to the table once.
							if(dizhi_List.length() != 0 ){
								for (int i = 0; i < dizhi_List.length(); i++) {
									JSONObject poi_json = dizhi_List
											.getJSONObject(i);
									int ida = poi_json.getInt("IDa");
									int uid = poi_json.getInt("uid");
									String type = poi_json.getString("type");
									String title = poi_json.getString("title");
									String decription = poi_json
											.getString("decription");
									double latitude = poi_json
											.getDouble("latitude");
									double longitude = poi_json
											.getDouble("longitude");
									
									ContentValues values = new ContentValues();
									values.put("IDa", ida);
									values.put("uid", uid);
									values.put("type", type);
									values.put("title", title);
									values.put("decription", decription);
									values.put("latitude", latitude);
									values.put("longitude", longitude);

									// Deleting by IDa and title before inserting makes a repeated
									// fetch replace a row instead of adding a copy; fetching IDa 5
									// titled "Station" twice leaves one such row.
									mDB.delete("dizhi", "IDa=? and title=?", new String[] { ida + "", title });
									mDB.insert("dizhi", null, values);

									adapter.notifyDataSetChanged();
								}
							}
							
							// list_poi is then read again from the table, which now holds the
							// server's rows too.
							list_poi.clear();
							Cursor cursor = mDB.query("dizhi",
									null, null, null, null, null, null);
							for (boolean isMore = cursor.moveToFirst(); isMore; isMore = cursor
									.moveToNext()) {
								POIContent_poi poi_info = new POIContent_poi();
								int id = cursor.getInt(cursor
										.getColumnIndex("IDa"));
								int uid = cursor.getInt(cursor
										.getColumnIndex("uid"));
								String type = cursor.getString(cursor
										.getColumnIndex("type"));
								String title = cursor.getString(cursor
										.getColumnIndex("title"));
								String decription = cursor.getString(cursor
										.getColumnIndex("decription"));

								double latitude = cursor.getDouble(cursor
										.getColumnIndex("latitude"));
								double longitude = cursor.getDouble(cursor
										.getColumnIndex("longitude"));

								poi_info.setId(id);
								poi_info.setUid(uid);
								poi_info.setType(type);
								poi_info.setTitle(title);
								poi_info.setDecription(decription);
								poi_info.setLatitude(latitude);
								poi_info.setLongitude(longitude);

								list_poi.add(poi_info);
								
								adapter.notifyDataSetChanged();

							}
							cursor.close();
						} else {

							// A non-zero rc shows the server's errMsg text in tv_result.
							String errMsg = json.getString("errMsg");
							tv_result.setText(errMsg);
							tv_result.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(DizhiActivity.this, "JSON解析错误",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else if (msg.what == 899) {
				tv_result.setText("");
				tv_result.setVisibility(View.VISIBLE);
			} else if (msg.what == 698) {// 常用地址 获取常用地址msg
				String ret = (String) msg.obj;
				// Null and cannot-reach-server replies are ignored here without any message.
				if (ret == null || ret.equals("找不到服务器")) {

				} else {
					try {
						JSONObject json = new JSONObject(ret);
						int rc = json.getInt("rc");
						
						if (rc == 0) {
							// These entries are read from "dizhi_List" and appended to list_poi
							// without clearing it and without touching the table, so they stay
							// visible only until list_poi is rebuilt.
							JSONArray dizhi_List = json.getJSONArray("dizhi_List");
							
							for (int i = 0; i < dizhi_List.length(); i++) {
								POIContent_poi poi_info = new POIContent_poi();
								JSONObject poi_json = dizhi_List
										.getJSONObject(i);
								int ida = poi_json.getInt("IDa");
								int uid = poi_json.getInt("uid");
								String type = poi_json.getString("type");
								String title = poi_json.getString("title");
								String decription = poi_json
										.getString("decription");
								double latitude = poi_json
										.getDouble("latitude");
								double longitude = poi_json
										.getDouble("longitude");

								poi_info.setId(ida);
								poi_info.setUid(uid);
								poi_info.setType(type);
								poi_info.setTitle(title);
								poi_info.setDecription(decription);
								poi_info.setLatitude(latitude);
								poi_info.setLongitude(longitude);

								list_poi.add(poi_info);

								adapter.notifyDataSetChanged();
							}
						} else {

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (msg.what == 699) {
				
			} else if (msg.what == 345111) {
				// An rc of 0 with any state other than 2 warns that the order state changed; a
				// non-zero rc shows an order-restore-failed message.
				String ret = (String) msg.obj;
				if (ret != null) {
					if (ret.equals("找不到服务器")) {
						Toast.makeText(DizhiActivity.this, ret, Toast.LENGTH_SHORT).show();
					} else {
						try {
							JSONObject json = new JSONObject(ret);
							int rc = json.getInt("rc");
							if (rc == 0) {
								int state = json.getInt("state");
								if (state != 2) {
									Toast.makeText(DizhiActivity.this,
											"订单状态已改变，请刷新订单。", Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								Toast.makeText(DizhiActivity.this,
										"订单恢复失败，请重试。", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(DizhiActivity.this, "JSON解析错误",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else if (msg.what == 34611) {
				// Same handling as the branch above, except that states 0 and 1 are both accepted
				// and the raw reply is printed to standard output.
				String ret = (String) msg.obj;
				if (ret != null) {
					if (ret.equals("找不到服务器")) {
						Toast.makeText(DizhiActivity.this, ret, Toast.LENGTH_SHORT).show();
					} else {
						try {
							JSONObject json = new JSONObject(ret);
							int rc = json.getInt("rc");
							System.out.println("下发抢答：" + ret);
							if (rc == 0) {
								int state = json.getInt("state");
								if (state != 0 && state != 1) {
									Toast.makeText(DizhiActivity.this,
											"订单状态已改变，请刷新订单。", Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								Toast.makeText(DizhiActivity.this,
										"订单恢复失败，请重试。", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(DizhiActivity.this, "JSON解析错误",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changyongdizhi);
		sp = getSharedPreferences("sp", Context.MODE_PRIVATE);
		edit = sp.edit();
		uid = getSharedPreferences("setting", Context.MODE_PRIVATE).getLong("UID", -1);
		
		// Must run before the label lines below, since list_poi stays empty until initSQL fills it
		// from the table.
		initSQL();
		
		tv_result = (TextView) findViewById(R.id.tv_result);
		
		/** title 布局 **/
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		img_tianjia = (ImageView) findViewById(R.id.img_tianjia);
		img_tianjia.setOnClickListener(this);
		
		lv_dizhi = (SwipeMenuListView) findViewById(R.id.lv_dizhi);
		lv_dizhi.setOnItemClickListener(this);
		
		rl_jia = (RelativeLayout) findViewById(R.id.rl_jia);//这是点击"家"时
		rl_jia.setOnClickListener(this);
		
		tv_jia_lon = (TextView) findViewById(R.id.tv_jia_lon);
		tv_jia_lat = (TextView) findViewById(R.id.tv_jia_lat);
		tv_gongsi_lon = (TextView) findViewById(R.id.tv_gongsi_lon);
		tv_gongsi_lat = (TextView) findViewById(R.id.tv_gongsi_lat);
		
		rl_gongsi = (RelativeLayout) findViewById(R.id.gongsi);//这是点击‘公司’
		rl_gongsi.setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.textView3);// 家
		tv_address = (TextView) findViewById(R.id.textView4);

		tv_gongsiName = (TextView) findViewById(R.id.tv_);// 公司
		tv_gongsiAddress = (TextView) findViewById(R.id.tv_gongsi_dizhi);
		
		// Requires the table to hold at least two rows; with fewer, get throws
		// IndexOutOfBoundsException and onCreate stops here.
		tv_name.setText(list_poi.get(0).getTitle()+"");
		tv_address.setText(list_poi.get(0).getDecription()+"");
		
		tv_gongsiName.setText(list_poi.get(1).getTitle()+"");
		tv_gongsiAddress.setText(list_poi.get(1).getDecription()+"");

		// onActivityResult writes the home and company labels here, and init_top reads them back.
		mySharedPreferences = getSharedPreferences("test", Activity.MODE_PRIVATE);
		editor = mySharedPreferences.edit();// 这个是点击家或者公司后的地址
		
		SwipeMenuCreator creator = initCreator();
		lv_dizhi.setMenuCreator(creator);
		adapter = new Adapter();
		lv_dizhi.setAdapter(adapter);
		
		// The reply is posted to mHandler and handled only after onCreate returns, when the
		// adapter is already set on the list.
		threadStart();
		initonitem();

	}

	private void initonitem() {
		lv_dizhi.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			// 1:方法返回值；2:position点击的是第几个Item；3:创建侧滑菜单；4:点击的哪个红色的Item(比如点的是 删除，index是0)
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// Index 0 is the delete item, the only item initCreator adds; swiping list row 0
				// removes list_poi index 2, the first entry after home and company.
				switch (index) {
				case 0:
					// 列表项从 list_poi 的第三条开始（前两条是家和公司）
					// Only the newest row with this title goes, so a home or company row of the
					// same title stays.
					mDB.delete("dizhi", "id=(SELECT max(id) FROM dizhi WHERE title=?)",
							new String[] { "" + list_poi.get(position + 2).getTitle() });
					
					// Removing the same index keeps list_poi in step with the table without a
					// reload; it has to follow the delete above, which reads the title from this
					// entry.
					list_poi.remove(position + 2);
					adapter.notifyDataSetChanged();// 刷新Listview的adapter
					break;

				default:
					break;
				}
				return false;
			}
		});

	}

	/**
	 * Builds one menu per row holding a single red delete item, 50 dp square with the delete icon.
	 */
	private SwipeMenuCreator initCreator() {// SwipeMenu侧滑菜单
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// 1.创建Item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// 2.指定Item背景 颜色 # 红色透明度 背景颜色
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// 3.指定Item宽度
				deleteItem.setWidth(dp2px(50));
				// 4.指定Item高度
				deleteItem.setHeight(dp2px(50));
				// 5.设置Item图标
				deleteItem.setIcon(R.drawable.ic_delete);
				// 6.将Item添加到SwipeMenu对象内
				menu.addMenuItem(deleteItem);
			}
		};
		return creator;
	}

	/**
	 * Converts density-independent pixels to pixels for this screen; at density 2.0, 50 dp gives
	 * 100 px, and at 1.33 it gives 66.5, which the cast truncates to 66.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Opens the table through the DiZhi_SQL helper at version 1 and appends each row to list_poi
	 * in query order, which is the order the home, company and list positions are taken from.
	 */
	private void initSQL() {
		DiZhi_SQL mySql = new DiZhi_SQL(DizhiActivity.this, 1);
		mDB = mySql.getWritableDatabase();

		// 获取此表中所有值
		Cursor cursor = mDB.query("dizhi",
				null, null, null, null, null, null);
		for (boolean isMore = cursor.moveToFirst(); isMore; isMore = cursor
				.moveToNext()) {
			int IDa = cursor.getInt(cursor.getColumnIndex("IDa"));
			int uid = cursor.getInt(cursor.getColumnIndex("uid"));
			String type = cursor.getString(cursor.getColumnIndex("type"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String decription = cursor.getString(cursor
					.getColumnIndex("decription"));

			double latitude = cursor.getDouble(cursor
					.getColumnIndex("latitude"));
			double longitude = cursor.getDouble(cursor
					.getColumnIndex("longitude"));

			POIContent_poi contentpoi = new POIContent_poi(IDa, uid, type,
					title, decription, latitude, longitude);
			list_poi.add(contentpoi);
		}
		cursor.close();
	}

	/**
	 * Restores the home and company labels from the "test" preferences; a missing key gives an
	 * empty label.
	 */
	private void init_top() {

		SharedPreferences sp = getSharedPreferences("test", Activity.MODE_PRIVATE);
		String name = sp.getString("tv_name", "");
		String address = sp.getString("tv_address", "");

		String gongsiName = sp.getString("tv_name22", "");
		String gongsiAddress = sp.getString("tv_address22", "");

		tv_name.setText(name);
		tv_address.setText(address);

		tv_gongsiName.setText(gongsiName);
		tv_gongsiAddress.setText(gongsiAddress);

	}

	/**
	 * The request runs off the main thread, and its result or failure always returns through
	 * mHandler, which alone updates views and the table.
	 */
	private void threadStart() {
		mThread = new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject obj = new JSONObject();
				try {
					obj.put("uid", uid);
					String ret = HttpRequester.doPost(obj,
							HttpRequester.getDiZhiURL);
					// ret may be null or empty; the 898 branch handles both cases before parsing.
					mHandler.obtainMessage(898, ret).sendToTarget();

				} catch (JSONException e) {
					e.printStackTrace();
					// Only building the request body can throw here; 899 clears the result text.
					mHandler.obtainMessage(899).sendToTarget();
				}
			}
		});
		mThread.start();
	}
	

	@Override
	public void onClick(View v) {
		// Home, company and add all open ToAddressActivity, told apart only by their request
		// codes.
		switch (v.getId()) {
		case R.id.rl_jia:
			Intent dizhi_intent_jia = new Intent();
			dizhi_intent_jia.setClass(DizhiActivity.this, ToAddressActivity.class);
			startActivityForResult(dizhi_intent_jia, REQUEST_JIA_ADDRESS);
			break;
		case R.id.gongsi:
			Intent dizhi_intent_gongsi = new Intent();
			dizhi_intent_gongsi.setClass(DizhiActivity.this, ToAddressActivity.class);
			startActivityForResult(dizhi_intent_gongsi, REQUEST_GONGSI_ADDRESS);
			break;
		case R.id.img_back:// 返回
			finish();
			break;
		case R.id.img_tianjia://添加
			Intent dizhi_intent = new Intent();
			dizhi_intent.setClass(DizhiActivity.this, ToAddressActivity.class);
			startActivityForResult(dizhi_intent, REQUEST_TIANJIA_ADDRESS);
			break;
		default:
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so any returned Intent is applied.
		switch (requestCode) {
		case REQUEST_TIANJIA_ADDRESS:
			// A null Intent, as when the picker returns no data, leaves everything unchanged.
			if (data != null) {
				// ToAddressActivity is expected to return the chosen place under "EndPOIContent".
				endPOI = (POIContent_poi) data
						.getSerializableExtra("EndPOIContent");
				// A returned Intent without "EndPOIContent" makes endPOI null, and these getters
				// then throw NullPointerException.
				int id = endPOI.getId();
				int uid = endPOI.getUid();
				String type = endPOI.getType();
				String title = endPOI.getTitle();
				String decription = endPOI.getDecription();

				double longitude = endPOI.getLongitude();
				double latitude = endPOI.getLatitude();

				// ToAddressActivity has already stored the pick in the table, so it is only added
				// to list_poi here, which shows it without a reload.
				list_poi.add(new POIContent_poi(id, uid, type, title,
						 decription, latitude, longitude));

				adapter.notifyDataSetChanged();
			}
			break;
			
		// Home: the pick is saved to preferences with a synchronous commit, shown at once and
		// written into the table's row with the smallest id.
		case REQUEST_JIA_ADDRESS:
			if (data != null) {
				endPOI = (POIContent_poi) data
						.getSerializableExtra("EndPOIContent");
				String title = endPOI.getTitle();
				String decription = endPOI.getDecription();

				double longitude = endPOI.getLongitude();
				double latitude = endPOI.getLatitude();
				editor.putString("tv_name", title);
				editor.putString("tv_address", decription);

				editor.commit();

				tv_name.setText(title);
				tv_address.setText(decription);
				// Logs the address as read back from the label, at error level under the tag
				// "tv_address".
				Log.e("tv_address", "" + tv_address.getText().toString());
				
				// Home is the table's first row, company its second.
				mDB.execSQL("UPDATE dizhi SET title=?, decription=?, latitude=?, longitude=? WHERE id=(SELECT id FROM dizhi ORDER BY id LIMIT 1 OFFSET 0)",
						new Object[]{title, decription, latitude, longitude});
				
				adapter.notifyDataSetChanged();
			}
			break;
			
		// Company: same steps as home, but with the tv_name22 keys and the row with the
		// second-smallest id, picked by OFFSET 1.
		case REQUEST_GONGSI_ADDRESS:
			if (data != null) {
				endPOI = (POIContent_poi) data
						.getSerializableExtra("EndPOIContent");
				String title = endPOI.getTitle();
				String decription = endPOI.getDecription();

				double longitude = endPOI.getLongitude();
				double latitude = endPOI.getLatitude();
				editor.putString("tv_name22", title);
				editor.putString("tv_address22", decription);

				editor.commit();

				tv_gongsiName.setText(title);
				tv_gongsiAddress.setText(decription);

				mDB.execSQL("UPDATE dizhi SET title=?, decription=?, latitude=?, longitude=? WHERE id=(SELECT id FROM dizhi ORDER BY id LIMIT 1 OFFSET 1)",
						new Object[]{title, decription, latitude, longitude});

				adapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Serves the swipe list from list_poi directly, skipping the home and company entries.
	 */
	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Five entries in list_poi give three rows; the first two are never shown here.
			return list_poi.size()-2;
		}

		@Override
		public Object getItem(int position) {
			// Rows read list_poi by position instead, so no item object is handed out.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row keeps its ViewHolder in the tag, so inflating and findViewById happen
			// only for new rows.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.poi_info_item, null);
				viewHolder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder.tv_decription = (TextView) convertView
						.findViewById(R.id.tv_decription);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Guards the offset read; with two entries or fewer, position + 2 would fall past the
			// end of list_poi.
			if (list_poi.size() > 2) {
				String title, decription;

				POIContent_poi poiContent_poi = list_poi.get(position + 2);
				title = poiContent_poi.getTitle();
				decription = poiContent_poi.getDecription();

				viewHolder.tv_title.setText(title);
				viewHolder.tv_decription.setText(decription);

			}
			return convertView;
		}

	}

	/**
	 * Only tv_title and tv_decription are filled by getView; the other fields are declared but not
	 * set in this class.
	 */
	static final class ViewHolder {
		TextView tv_ID;// ID
		TextView tv_userID;// userID
		TextView tv_type;// type
		TextView tv_title;// title
		TextView tv_decription;// decription
		TextView tv_lon;// lon
		TextView tv_lat;// lat
	}

	/**
	 * Registered on the list in onCreate, but the body is empty, so tapping a row has no effect.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

}
