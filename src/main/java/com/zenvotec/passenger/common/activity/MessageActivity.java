/*
 * Lists stored messages from the local "message" table, newest row first, and lets the user open
 * one or select several for deletion. onCreate loads every row into messageList once. The inner
 * Adapter draws each row by looking up its order through OrderInfoDBManager, and its per-position
 * maps decide whether checkboxes show and start ticked. Mode changes flip isMulChoice, isBianji
 * and isAll and then build a fresh Adapter, because each Adapter caches its rows and reads those
 * flags only when it is constructed. Tapping a row outside selection mode hands the Message and
 * its OrderInfo to MessageInfoActivity and finishes this screen; deleting removes rows from both
 * messageList and the table.
 */
package com.zenvotec.passenger.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotec.passenger.common.list.OrderInfo;
import com.zenvotec.passenger.common.sql.Message;
import com.zenvotec.passenger.common.sql.MessageSql;
import com.zenvotec.passenger.common.sql.OrderInfoDBManager;
import com.zenvotec.passenger.lianyungang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageActivity extends Activity implements View.OnClickListener {
	private ListView listview;
	private Button btn_bianji, cancle, delete;
	private TextView txtcount;
	private RelativeLayout layout;
	/**
	 * True while rows act as checkboxes, so a tap toggles selection instead of opening the
	 * message; the Adapter constructor reads it to show or hide every checkbox.
	 */
	private boolean isMulChoice = false;
	/**
	 * isBianji and isAll are static, so their values carry over into the next MessageActivity
	 * instance; onCreate starts isBianji out of edit mode again.
	 */
	private static boolean isBianji = false;
	/**
	 * When true, a newly built Adapter marks every row's checkbox ticked; it is set only by the
	 * edit button's select-all branch and cleared by the edit-entry steps shared by the edit
	 * button, cancel, the back icon and the back key.
	 */
	private static boolean isAll = false;
	private Adapter adapter;
	/**
	 * Messages shown in the list, in reverse of the order the table query returned them; the
	 * positions used by the Adapter's maps index this list.
	 */
	public ArrayList<Message> messageList = new ArrayList<Message>();
	public ArrayList<OrderInfo> orderinfoList = null;
	/**
	 * Kept open after onCreate so the delete action can remove rows from the same database.
	 */
	private SQLiteDatabase mDB ;
	private Context context;
	private ImageView iv_back;
	private RelativeLayout rl_message;
	/**
	 * getView relies on this to look up each row's order; it is assigned here in onCreate, ahead
	 * of the layout pass that first calls getView.
	 */
	private OrderInfoDBManager mOrderInfoDBManager;
	/**
	 * Messages the user has ticked; the delete action matches these against messageList with
	 * equals, and its size feeds the count text.
	 */
	private List<Message> selectedMessages = new ArrayList<Message>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		isBianji = false;
		listview = (ListView) findViewById(R.id.lv_message);
		rl_message = (RelativeLayout) findViewById(R.id.rl_message);
		orderinfoList = new ArrayList<OrderInfo>();
		layout = (RelativeLayout) findViewById(R.id.relative);
		cancle = (Button) findViewById(R.id.cancle);
		delete = (Button) findViewById(R.id.delete);
		cancle.setOnClickListener(this);
		delete.setOnClickListener(this);
		iv_back = (ImageView)findViewById(R.id.iv_message_back);
		iv_back.setOnClickListener(this);
		btn_bianji = (Button)findViewById(R.id.btn_message_bianji);
		btn_bianji.setOnClickListener(this);
		
		//将数据从数据库里拿出来，加载到adapter中
        MessageSql dbHelper = new MessageSql(this, 1);
        mDB = dbHelper.getWritableDatabase();
        Cursor cursor = mDB.query("message", null, null, null, null, null, null);
        // Each row is inserted at index 0, so the last row the cursor returns ends up first: rows
        // A, B, C become C, B, A.
        for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext())
        {
			//提取数据
			String leixing = cursor.getString(cursor.getColumnIndex("leixing"));
			String lpn = cursor.getString(cursor.getColumnIndex("lpn"));
			String flag= cursor.getString(cursor.getColumnIndex("flag"));
			long orderId = cursor.getLong(cursor.getColumnIndex("orderId"));
			long vid = cursor.getLong(cursor.getColumnIndex("vid"));
			long tel = cursor.getLong(cursor.getColumnIndex("tel"));
			long uid = cursor.getLong(cursor.getColumnIndex("uid"));
			int amount = cursor.getInt(cursor.getColumnIndex("amount"));
			int lat = cursor.getInt(cursor.getColumnIndex("lat"));
			int lon = cursor.getInt(cursor.getColumnIndex("lon"));
			//封装数据
			messageList.add(0, new Message(leixing, lpn, vid, uid, tel, orderId, lon, lat, amount,flag));
        }
        cursor.close();
        Log.e("list1","" + messageList.size());
        //加载Adapter
		txtcount=(TextView) findViewById(R.id.txtcount);
		context=this;
		adapter=new Adapter(context,txtcount);
		listview.setAdapter(adapter);
		// rl_message is the empty-state view, shown only when no rows were loaded.
		if (messageList.size() == 0) {
			rl_message.setVisibility(View.VISIBLE);
		}else {
			rl_message.setVisibility(View.INVISIBLE);
		}
		mOrderInfoDBManager = new OrderInfoDBManager(this);
	}
	/**
	 * Builds list rows for messageList. Its state maps are keyed by position and filled once in
	 * the constructor from isMulChoice and isAll, so the activity swaps in a new Adapter whenever
	 * those flags change.
	 */
	public class Adapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		/**
		 * Caches each inflated row by position; getView ignores convertView and returns the cached
		 * row, so a row's text and checkbox stay fixed for the life of this Adapter.
		 */
		private HashMap<Integer, View> mView;
		public HashMap<Integer, Boolean> ischeck;
		public HashMap<Integer, Integer> visiblecheck;
		public HashMap<Integer, Boolean> isallcheck;
		private Context context;
		private TextView txtcount;

		public Adapter(Context context, TextView txtcount) {
			this.context = context;
			this.txtcount = txtcount;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mView = new HashMap<Integer, View>();
			visiblecheck = new HashMap<Integer, Integer>();
			isallcheck=new HashMap<Integer, Boolean>();
			ischeck = new HashMap<Integer, Boolean>();
			// Checkbox visibility for every position comes from isMulChoice as it stands at
			// construction time.
			if (isMulChoice) {
				for (int i = 0; i < messageList.size(); i++) {
					this.ischeck.put(i, false);
					this.visiblecheck.put(i, View.VISIBLE);
				}
			} else {
				for (int i = 0; i < messageList.size(); i++) {
					this.ischeck.put(i, false);
					this.visiblecheck.put(i, View.INVISIBLE);
				}
			}
			// isallcheck supplies the checked state that getView applies last, so with isAll set
			// every row starts ticked.
			if (isAll) {
				for (int i = 0; i < messageList.size(); i++) {
					this.ischeck.put(i, false);
					this.isallcheck.put(i, true);
				}
			} else {
				for (int i = 0; i < messageList.size(); i++) {
					this.ischeck.put(i, false);
					this.isallcheck.put(i, false);
				}
			}

		}

		/**
		 * Long-pressing any row enters multi-choice with nothing selected and rebuilds the Adapter
		 * so every checkbox appears.
		 */
		class Onlongclick implements View.OnLongClickListener {

			@Override
			public boolean onLongClick(View v) {
				isMulChoice = true;
				selectedMessages.clear();
				layout.setVisibility(View.VISIBLE);
				for (int i = 0; i < messageList.size(); i++) {
					adapter.visiblecheck.put(i, View.VISIBLE);
				}
				// The new Adapter rebuilds visiblecheck from isMulChoice, now true, which is what
				// makes the boxes visible.
				adapter = new Adapter(context, txtcount);
				listview.setAdapter(adapter);
				return true;
			}
		}

		@Override
		public int getCount() {
			return messageList.size();
		}

		@Override
		public Object getItem(int position) {

			return messageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = mView.get(position);
			if (view == null) {
				view = inflater.inflate(R.layout.list_message, null);
				final CheckBox ceb = (CheckBox) view.findViewById(R.id.ck_list_message);
				final TextView leixing = (TextView) view.findViewById(R.id.list_message_type);
				TextView tv_start = (TextView) view.findViewById(R.id.list_message_orderId); 
				TextView tv_end = (TextView) view.findViewById(R.id.list_message_lpn);
				TextView tv_xiangqing = (TextView) view.findViewById(R.id.tv_cheliangID);
				TextView tv_time = (TextView) view.findViewById(R.id.list_message_time);
				
				leixing.setText(messageList.get(position).leixing);
				long orderId = messageList.get(position).orderId;
				String flag = messageList.get(position).getFlag();
				
				// The orderId is cast to int for the lookup; the returned OrderInfo supplies the
				// start, end and time text of the row.
				OrderInfo orderinfo = mOrderInfoDBManager.queryInfoById((int)orderId);
				tv_start.setText(orderinfo.getStartSite());
				tv_end.setText(orderinfo.getEndSite());
				tv_time.setText(orderinfo.getCt());
				tv_xiangqing.setText(flag);
				ceb.setChecked(ischeck.get(position));
				ceb.setVisibility(visiblecheck.get(position));
				// This second setChecked replaces the ischeck value set two lines up, so the
				// isallcheck entry decides the initial tick.
				ceb.setChecked(isallcheck.get(position));

				view.setOnLongClickListener(new Onlongclick());
				
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// In multi-choice a tap toggles the box and keeps selectedMessages and the count
						// text in step with it.
						if (isMulChoice) {
							if (ceb.isChecked()) {
									ceb.setChecked(false);
									selectedMessages.remove(messageList.get(position));
								} else {
									ceb.setChecked(true);
									selectedMessages.add(0,messageList.get(position));
								}
							txtcount.setText(
												"共选择了" + selectedMessages.size()
												+ "项");
						} else {
							// Outside multi-choice a tap opens the detail screen. The OrderInfo is
							// pushed to index 0 of orderinfoList and read back from there, so the
							// extra sent is the one just looked up.
							Message message = messageList.get(position);
							long orderId = messageList.get(position).getOrderId();
							OrderInfo orderinfo = mOrderInfoDBManager.queryInfoById((int)orderId);
							orderinfoList.add(0, orderinfo);
							Intent orderInfoIntent = new Intent();
							orderInfoIntent.setClass(MessageActivity.this, MessageInfoActivity.class);
							Bundle mBundle = new Bundle(); 
							mBundle.putSerializable("message",message);
							OrderInfo orderinfo0 = orderinfoList.get(0);
							mBundle.putSerializable("orderInfo",orderinfo0);
							orderInfoIntent.putExtras(mBundle);
							startActivity(orderInfoIntent);
							// MessageInfoActivity starts a fresh MessageActivity when the user
							// goes back, and that instance reloads the list from the table.
							finish();
							
						}
					}
				});
				mView.put(position, view);
			}
			return view;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// isBianji tracks the edit button's label: false means the next press enters multi-choice,
		// true means the next press selects every message.
		case R.id.btn_message_bianji:
			// Entering edit mode shows the checkboxes unticked, clears isAll and the selection so
			// the count text reads zero, and switches the button to its select-all label.
			if (!isBianji) {
				isBianji = true;
				btn_bianji.setText("全选");
				isMulChoice = true;
				selectedMessages.clear();
				layout.setVisibility(View.VISIBLE);
				for (int i = 0; i < messageList.size(); i++) {
					adapter.visiblecheck.put(i, View.VISIBLE);
					adapter.isallcheck.put(i, false);
				}
				for (int i = 0; i < messageList.size(); i++) {
					isAll = false;
					selectedMessages.remove(messageList.get(i));
				}
				txtcount.setText("共选择了"
						+ selectedMessages.size() + "项");
				adapter = new Adapter(context, txtcount);
				listview.setAdapter(adapter);
			} else {
				isBianji = false;
				btn_bianji.setText("编辑");
				isMulChoice = true;
				selectedMessages.clear();
				layout.setVisibility(View.VISIBLE);
				for (int i = 0; i < messageList.size(); i++) {
					adapter.visiblecheck.put(i, View.VISIBLE);
					adapter.isallcheck.put(i, true);
				}
				for (int i = 0; i < messageList.size(); i++) {
					isAll = true;
					selectedMessages.add(0,messageList.get(i));
				}
				txtcount.setText("共选择了"
						+ selectedMessages.size() + "项");
				adapter = new Adapter(context, txtcount);
				listview.setAdapter(adapter);
			}
			break;
		// Cancel first runs the edit-entry steps if edit mode was off, then leaves multi-choice:
		// the selection is cleared, the rebuilt Adapter hides every checkbox and layout is hidden.
		case R.id.cancle:
			if (!isBianji) {
				isBianji = true;
				btn_bianji.setText("全选");
				isMulChoice = true;
				selectedMessages.clear();
				layout.setVisibility(View.VISIBLE);
				for (int i = 0; i < messageList.size(); i++) {
					adapter.visiblecheck.put(i, View.VISIBLE);
					adapter.isallcheck.put(i, false);
				}
				for (int i = 0; i < messageList.size(); i++) {
					isAll = false;
					selectedMessages.remove(messageList.get(i));
				}
				txtcount.setText("共选择了"
						+ selectedMessages.size() + "项");
			}
			isMulChoice = false;
			selectedMessages.clear();
			adapter = new Adapter(context, txtcount);
			listview.setAdapter(adapter);
			layout.setVisibility(View.INVISIBLE);
			btn_bianji.setVisibility(View.VISIBLE);
			break;
		case R.id.delete:
			isMulChoice = false;
			// For each selected message the list is scanned from the end, so remove(j) only shifts
			// entries already visited. Example: list A, B, C with C and A selected removes C at
			// index 2, then A at index 0, leaving B.
			for(int i=0 ;i<selectedMessages.size();i++){
				for(int j=messageList.size()-1 ;j>=0;j--){
					if(selectedMessages.get(i).equals(messageList.get(j))){
						// Deletes one table row of this order and type, so the order's other
						// messages stay.
						mDB.delete("message", "id=(SELECT max(id) FROM message WHERE orderId=? AND leixing=?)",
								new String[]{""+messageList.get(j).getOrderId(), messageList.get(j).getLeixing()});
						messageList.remove(j);
					}
				}
			}
			selectedMessages.clear();
			Log.e("list2",""+messageList.size());
			adapter = new Adapter(context, txtcount);
			listview.setAdapter(adapter);
			layout.setVisibility(View.INVISIBLE);
			btn_bianji.setVisibility(View.VISIBLE);
			// Shows the empty-state view once every message has been deleted.
			if (messageList.size() == 0) {
				rl_message.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.iv_message_back:
			// Leaves isBianji true before finishing; the next instance sets it back in onCreate.
			if (!isBianji) {
				isBianji = true;
				btn_bianji.setText("全选");
				isMulChoice = true;
				selectedMessages.clear();
				layout.setVisibility(View.VISIBLE);
				for (int i = 0; i < messageList.size(); i++) {
					adapter.visiblecheck.put(i, View.VISIBLE);
					adapter.isallcheck.put(i, false);
				}
				for (int i = 0; i < messageList.size(); i++) {
					isAll = false;
					selectedMessages.remove(messageList.get(i));
				}
				txtcount.setText("共选择了"
						+ selectedMessages.size() + "项");
				adapter = new Adapter(context, txtcount);
				listview.setAdapter(adapter);
			}
			finish();
			break;
		default:
			break;
		}
		
	}
	@Override
	protected void onDestroy() {
		// Drops the reference to the orders collected from row taps.
		orderinfoList = null;
		super.onDestroy();
	}
	/**
	 * The back key mirrors the back icon: it runs the edit-entry steps if edit mode was off, then
	 * finishes this activity before passing the event on.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isBianji) {
				isBianji = true;
				btn_bianji.setText("全选");
				isMulChoice = true;
				selectedMessages.clear();
				layout.setVisibility(View.VISIBLE);
				for (int i = 0; i < messageList.size(); i++) {
					adapter.visiblecheck.put(i, View.VISIBLE);
					adapter.isallcheck.put(i, false);
				}
				for (int i = 0; i < messageList.size(); i++) {
					isAll = false;
					selectedMessages.remove(messageList.get(i));
				}
				txtcount.setText("共选择了"
						+ selectedMessages.size() + "项");
				adapter = new Adapter(context, txtcount);
				listview.setAdapter(adapter);
			}
		finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
