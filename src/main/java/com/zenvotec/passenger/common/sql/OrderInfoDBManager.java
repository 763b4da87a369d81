/*
 * Stores and reads orders in the orderinfo table through one OrderInfoSql helper. Each method is
 * synchronized on the manager, opens a writable database, runs one statement or query, and closes
 * the database in finally, so no connection is kept between calls. Exceptions raised inside the
 * try blocks are printed and become false, -1, null or no change.
 */
package com.zenvotec.passenger.common.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenvotec.passenger.common.list.OrderInfo;

public class OrderInfoDBManager {
	private OrderInfoSql mOrderInfoSql;
	public OrderInfoDBManager(Context ctx){
		mOrderInfoSql= new OrderInfoSql(ctx);
	}
	
	public synchronized boolean saveOrderInfo(OrderInfo orderInfo){
		SQLiteDatabase db = null;
		boolean flag = false;
		try{
			db = mOrderInfoSql.getWritableDatabase();
			if(db!=null){
				String sql ="insert into orderinfo(orderId,callType,reserve,carType,state,startLon,startLat,endLon,endLat,startSite,endSite,orderTime) values(?,?,?,?,?,?,?,?,?,?,?,?)";
				// ct is written to the orderTime column, and queryInfoById later reads that column
				// back into ct.
				Object[] objArray={orderInfo.getOrderId(),orderInfo.getCallType(),orderInfo.getReserve(),orderInfo.getCarType(),
						orderInfo.getState(),orderInfo.getStartLon(),orderInfo.getStartLat(),orderInfo.getEndLon(),orderInfo.getEndLat(),
						orderInfo.getStartSite(),orderInfo.getEndSite(),orderInfo.getCt()};
				db.execSQL(sql, objArray);
				// Set only after execSQL returns, so false means the database was null or the
				// insert threw.
				flag = true;
			}
		}catch(Exception e){e.printStackTrace();}
		finally{
			if(db!=null) db.close();
		}
		
		return flag;
	}
	
	//状态修改
	public synchronized void updateState(int orderId,int state){
		// Opened outside the try, as in updateDriverInfo and updateAmount, so a failure to open
		// the database reaches the caller instead of being printed.
		SQLiteDatabase db = mOrderInfoSql.getWritableDatabase();
		if(db!=null){
			String sql="update orderinfo set state ="+state+" where orderId="+orderId;
			Log.e("", "------>sql: "+sql);
			try{
				db.execSQL(sql);
			}catch(Exception e){e.printStackTrace();}
			finally{if(db!=null) db.close();}
		}
	}
	public synchronized void updateDriverInfo(int orderId,String lpn,long vid,long tel,String leixing,String name){
		SQLiteDatabase db = mOrderInfoSql.getWritableDatabase();
		if(db!=null){
			String sql="";
			Object[] args;
			// A tel of 0 leaves driverTel unchanged; otherwise tel is stored as decimal text, so
			// 12345 becomes "12345". String.valueOf turns a null lpn, leixing or name into the
			// text "null".
			if(tel == 0){
				sql="update orderinfo set lpn =?, vid=?, leixing=?, driverName=? where orderId="+orderId;
				args = new Object[]{String.valueOf(lpn), String.valueOf(vid), String.valueOf(leixing), String.valueOf(name)};
			}else{
				sql="update orderinfo set lpn =?, vid=?, driverTel=?, leixing=?, driverName=? where orderId="+orderId;
				args = new Object[]{String.valueOf(lpn), String.valueOf(vid), String.valueOf(tel), String.valueOf(leixing), String.valueOf(name)};
			}
			try{
				db.execSQL(sql, args);
			}catch(Exception e){e.printStackTrace();}
			finally{if(db!=null) db.close();}
		}
	}
	public synchronized void updateAmount(int orderId,String number,String leixing){
		SQLiteDatabase db = mOrderInfoSql.getWritableDatabase();
		if(db!=null){
			String sql="update orderinfo set amount =?, leixing = ? where orderId="+orderId;
			try{
				// amount is kept as text. queryInfoById parses it with Double.parseDouble, so
				// "12.5" reads back as 12.5, while a non-numeric value makes that query throw.
				db.execSQL(sql, new Object[]{String.valueOf(number), String.valueOf(leixing)});
			}catch(Exception e){e.printStackTrace();}
			finally{if(db!=null) db.close();}
		}
	}
	//查询除某个订单外未完成的订单数(状态为0、1、2)
	public synchronized int unfinishedOrderCount(int orderId){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// Returns -1 when the database is null or fails before counting starts; an error during
		// iteration returns the partial count.
		int count = -1;
		boolean flag = false;
		try{
			db = mOrderInfoSql.getWritableDatabase();
			if(db!=null){
				count = 0;
				String sql="select  * from orderinfo where state=0 or state=1 or state=2";
				cursor=db.rawQuery(sql, null);
				if(cursor!=null){
					while(cursor.moveToNext()){
						// Column 1 is orderId, and every matching row counts, duplicates included:
						// open rows with orderIds 5, 7 and 5 give 1 for orderId 5.
						int id = cursor.getInt(1);
						Log.e("", "------>id: "+id);
						if(id!=orderId) count++;
					}
				}
			}else{flag = true;}
		}catch(Exception e){e.printStackTrace();}
		finally{
			if(cursor!=null) cursor.close();
			if(db!=null) db.close();
		}
		if(!flag){return count;}
		else return -1;
	}
	public synchronized OrderInfo queryInfoById(int id){
		OrderInfo orderInfo = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		boolean flag = false;
		try{
			db = mOrderInfoSql.getWritableDatabase();
			if(db!=null){
				// Created before the query, so an orderId with no match returns an OrderInfo with
				// default fields rather than null; null comes only when opening the database
				// fails.
				orderInfo = new OrderInfo();
				String sql = "select  * from orderinfo where orderId="+id;
				cursor = db.rawQuery(sql, null);
				//取最后一条
				if(cursor!=null&&cursor.moveToLast()){
						orderInfo.setOrderId(cursor.getInt(1));		
						orderInfo.setCallType(cursor.getInt(2));
						orderInfo.setReserve(cursor.getString(3));
						orderInfo.setCarType(cursor.getInt(4));
						orderInfo.setState(cursor.getInt(5));
						orderInfo.setStartLon(cursor.getInt(6));
						orderInfo.setStartLat(cursor.getInt(7));
						orderInfo.setEndLon(cursor.getInt(8));
						orderInfo.setEndLat(cursor.getInt(9));
						orderInfo.setStartSite(cursor.getString(10));
						orderInfo.setEndSite(cursor.getString(11));
						orderInfo.setLpn(cursor.getString(12));
						orderInfo.setVid(cursor.getString(13));
						orderInfo.setDriverTel(cursor.getString(14));
						// An empty or null amount leaves the default value. A parse error ends the
						// copy and leaves flag, ct and leixing unset.
						if(cursor.getString(15)!=null&&!cursor.getString(15).equals(""))orderInfo.setAmount(Double.parseDouble(cursor.getString(15)));
						orderInfo.setFlag(cursor.getString(16));
						orderInfo.setCt(cursor.getString(17));
						orderInfo.setLeixing(cursor.getString(18));
				}
			}else{flag = true;}
		}catch(Exception e){e.printStackTrace();}
		finally{
			if(cursor!=null) cursor.close();
			if(db!=null) db.close();
		}
		if(!flag){return orderInfo;}
		else return null;
	}
	
	public synchronized int searchAppointOrderByReserve(String time){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		boolean flag = false;
		try{
			db = mOrderInfoSql.getWritableDatabase();
			if(db!=null){
				String sql="select * from orderinfo where reserve = ? and callType=1 and state in(0, 2, 3)";
				cursor=db.rawQuery(sql, new String[]{String.valueOf(time)});
				if(cursor!=null){
					if(cursor.moveToNext()){
						// Returning inside the try still runs finally, which closes the cursor and
						// the database first.
						return 1;//有此时间的订单
					}
					return 2;//没有此时间的订单
				}
			}else{flag = true;}
		}catch(Exception e){e.printStackTrace();}
		finally{
			if(cursor!=null) cursor.close();
			if(db!=null) db.close();
		}
		if(flag) return -1;
		else return -1;
	}
	
}
