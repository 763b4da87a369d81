/*
 * Loads the passenger's break records and shows them with a summary of the remaining allowance.
 * onCreate starts a thread that posts the phone number and a timestamp to the server and passes
 * the raw reply to mHandler as message 798, or sends message 799 when building the request fails.
 * On the main thread the handler stores each returned record in the local BreakRecordInfo table.
 * It then rebuilds the list from every row in that table, so records cached by earlier visits are
 * shown too. The reply's timestamp is saved in the "sp" preferences and sent on the next visit,
 * while the scroll callbacks only toggle the load-more footer.
 */
package com.zenvotec.passenger.common.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvotec.passenger.common.list.BreakInfo;
import com.zenvotec.passenger.common.list.BreakInfoAdapter;
import com.zenvotec.passenger.common.sql.BreakRecord_SQL;
import com.zenvotec.passenger.common.util.HttpRequester;
import com.zenvotec.passenger.lianyungang.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BreakRecordListActivity extends Activity implements View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener {

	private static final String TAG = "BreakRecordListActivity";
	private Button btn_back;
	private TextView tv_result;
	private TextView tv_break_info;
	private ListView lv_default_record;
	private List<BreakInfo> list;
	private BreakInfoAdapter adapter;
	/**
	 * Timestamp sent on the very first request, before any server timestamp has been saved.
	 */
	private String offset = "0000-00-00 00:00:00";
	private SharedPreferences sp;
	private SharedPreferences preferences;
	private SharedPreferences.Editor edit;
	/**
	 * Read by the load-more branch of the handler; nothing in this class assigns it after its
	 * initial 10.
	 */
	private int count = 10;
	private Thread mThread;
	private String tel;
	private SQLiteDatabase mDB;
	private Dialog mDialog;
	/**
	 * Limit used in the summary text; it is replaced by the server's count only when that count is
	 * positive.
	 */
	private int maxBreakCount = 3;
	private boolean isInBlack;//如果已经进入黑名单
	private View loadMoreView;
	private ProgressBar pb_load_more;
	private TextView tv_load_more;

	private int lastItemIndex;// 当前ListView中最后一项的索引
	private int listViewCount;// ListView的总数
	private boolean isLastItemVisible = false;
	private boolean isLoadFinish = false;
	private int unexpiredCount = 0;//未过期记录数
	/**
	 * Runs on the main thread; every message first closes the loading dialog shown in onCreate,
	 * then updates views according to msg.what.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mDialog.cancel();
			if (msg.what == 798) {
				String ret = (String) msg.obj;
				if (ret != null) {
					// This exact text is shown as it is instead of being parsed as JSON.
					if (ret.equals("找不到服务器")) {
						tv_result.setText("找不到服务器");
						tv_result.setVisibility(View.VISIBLE);
					} else {
						try {
							Log.e("ret555555555", "" + ret.toString());
							JSONObject json = new JSONObject(ret);
							Log.e("breakRecordListActivity_json",json.toString());
							int rc = json.getInt("rc");
							Log.e("进来了", "下面进入解析");
							if (rc == 0) {
								int count = json.getInt("count");

								if (count > 0) {
									// Example: a reply count of 5 raises the limit to 5, while a
									// count of 0 keeps the default of 3.
									maxBreakCount = count;
								}
								int inBlack = json.getInt("inBlack");
								// The blacklist flag is set when the server sends inBlack as 0 and
								// cleared for any other value.
								if (inBlack == 0) {
									isInBlack = true;
								} else {
									isInBlack = false;
								}
								Log.e("开始了", "666");
								// A negative count skips the list entirely and goes to the
								// no-records branch below.
								if(count >= 0){
								
									Log.e("真的进来了","真的开始解析了");
									list = new ArrayList<BreakInfo>();
									JSONArray breakList = json.getJSONArray("recordList");
									Log.e("breakList", breakList.length()+""+"-----"+breakList.toString());
									// An empty recordList skips the inserts but still falls
									// through to reading the table, so cached rows still appear.
									if(breakList.length() != 0){
										Log.e("马上开始了","确实要开始了");
										for (int i = 0; i < breakList.length(); i++) {
											BreakInfo breakInfo = new BreakInfo();
											
											Log.e("进入FOR循环", "然后即将得到数据");
											JSONObject object = breakList.getJSONObject(i);
											long id = object.getLong("id");
											String tel = object.getString("tel");
											int flag = object.getInt("flag");
											int reasonid = object.getInt("reason");
											String lpn = object.getString("lpn");
											int type = object.getInt("type");
											String ct = object.getString("ct");
											String startSite = object.getString("startSite");
											String endSite = object.getString("endSite");
											int appOrCall = object.getInt("appOrCall");
											ContentValues values = new ContentValues();
												Log.e("正在加入新数据", "确实在插入");
											values.put("IDb", id);
											values.put("tel", tel);
											values.put("flag", flag);
											values.put("reason", reasonid);
											values.put("lpn", lpn);
											values.put("type", type);
											values.put("ct", ct);
											values.put("startSite", startSite);
											values.put("endSite", endSite);
											values.put("appOrCall", appOrCall);
											Log.e("mDB3", "保存");
											// Each server record becomes one row, with the server
											// id stored in the IDb column.
											mDB.insert("BreakRecordInfo", null, values);
											Log.e("mDB3", mDB.toString()+"保存");
			
											Log.e("breakrecordListActivity_tel", tel+"");
										}
										// tel here is the field read from settings, because the
										// loop's local tel is out of scope; it is committed
										// together with the timestamp below.
										edit.putString("tel", tel);// 保存手机号码
									}
									// Reads the whole table rather than only this reply's records,
									// so both the list and the unexpired count cover every stored
									// record.
									Cursor cursor = mDB.query("BreakRecordInfo", null, null, null, null, null, null);
			
									boolean re = cursor.moveToFirst();
									while(re)
									{
										BreakInfo breakInfo = new BreakInfo();
										int id = cursor.getInt(cursor.getColumnIndex("IDb"));
										String tel = cursor.getString(cursor.getColumnIndex("tel"));
										int type = cursor.getInt(cursor.getColumnIndex("type"));
										String lpn = cursor.getString(cursor.getColumnIndex("lpn"));
										int flag = cursor.getInt(cursor.getColumnIndex("flag"));
										int reason = cursor.getInt(cursor.getColumnIndex("reason"));
										String ct = cursor.getString(cursor.getColumnIndex("ct"));
										String startsite = cursor.getString(cursor.getColumnIndex("startSite"));
										String endsite = cursor.getString(cursor.getColumnIndex("endSite"));
										int appOrCall = cursor.getInt(cursor.getColumnIndex("appOrCall"));
										breakInfo.setId(id);
										breakInfo.setTel(tel);
										breakInfo.setType(type);
										breakInfo.setLpn(lpn);
										breakInfo.setFlag(flag);
										breakInfo.setReason(reason);
										breakInfo.setCt(ct);
										breakInfo.setStartSite(startsite);
										breakInfo.setEndSite(endsite);
										breakInfo.setAppOrCall(appOrCall);
										// Inserting at index 0 reverses the table order: rows A,
										// B, C become the list C, B, A.
										list.add(0,breakInfo);
										re = cursor.moveToNext();
										// Rows with flag 0 count as unexpired for the summary
										// text; the counter starts at 0 for each activity
										// instance.
										if (flag == 0) {
											unexpiredCount++;
										}
									}
									cursor.close();
									// Saved so the next onCreate sends it instead of the offset; a
									// reply without a timestamp throws and is handled by the catch
									// below.
									String timestamp = json.getString("timestamp");
									Log.e("timestamp1",timestamp+"");
									edit.putString("timestamp", timestamp);
									edit.commit();
									Log.e("timestamp2",timestamp+"");
									adapter = new BreakInfoAdapter(BreakRecordListActivity.this, list);
									// The footer is added before setAdapter, which older ListView
									// versions require; the scroll and click listeners are
									// attached only once data has arrived.
									lv_default_record.addFooterView(loadMoreView);
									lv_default_record.setAdapter(adapter);
									lv_default_record.setOnScrollListener(BreakRecordListActivity.this);
									lv_default_record.setOnItemClickListener(BreakRecordListActivity.this);
									// 按照未过期的记录数显示提示
									if (isInBlack) {
										tv_break_info.setText("    您的违约记录已满，为防止恶意下单，您的号码已进入黑名单，到期后将自动解除，给您带来不便，请您谅解。");
									}else if (unexpiredCount == 0){
										tv_break_info.setText("    您暂时没有未过期的违约记录，请继续保持哦。");
									}else if(maxBreakCount - unexpiredCount > 0){
										tv_break_info.setText("    您已有" + unexpiredCount
												+ "个未过期违约记录，还有" + (maxBreakCount - unexpiredCount)
												+ "次违约机会，请谨慎下单。");
									}else{
										tv_break_info.setText("    您已有" + unexpiredCount
												+ "个未过期违约记录，还有0次违约机会，请谨慎下单。");
									}
								}else{
									tv_break_info.setText("    您暂时没有违约记录，请继续保持哦。");
									tv_result.setText("没有记录");
									tv_result.setVisibility(View.VISIBLE);
								}
							} else {
								// A non-zero rc shows the server's errMsg, and the list is never
								// built.
								String errMsg = json.getString("errMsg");
								tv_result.setText(errMsg);
								tv_result.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							tv_result.setText("连接服务器异常");
							tv_result.setVisibility(View.VISIBLE);
						}
					}
				} else {
					tv_result.setText("连接服务器异常");
					tv_result.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == 799) {
				tv_result.setText("连接服务器异常");
				tv_result.setVisibility(View.VISIBLE);
			}else if(msg.what == 698){//加载更多成功
				String ret = (String) msg.obj;
				if (ret != null) {
					if (ret.equals("找不到服务器")) {
						pb_load_more.setVisibility(View.GONE);
						tv_load_more.setText("加载失败");
					} else {
						try {
							JSONObject json = new JSONObject(ret);
							int rc = json.getInt("rc");
							if (rc == 0) {
								// count here is the field, not a value from the reply; these
								// records are prepended as in the first load, but only seven
								// fields are set and nothing is written to the table.
								if (count > 0) {
									JSONArray breakList = json.getJSONArray("recordList");
									for (int i = 0; i < breakList.length(); i++) {
										BreakInfo breakInfo = new BreakInfo();
										
										JSONObject object = breakList.getJSONObject(i);
										long id = object.getLong("id");
										String tel = object.getString("tel");
										int flag = object.getInt("flag");
										int reasonid = object.getInt("reason");
										String lpn = object.getString("lpn");
										int type = object.getInt("type");
										String ct = object.getString("ct");
										breakInfo.setId(id);
										breakInfo.setTel(tel);
										breakInfo.setFlag(flag);
										breakInfo.setReason(reasonid);
										breakInfo.setLpn(lpn);
										breakInfo.setType(type);
										breakInfo.setCt(ct);
										list.add(0,breakInfo);
									}
									adapter.notifyDataSetChanged(list);
									// The footer is hidden once the new rows are shown.
									loadMoreView.setVisibility(View.GONE);
								} else {
									pb_load_more.setVisibility(View.GONE);
									tv_load_more.setText("没有更多记录了");
								}
							} else {
								String errMsg = json.getString("errMsg");
								pb_load_more.setVisibility(View.GONE);
								tv_load_more.setText("加载失败");
							}
						} catch (JSONException e) {
							// A parse failure here only prints the stack trace, and the footer
							// keeps its current text.
							e.printStackTrace();
						}
					}
				} else {
					pb_load_more.setVisibility(View.GONE);
					tv_load_more.setText("加载失败");
				}
			}else if(msg.what == 699){//加载更多失败
				pb_load_more.setVisibility(View.GONE);
				tv_load_more.setText("加载失败");
			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, otherwise Android throws.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_break_record_list);
		
		//返回
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		lv_default_record = (ListView) findViewById(R.id.lv_default_record);
		tv_result = (TextView) findViewById(R.id.tv_result);
		tv_break_info = (TextView) findViewById(R.id.tv_break_info);
		
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		pb_load_more = (ProgressBar) loadMoreView.findViewById(R.id.pb_load_more);
		tv_load_more = (TextView) loadMoreView.findViewById(R.id.tv_load_more);
		
		// "sp" holds the isfirst flag, the last server timestamp and the saved phone number, while
		// "setting" supplies the number sent in requests.
		sp = getSharedPreferences("sp", MODE_PRIVATE);
		edit = sp.edit();
		edit.commit();
		preferences = getSharedPreferences("setting", MODE_PRIVATE);
		tel = preferences.getString("PhoneNumber", null);
		BreakRecord_SQL breakRecord_SQL = new BreakRecord_SQL(BreakRecordListActivity.this, 1);
		// Opened writable because the handler inserts the fetched records.
		mDB = breakRecord_SQL.getWritableDatabase();
		mDialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its content view is set, and mHandler cancels it when any
		// reply arrives.
		mDialog.show();
		mDialog.setContentView(R.layout.loading_process_dialog_anim);
		
		/**从服务器获取违约记录**/
		mThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				JSONObject obj = new JSONObject();
				try {
					// isfirst defaults to true, so the first visit sends the offset and clears the
					// flag; later visits send the stored timestamp.
					boolean isFirst = sp.getBoolean("isfirst", true);
					String timestamp = sp.getString("timestamp", "");
					Log.i("timestamp", timestamp);
					if(isFirst)
					{
						obj.put("tel", tel);
						obj.put("type", 1);
						obj.put("flag", 2);
						obj.put("timestamp", offset);
						edit.putBoolean("isfirst", false);
						edit.commit();
						Log.e("obj", obj+"tel");
					}else {
						obj.put("timestamp", timestamp);
						obj.put("tel", tel);
						obj.put("type", 1);
						obj.put("flag", 2);
					}
					// This is a blocking network call, which is why it runs on this thread; the
					// handler also copes with a null reply.
					String ret = HttpRequester.doPost(obj, HttpRequester.getBreakRecordURL);
					
					Log.e("obj", obj.toString());
					Log.e("HttpRequester.getBreakRecordURL", HttpRequester.getBreakRecordURL);
					mHandler.obtainMessage(798, ret).sendToTarget();
				} catch (JSONException e) {
					// Only a JSONException from building the request reaches here, and it is
					// reported as message 799.
					e.printStackTrace();
					mHandler.obtainMessage(799).sendToTarget();
				}
			}
		});
		mThread.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	//滚到底部
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		System.out.println("ListView的scrollState:"+scrollState);
		// Example: firstVisibleItem 5 with 6 visible rows gives lastItemIndex 10; with
		// totalItemCount 11, which counts the footer, the list is at the bottom.
		if (lastItemIndex == listViewCount - 1) {
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ){
				Log.i(TAG, "拉到最底部");
				// Once scrolling stops at the bottom, the footer shows either a loading prompt or
				// a no-more-records message, depending on isLoadFinish.
				if (!isLoadFinish) {
					pb_load_more.setVisibility(View.VISIBLE);
					tv_load_more.setText("加载更多...");
					loadMoreView.setVisibility(View.VISIBLE);
				}else {
					pb_load_more.setVisibility(View.GONE);
					tv_load_more.setText("没有更多记录了");
					loadMoreView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		System.out.println("ListView的firstVisibleItem:"+firstVisibleItem+"\n" +
				"visibleItemCount:"+visibleItemCount+"\n" +
						"totalItemCount:"+totalItemCount);
		// Only records the positions; onScrollStateChanged acts on them.
		listViewCount = totalItemCount;
		lastItemIndex = firstVisibleItem + visibleItemCount - 1;
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position,
			long id) {
	}
}
