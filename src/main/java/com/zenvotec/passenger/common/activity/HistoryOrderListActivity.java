/*
 * Shows the signed-in passenger's order history as a paged list fetched from the server, and
 * copies each received order into two local SQLite tables. onResume requests page 1 on a worker
 * thread, and stopping a scroll at the footer requests the next page. Both replies come back
 * through mHandler on the main thread, where dealOrderInfo appends the parsed orders to the shared
 * list that the adapter displays. Tapping an order either opens a detail screen or, for states 1
 * and 2, fetches that order again and moves to a waiting screen before finishing. The fields
 * pageNo, list, adapter and mDialog are shared by these paths, so a page-1 reply must build list
 * and adapter before a later page or a tap uses them.
 */
package com.zenvotec.passenger.common.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.passenger.common.application.XDApplication;
import com.zenvotec.passenger.common.list.OrderInfo;
import com.zenvotec.passenger.common.list.OrderInfoAdapter;
import com.zenvotec.passenger.common.sql.HistoryOrderInfoSql;
import com.zenvotec.passenger.common.sql.MessageSql;
import com.zenvotec.passenger.common.sql.OrderInfoSql;
import com.zenvotec.passenger.common.sql.POIContent;
import com.zenvotec.passenger.common.sql.POIContent_poi;
import com.zenvotec.passenger.common.util.HttpRequester;
import com.zenvotec.passenger.common.util.PointDouble;
import com.zenvotec.passenger.lianyungang.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @FileName:com.zenvotec.passenger.common.activity.HistoryOrderListActivity.java
 * @Description: 历史订单
 */
public class HistoryOrderListActivity extends Activity implements
		OnClickListener, OnScrollListener, OnItemClickListener ,OnCheckedChangeListener{

	private static final String TAG = "HistoryOrderListActivity";
	
	private Button btn_shanchu;
	private CheckBox ck_shanchu;
	private Button btn_back;
	private Button tv_edit;
	private Thread mThread;
	/**
	 * Read from the "setting" preferences in onCreate, or -1 when nothing is stored. It is sent as
	 * uid in every list request and saved with each history row.
	 */
	private long uid;
	/**
	 * Phone number from the same preferences, or null when it is absent. It is passed to
	 * WaitAnswerActivity. The state-2 branch of mHandler declares its own local tel from the reply
	 * instead.
	 */
	private String tel;
	private ListView lv_my_trips;
	private OrderInfoAdapter adapter;
	/**
	 * Orders in display order. Each page-1 reply replaces it with a new list, dealOrderInfo
	 * appends to it, and onItemClick indexes it by click position.
	 */
	private List<OrderInfo> list;
	private TextView tv_result;
	/**
	 * Loading dialog shown by onCreate and by the refetch taps in onItemClick. A tap replaces this
	 * reference with a new dialog, so the reply branches cancel whichever dialog was shown last.
	 */
	private Dialog mDialog;

	private String offset = "0000-00-00 00:00:00";
	private int count = 10;
	private int totalCount = 0;
	// 加载更多
	private View loadMoreView;
	private ProgressBar pb_load_more;
	private TextView tv_load_more;
	private boolean ispressed;
	// 标识lastItemIndex是否位于最后一个item
	private int lastItemIndex;
	// 标识listView有多少item
	private int listViewCount;
	private boolean isLastItemVisible = false;
	/**
	 * Read by onScrollStateChanged. When it is true, a stop at the bottom shows the end-of-list
	 * text instead of sending a request.
	 */
	private boolean isLoadFinish = false;
	/**
	 * Orders asked for per page, sent with every list request.
	 */
	private int pageSize = 20;
	/**
	 * Page number counted from 1. onResume resets it to 1, and each bottom-of-list load adds one
	 * on the worker thread before sending. After the first page and two scroll loads it is 3.
	 */
	private int pageNo = 1;

	private SharedPreferences preferences;
	private SQLiteDatabase mDB;
	/**
	 * Written by the threads that dealOrderInfo starts. It holds one historyOrderInfo row per
	 * order, keyed by IDd.
	 */
	private SQLiteDatabase mHistoryOrderDB;
	/**
	 * Written by the same threads. It holds one orderinfo row per order, keyed by orderId.
	 */
	private SQLiteDatabase mOrderInfoDB;

	
	
	private SharedPreferences sp;
	private Editor edit;

	private static boolean issameple = false;

	/**
	 * Holds the confirmation dialog from the last tap on an order in state 1 or 2.
	 */
	private AlertDialog mAlertDialog;

	/**
	 * Registered in onCreate and unregistered in onDestroy. The two calls must stay paired,
	 * because unregistering a receiver that was never registered throws.
	 */
	private IntentReceiver myReceiver;

	/**
	 * Created anew on each edit tap. The confirm and cancel cases in onClick dismiss whichever
	 * dialog was shown last.
	 */
	private Dialog dialog;// 删除行程的对话框 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Window features must be requested before any content is added, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_order_list);
		sp =getSharedPreferences("sp", Context.MODE_PRIVATE);
		edit = sp.edit();
		
		
		// 初始化数据库
		MessageSql mySql = new MessageSql(HistoryOrderListActivity.this, 1);
		mDB = mySql.getWritableDatabase();

		HistoryOrderInfoSql historyOrderSql = new HistoryOrderInfoSql(
				HistoryOrderListActivity.this, 3);
		mHistoryOrderDB = historyOrderSql.getWritableDatabase();

		OrderInfoSql orderInfoSql = new OrderInfoSql(HistoryOrderListActivity.this);
		mOrderInfoDB = orderInfoSql.getWritableDatabase();

		myReceiver = new IntentReceiver();
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("android.intent.action.message");
		// Lets another screen close this one by broadcasting this action with ToWhere set to
		// WaitCarActivity, which IntentReceiver handles.
		this.registerReceiver(myReceiver, myFilter);
		
		
		
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_edit = (Button) findViewById(R.id.tv_edit);
		tv_edit.setOnClickListener(this);
		

		// 删除按钮
		btn_shanchu=(Button)findViewById(R.id.btn_shanchu);
		lv_my_trips = (ListView) findViewById(R.id.lv_my_trips);
		tv_result = (TextView) findViewById(R.id.tv_result);
		// Inflated without a parent. It is attached as the list footer only by the page-1 reply.
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		pb_load_more = (ProgressBar) loadMoreView
				.findViewById(R.id.pb_load_more);
		tv_load_more = (TextView) loadMoreView.findViewById(R.id.tv_load_more);
		preferences = getSharedPreferences("setting", MODE_PRIVATE);
		tel = preferences.getString("PhoneNumber", null);
		uid = preferences.getLong("UID", -1);
		// Shown at once so the user sees a loading indicator until onResume's page-1 request is
		// answered.
		mDialog = new AlertDialog.Builder(HistoryOrderListActivity.this)
				.create();
		mDialog.show();
		// setContentView comes after show, because an AlertDialog installs its own content when it
		// is first shown and would replace a layout set earlier.
		mDialog.setContentView(R.layout.loading_process_dialog_anim);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets paging each time the screen comes back, so the reply rebuilds list from page 1.
		pageNo = 1;
		// Network work runs off the main thread. The worker only posts the raw reply to mHandler
		// as what 898, or 899 when building the JSON body throws.
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject obj = new JSONObject();

				try {

					obj.put("uid", uid);
					obj.put("pageSize", pageSize);
					obj.put("pageNo", pageNo);
					Log.i("obj", obj.toString());
					Log.i("HttpRequester.getHisOrderListURL", HttpRequester.getHisOrderListURL);
					// The doPost result is passed on unchecked. mHandler sorts out null and the
					// not-found text.
					String ret = HttpRequester.doPost(obj,HttpRequester.getHisOrderListURL);
					mHandler.obtainMessage(898, ret).sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.obtainMessage(899).sendToTarget();
				}

			}
		});
		mThread.start();
	}

	/**
	 * Created on the main thread, so every branch runs there and may touch views. what 898 and 899
	 * answer page 1, 698 and 699 answer later pages, and 346 and 345 answer the refetch of a
	 * tapped order in state 1 or 2.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Log.i("msg", msg.toString());
			if(msg.what==898){
			
				String ret = (String) msg.obj;
				// Whatever the reply, the first page's loading dialog closes.
				mDialog.cancel();
				// A null reply shows the connection error text. A reply that fails to parse only
				// logs, and leaves tv_result as it was.
				if (ret != null) {
					// The reply is compared with this exact text, and the same text is then shown
					// to the user.
					if (ret.equals("找不到服务器")) {
						tv_result.setText("找不到服务器");
						tv_result.setVisibility(View.VISIBLE);
					} else {
						try {
							JSONObject json = new JSONObject(ret);
							int rc = json.getInt("rc");
							// rc 0 means success. Any other rc shows the server's errMsg in
							// tv_result.
							if (rc == 0) {
								// A new list replaces earlier pages, so coming back to the screen
								// starts over instead of appending the same orders again.
								list = new ArrayList<OrderInfo>();
												JSONArray orderList = json
														.getJSONArray("orderList");
												Log.i("orderList", "开始");
												// An empty page still builds the adapter and adds
												// the footer, which leaves an empty list with only
												// the footer in it.
												if (orderList.length() == 0) {
													Log.i("orderList",
															"是否进入到这里");
												} else {
													dealOrderInfo(orderList);
												}
												// A new adapter is built on each page-1 reply. Later
												// pages reuse it through notifyDataSetChanged.
												adapter = new OrderInfoAdapter(
														HistoryOrderListActivity.this,
														list);
												// The footer is added before setAdapter; on older
												// platform versions, adding a footer after an
												// adapter is set throws. A reload takes off the
												// footer an earlier page 1 added, so it shows once.
												lv_my_trips.removeFooterView(loadMoreView);
												lv_my_trips
														.addFooterView(loadMoreView);
												lv_my_trips.setAdapter(adapter);
												// The scroll and click listeners are set only after
												// list exists, so neither the load-more path nor
												// onItemClick reads a null list on first display.
												lv_my_trips
														.setOnScrollListener(HistoryOrderListActivity.this);
												lv_my_trips
														.setOnItemClickListener(HistoryOrderListActivity.this);
											
									} else {
									// getString throws if errMsg is absent, and the catch below
									// then only logs it.
									String errMsg=json.getString("errMsg");
												tv_result.setText(errMsg);
												tv_result.setVisibility(View.VISIBLE);
								}
									}catch (JSONException e) {
									Log.e("jiexi", "jiexi");
									e.printStackTrace();
								}
							}
				} else {
					tv_result.setText("连接服务器异常");
					tv_result.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == 899) {
				// Reached only when the worker could not build the request JSON.
				mDialog.cancel();
				tv_result.setText("连接服务器异常");
				tv_result.setVisibility(View.VISIBLE);
			} else if (msg.what == 698) {
				// The footer hidden when the load started shows its word again; a page that
				// arrives hides it below.
				loadMoreView.setVisibility(View.VISIBLE);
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
								JSONArray orderList = json
										.getJSONArray("orderList");
								// A non-empty page is appended and shown. The footer is then
								// hidden until the next stop at the bottom.
								if (orderList.length() > 0) {
									offset = offset + orderList.length();
									dealOrderInfo(orderList);
									mDialog.cancel();
									// Passes the same list object that dealOrderInfo has just
									// appended to.
									adapter.notifyDataSetChanged(list);
									loadMoreView.setVisibility(View.GONE);
								} else {
									// An empty page leaves the footer visible with the end-of-list
									// text. isLoadFinish is not set here, so the next stop at the
									// bottom sends another request with pageNo raised again.
									mDialog.cancel();
									pb_load_more.setVisibility(View.GONE);
									tv_load_more.setText("没有更多订单了");
								}
							} else {
								mDialog.cancel();
								// Reading errMsg throws when the key is absent, and the catch
								// below shows the same failure text.
								String errMsg = json.getString("errMsg");
								pb_load_more.setVisibility(View.GONE);
								tv_load_more.setText("加载失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							pb_load_more.setVisibility(View.GONE);
							tv_load_more.setText("加载失败");
						}
					}
				} else {
					mDialog.cancel();
					pb_load_more.setVisibility(View.GONE);
					tv_load_more.setText("加载失败");
				}
			} else if (msg.what == 699) {
				// The request body could not be built. The footer shows again with the failure
				// text and no spinner.
				loadMoreView.setVisibility(View.VISIBLE);
				pb_load_more.setVisibility(View.GONE);
				tv_load_more.setText("加载失败");
			} else if (msg.what == 345) {
				 // Reply to the refetch of a tapped order that was in state 2.
				 mDialog.cancel();
				String ret = (String) msg.obj;
				if (ret != null) {
					if (ret.equals("找不到服务器")) {
						 Toast.makeText(HistoryOrderListActivity.this, ret,Toast.LENGTH_SHORT).show();
					} else {
						try {
							JSONObject json = new JSONObject(ret);
							int rc = json.getInt("rc");
							if (rc == 0) {
								int state = json.getInt("state");// 订单状态
								// Only a reply still in state 2 opens WaitCarActivity. Any other
								// state means the order has changed since the list loaded, and the
								// user is asked to refresh.
								if (state == 2) {
									long id = json.getLong("id");
									String lpn = json.getString("lpn");
									// This local tel comes from the reply and hides the field tel
									// for the rest of this block.
									String tel = json.getString("tel");
									int lat = json.getInt("lat");
									int lon = json.getInt("lon");
									long vid = json.getLong("vid");
									int carType = json.getInt("carType");
									String driverName = json
											.getString("driverName");
									String driverHeadImg = json
											.getString("driverHeadImg");
									Intent intent = new Intent();
									intent.setClass(
											HistoryOrderListActivity.this,
											WaitCarActivity.class);
									intent.putExtra("FromWhere",
											"HistoryOrderListActivity");
									intent.putExtra("orderId", id);
									intent.putExtra("lpn", lpn);
									intent.putExtra("tel", tel);
									intent.putExtra("lat", lat);
									intent.putExtra("lon", lon);
									intent.putExtra("vid", vid);
									intent.putExtra("carType", carType);
									intent.putExtra("driverName", driverName);
									intent.putExtra("driverHeadImg", driverHeadImg);
									startActivity(intent);
									// Finishing after startActivity takes this screen off the back
									// stack, so Back from the waiting screen does not land here.
									finish();
								} else {
									Toast.makeText(
											HistoryOrderListActivity.this,
											"订单状态已改变，请刷新订单。", Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								Toast.makeText(HistoryOrderListActivity.this,
										"订单恢复失败，请重试。", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(HistoryOrderListActivity.this,
									"JSON解析错误", Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else if (msg.what == 346) {
				 // Reply to the refetch of a tapped order that was in state 1. It accepts state 0
				 // or 1 below.
				 mDialog.cancel();
				String ret = (String) msg.obj;
				if (ret != null) {
					if (ret.equals("找不到服务器")) {
						Toast.makeText(HistoryOrderListActivity.this, ret,
								Toast.LENGTH_SHORT).show();
					} else {
						try {
							JSONObject json = new JSONObject(ret);
							int rc = json.getInt("rc");
							System.out.println("下发抢答："+ret);
							if (rc == 0) {
								int state = json.getInt("state");// 订单状态
								if (state == 0 || state == 1) {

									long id = json.getLong("id");
									int lat = json.getInt("lat");
									int lon = json.getInt("lon");

									// The reply's integer is divided by a million. For example,
									// lat 34600000 gives 34.6. The cast to double comes first so
									// the fraction is kept, where int division would give 34.
									double startLat = (double) lat / 1000000;
									double startLon = (double) lon / 1000000;

									// The point returned by getModifyOffset().s2c, not the raw
									// scaled values, becomes the start POI below.
									PointDouble pd = XDApplication
											.getModifyOffset().s2c(
													new PointDouble(startLat,
															startLon));

									Intent intent = new Intent();
									intent.setClass(
											HistoryOrderListActivity.this,
											WaitAnswerActivity.class);
									Bundle bundle = new Bundle();// 数据的封装到Bundle
									bundle.putSerializable(
											"StartPOIContent_poi",
											new POIContent_poi(0, 0, null,
													null, null, pd.getLat(), pd
															.getLon()));
									// Only a start point comes from this reply, so the end POI
									// extra is null.
									bundle.putSerializable(
											"EndPOIContent_poi", null);
									intent.putExtras(bundle);
									intent.putExtra("XiaoFei", 0);
									intent.putExtra("ShaoHua", "");
									// This is the field read from preferences, and it may be null.
									intent.putExtra("PhoneNumber", tel);// 乘客电话
									intent.putExtra("UserID", uid);// 用户ID
									intent.putExtra("orderId", id);
									startActivity(intent);
									finish();
								} else {
									Toast.makeText(
											HistoryOrderListActivity.this,
											"订单状态已改变，请刷新订单。",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(HistoryOrderListActivity.this,
										"订单恢复失败，请重试。", Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(HistoryOrderListActivity.this,
									"JSON解析错误", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

		}
	};

	@Override
	public void onClick(View v) {

		// One listener serves the back button, the edit button and the two views inside the edit
		// dialog, so all four ids are handled in this switch.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_edit:
			// Each tap builds a new dialog, and touches outside it do not close it. Only confirm
			// or cancel dismisses it.
			dialog=new Dialog(HistoryOrderListActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_layout_xingcheng);
			TextView mPositive = (TextView) dialog.findViewById(R.id.tv_confirm);
			TextView mNegative = (TextView) dialog.findViewById(R.id.tv_cancel);
			mPositive.setSelected(true);
			mNegative.setSelected(true);
			// The dialog's views use this activity as their listener, so their clicks come back
			// into this same switch.
			mPositive.setOnClickListener(this);
			mNegative.setOnClickListener(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			break;
		case R.id.tv_confirm:
			// Confirm changes only view visibility and shows a toast. Nothing is taken out of
			// list, the local tables or the server here.
			lv_my_trips.setVisibility(View.GONE);
			tv_result.setVisibility(View.VISIBLE);
			Toast.makeText(HistoryOrderListActivity.this, "系统已经清除所有行程", Toast.LENGTH_LONG).show();
			dialog.dismiss();
			break;
		case R.id.tv_cancel:
			dialog.dismiss();
			break;
		}

	}

	/**
	 * Asks for the next page when scrolling stops with the last row in view. onScroll supplies
	 * lastItemIndex and listViewCount, and its total includes the footer. With 20 orders plus the
	 * footer, listViewCount is 21, so the check needs lastItemIndex 20, which is the footer row.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		System.out.println("ListView的scrollState:" + scrollState);

		if (lastItemIndex == listViewCount - 1
				&& scrollState == SCROLL_STATE_IDLE) {
			Log.i("HistoryOrderListActivity", "拉到最底部");
			if (!isLoadFinish) {

				// The spinner and loading text are set on a footer made INVISIBLE, so it keeps its
				// height while the request runs. The 698 or 699 reply makes it visible again.
				pb_load_more.setVisibility(View.VISIBLE);

				tv_load_more.setText("加载更多...");
				loadMoreView.setVisibility(View.INVISIBLE);
				// The worker posts the reply as what 698, or 699 if the JSON body cannot be built.
				mThread = new Thread(new Runnable() {

					@Override
					public void run() {
						JSONObject obj = new JSONObject();

						try {
							obj.put("uid", uid);
							// pageNo goes up on the worker thread before the body is built, for
							// example from 1 to 2 for the first extra page.
							pageNo = pageNo + 1;
							obj.put("pageSize", pageSize);
							obj.put("pageNo", pageNo);
							Log.e("", "--->obj: " + obj);
							String ret = HttpRequester.doPost(obj,HttpRequester.getHisOrderListURL);
							mHandler.obtainMessage(698, ret).sendToTarget();
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.obtainMessage(699).sendToTarget();
						}

					}
				});
				mThread.start();
			} else {
				// The end text is shown without any request being made.
				pb_load_more.setVisibility(View.GONE);
				tv_load_more.setText("没有更多订单了");
				loadMoreView.setVisibility(View.VISIBLE);

			}
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {

		System.out.println("ListView的firstVisibleItem:" + firstVisibleItem
				+ "\nvisibleItemCount:" + visibleItemCount + "\ntotalItemCount:"
				+ totalItemCount);
		// Stored for onScrollStateChanged, which runs later and does not get these counts itself.
		listViewCount = totalItemCount;
		// Index of the last visible row. With firstVisibleItem 12 and 9 visible rows, it is 12 + 9
		// - 1 = 20.
		lastItemIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position indexes list directly; the footer after the list is not an order.
		// States 1 and 2 ask for confirmation and fetch the order again before moving on. Every
		// other state opens OrderInfoActivity with the OrderInfo from the list.
		if (position >= list.size()) {
			return;
		}
		// Declared final so that the dialog callbacks and the worker threads below can capture it.
		final OrderInfo orderInfo = list.get(position);

		switch (orderInfo.getState()) {
		case 0:
			gotoOrderInfoActivity(orderInfo);
			break;
		case 1:// 1=待司机应答
			// Asks first. On yes, it shows a loading dialog and refetches the order by id, and the
			// reply reaches mHandler as what 346.
			mAlertDialog = new AlertDialog.Builder(HistoryOrderListActivity.this)
					.setTitle("提示")
					.setMessage("订单正在等待司机抢答，是否前往查看？")
					.setPositiveButton("是的",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mDialog = new AlertDialog.Builder(
											HistoryOrderListActivity.this)
											.create();
									mDialog.show();
									mDialog.setContentView(R.layout.loading_process_dialog_anim);
									mThread = new Thread(new Runnable() {
										@Override
										public void run() {
											JSONObject obj = new JSONObject();

											try {
												// Only ids above zero are requested. For any other
												// id the thread ends without posting a message.
												if (orderInfo.getOrderId() > 0) {
													obj.put("orderId",
															orderInfo.getOrderId());
													String ret = HttpRequester.doPost(obj,HttpRequester.getOrderInfoURL);
													mHandler.obtainMessage(346,ret).sendToTarget();
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
									mThread.start();
								}
							}).setNegativeButton("不了", null).show();
			break;
		case 2:// 2=抢答
			// Same flow as state 1, but the reply reaches mHandler as what 345, which leads to
			// WaitCarActivity.
			mAlertDialog = new AlertDialog.Builder(HistoryOrderListActivity.this)
					.setTitle("提示")
					.setMessage("司机师傅正在火速赶来，是否前往查看？")
					.setPositiveButton("是的",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mDialog = new AlertDialog.Builder(
											HistoryOrderListActivity.this)
											.create();
									mDialog.show();
									mDialog.setContentView(R.layout.loading_process_dialog_anim);
									mThread = new Thread(new Runnable() {
										@Override
										public void run() {
											JSONObject obj = new JSONObject();

											try {
												if (orderInfo.getOrderId() > 0) {
													obj.put("orderId",
															orderInfo.getOrderId());
													String ret=HttpRequester.doPost(obj,HttpRequester.getOrderInfoURL);
													mHandler.obtainMessage(345,ret).sendToTarget();
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
									mThread.start();
								}
							}).setNegativeButton("不了", null).show();
			break;
		// Every state from here on, including default, opens the detail screen with the cached
		// OrderInfo and no new request.
		case 3:
			gotoOrderInfoActivity(orderInfo);
			break;
		case 16:
		case 17:
			gotoOrderInfoActivity(orderInfo);
			break;
		case 32:
			gotoOrderInfoActivity(orderInfo);
			break;
		case 33:
		case 34:
		case 35:
		case 36:
			gotoOrderInfoActivity(orderInfo);
			break;
		case 37:
		case 38:
			gotoOrderInfoActivity(orderInfo);
			break;
		case 39:
			gotoOrderInfoActivity(orderInfo);
			break;
		case 40:
			gotoOrderInfoActivity(orderInfo);
			break;
		case 41:
			gotoOrderInfoActivity(orderInfo);
			break;
		default:
			gotoOrderInfoActivity(orderInfo);
			break;
		}

	}

	/**
	 * Puts the tapped OrderInfo into a Bundle as a Serializable under "OrderInfo". Unlike the
	 * waiting-screen paths it does not finish, so Back returns to this list.
	 */
	private void gotoOrderInfoActivity(OrderInfo orderInfo) {
		Intent intent = new Intent();
		intent.setClass(HistoryOrderListActivity.this,
				OrderInfoActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("OrderInfo", orderInfo);
		intent.putExtras(mBundle);

		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen here. super.onKeyDown is never called, and every key, Back
		// included, returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	private POIContent getEndPOI(OrderInfo orderInfo) {
		String name = orderInfo.getEndSite();
		double endLat = (double) orderInfo.getEndLat() / 1000000;
		double endLon = (double) orderInfo.getEndLon() / 1000000;
		PointDouble pd = XDApplication.getModifyOffset().s2c(
				new PointDouble(endLat, endLon));
		POIContent poiContent = new POIContent(name, null, pd.getLat(),
				pd.getLon());
		return poiContent;
	}

	private POIContent getStartPOI(OrderInfo orderInfo) {
		String name = orderInfo.getStartSite();
		double startLat = (double) orderInfo.getStartLat() / 1000000;
		double startLon = (double) orderInfo.getStartLon() / 1000000;
		PointDouble pd = XDApplication.getModifyOffset().s2c(
				new PointDouble(startLat, startLon));
		POIContent poiContent = new POIContent(name, null, pd.getLat(),
				pd.getLon());
		return poiContent;
	}
	
	/**
	 * 历史订单前checkBox状态改变
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}
	// 收到跳转到等待司机页面的广播时关闭本页面
		public class IntentReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Finishes this screen when a broadcast of the registered action names
				// WaitCarActivity in ToWhere. Any other value leaves it open.
				if (intent.getStringExtra("ToWhere").equals("WaitCarActivity")) {
					HistoryOrderListActivity.this.finish();
				}
			}
		}
	/**
	 * 取消广播
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver in onCreate. A receiver still registered when the
		// activity is destroyed is reported as leaked.
		unregisterReceiver(myReceiver);

	}
	
	
	/**
	 * 封装历史订单的数据，存入本地数据库
	 */
	private void dealOrderInfo(JSONArray orderList){
		 // Parses each entry into an OrderInfo and appends it to list on the calling main thread.
		 // It then hands the same values to a new thread that updates or inserts them in both
		 // local tables. A bad entry throws JSONException, which skips only that entry, and the
		 // loop goes on to the next.
		 for (int i = 0; i < orderList.length(); i++) {
			OrderInfo orderInfo = new OrderInfo();
			 issameple = false;
			try {
				JSONObject order = orderList.getJSONObject(i);
				// The parsed values are final locals so the Runnable below can capture them after
				// this loop iteration ends.
				final int id = order.getInt("id");
				 final String startSite = order.getString("startSite");
				 final String endSite = order.getString("endSite");
				 final int startLon = order.getInt("startLon");
				 final int startLat = order.getInt("startLat");
				 final int endLon = order.getInt("endLon");
				 final int endLat = order.getInt("endLat");
				 final String lpn = order.getString("lpn");
				 final String cancelReason = order.getString("cancelReason");
				 final int state = order.getInt("state");
				 // amount is read as a double and cast to int, which drops the fraction. For
				 // example, 23.9 becomes 23.
				 final int amount = (int) order.getDouble("amount");
				 final String ct = order.getString("ct");
				 final int appOrCall =order.getInt("appOrCall");
				 final int callType = order.getInt("callType");
				 final String reserve = order.getString("reserve");
				 final int carType = order.getInt("carType");
				 final int isComplain = order.getInt("isComplain");
				 final String driverName = order.getString("driverName");
				 final String driverHeadImg = order.getString("driverHeadImg");
				 orderInfo.setOrderId(id);
				 orderInfo.setStartSite(startSite);
				 orderInfo.setEndSite(endSite);
				 orderInfo.setStartLon(startLon);
				 orderInfo.setStartLat(startLat);
				 orderInfo.setEndLon(endLon);
				 orderInfo.setEndLat(endLat);
				 orderInfo.setLpn(lpn);
				 orderInfo.setCancelReason(cancelReason);
				 orderInfo.setState(state);
				 orderInfo.setAmount(amount);
				 orderInfo.setCt(ct);
				 orderInfo.setAppOrCall(appOrCall);
				 orderInfo.setCallType(callType);
				 orderInfo.setReserve(reserve);
				 orderInfo.setCarType(carType);
				 orderInfo.setIsComplain(isComplain);
				 orderInfo.setDriverName(driverName);
				 orderInfo.setDriverHeadImg(driverHeadImg);
				 // The order is added to the list before its database thread starts, so the
				 // display does not wait on disk writes.
				 list.add(orderInfo);
				 // Each order gets its own thread, so the threads for one page may run at the same
				 // time on the shared database handles.
				 new Thread(new Runnable() {
					

					@Override
					public void run() {
						 ContentValues valuesHis = new ContentValues();
						  valuesHis.put("uid", uid);
			              valuesHis.put("IDd", id);
			              valuesHis.put("startSite",startSite);
			              valuesHis.put("endSite", endSite);
			              valuesHis.put("startLon",startLon);
			              valuesHis.put("startLat", startLat);
			              valuesHis.put("endLon", endLon);
			              valuesHis.put("endLat", endLat);
			              valuesHis.put("lpn", lpn);
			              valuesHis.put("cancelReason", cancelReason);
			              valuesHis.put("state", state);
			              valuesHis.put("amount", amount);
			              valuesHis.put("ct", ct);
			              valuesHis.put("appOrCall", appOrCall);
			              valuesHis.put("callType", callType);
			              valuesHis.put("reserve", reserve);
			              valuesHis.put("carType", carType);
			              valuesHis.put("isComplain", isComplain);
			              valuesHis.put("driverName", driverName);
			              valuesHis.put("driverHeadImg", driverHeadImg);
			            //**判断是否有相同条目的历史订单
			            String sqlHis = "select * from historyOrderInfo where IDd=" + id;
			            // id is an int parsed from JSON, so it is joined into the SQL as plain
			            // digits. A matching row means update, and none means insert.
			            Cursor cursor =  mHistoryOrderDB.rawQuery(sqlHis, null);
			            boolean tofirstHis = cursor.moveToFirst();
			            cursor.close();
			            if (tofirstHis) {
			            	// The match column IDd is given the id as a string bound to the
			            	// placeholder.
			            	mHistoryOrderDB.update("historyOrderInfo", valuesHis, "IDd=?", new String[] { "" + id });
			            }else{
			            	mHistoryOrderDB.insert("historyOrderInfo", null, valuesHis);
			            }
						//*************当前订单管理模块的条目添加到数据库*******************************************************************
						ContentValues valuesInfo = new ContentValues();
						// orderinfo keeps a smaller set of columns, and stores ct under orderTime.
						valuesInfo.put("orderId", id);
						valuesInfo.put("callType", callType);
						valuesInfo.put("reserve", reserve);
						valuesInfo.put("carType", carType);
						valuesInfo.put("state", state);
						valuesInfo.put("startLon", startLon);
						valuesInfo.put("startLat", startLat);
						valuesInfo.put("endLon", endLon);
						valuesInfo.put("endLat", endLat);
						valuesInfo.put("startSite", startSite);
						valuesInfo.put("endSite", endSite);
						valuesInfo.put("lpn", lpn);
						valuesInfo.put("amount", amount);
						valuesInfo.put("orderTime", ct);
						valuesInfo.put("driverName", driverName);
						//**判断是否有相同条目的单条OrderInfo
						String sqlInfo = "select * from orderinfo where orderId=" + id;
						// Reuses the cursor variable from the history check, whose cursor is
						// already closed.
						cursor =  mOrderInfoDB.rawQuery(sqlInfo, null);
						boolean tofirstInfo = cursor.moveToFirst();
						if (tofirstInfo) {
							//存在相同条目，更新
							mOrderInfoDB.update("orderinfo", valuesInfo, "orderId=?", new String[] { "" + id });
						}else{
							//不存在相同条目，新增
							mOrderInfoDB.insert("orderinfo", null, valuesInfo);
						}
						// The cursor is closed only after the update or insert has run.
						if(cursor!=null){
							cursor.close();
						}
					}
				}).start();

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	   
	}

}
