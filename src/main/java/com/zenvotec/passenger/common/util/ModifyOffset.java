/*
 * Converts coordinates using X and Y offset grids read once from a stream. getInstance fills the
 * shared static arrays on its first call, and later calls ignore their stream. s2c adds the
 * interpolated offsets and c2s subtracts them, refining the point over up to 10 passes.
 */
package com.zenvotec.passenger.common.util;

import java.io.InputStream;
import java.io.ObjectInputStream;

public class ModifyOffset
{
	private static ModifyOffset modifyOffset = null;
	
	/**
	 * Each row holds 660 cells at 0.1-degree steps, starting from longitude 72.0 and latitude
	 * 10.0. The highest index read is 448*660+658+661 = 296999, which fits in 297000.
	 */
	static double[] X = new double[297000];
	static double[] Y = new double[297000];

	private ModifyOffset(InputStream inputStream) throws Exception
	{
		init(inputStream);
	}
	
	public synchronized static  ModifyOffset getInstance(InputStream is) throws Exception
	{
		if(null == modifyOffset)
		{
			modifyOffset = new ModifyOffset(is);
		}
		return modifyOffset;
	}
	
	public void init(InputStream inputStream) throws Exception
	{
		ObjectInputStream in = new ObjectInputStream(inputStream);
		int i = 0;
		try
		{
			// The ints alternate x, y: an even i fills X[i/2] and an odd i fills Y[(i-1)/2], each
			// divided by 100000. Reading stops when available() reports 0.
			while(in.available() > 0)
			{
				if((i&1)==1)
					Y[i-1>>1] = in.readInt()/100000.0;
				else
					X[i>>1] = in.readInt()/100000.0;
				i++;
			}
		}
		finally
		{
			if(null != in)
				in.close();
		}
	}
	
	public PointDouble s2c(PointDouble pt)
	{
		int ix, iy, cnt = 10;
		double x = pt.lon, y = pt.lat, dx, dy;
		while (cnt-->0)
		{
			// 超出偏移表范围时返回原坐标
			if (x < 71.9989 || x > 137.8998 || y < 9.9997 || y > 54.8996)
				return pt;
			// For example, x=116.35 and y=39.95 give ix=443, iy=299 and dx=dy=0.5, so the four
			// cells starting at index 197783 are each weighted 0.25.
			ix = (int)(10*(x-72.0));
			iy = (int)(10*(y-10.0));
			dx = 10*(x-72.0-0.1*ix);
			dy = 10*(y-10.0-0.1*iy);
			x = (x+pt.lon+(1.0-dx)*(1.0-dy)*X[iy*660 + ix]+(1.0-dy)*dx*X[iy*660 + ix +1]+dx*dy*X[iy*660 + ix + 661]+(1.0-dx)*dy*X[iy*660 + ix + 660]-x)/2.0;
			y = (y+pt.lat+(1.0-dx)*(1.0-dy)*Y[iy*660 + ix]+(1.0-dy)*dx*Y[iy*660 + ix +1]+dx*dy*Y[iy*660 + ix + 661]+(1.0-dx)*dy*Y[iy*660 + ix + 660]-y)/2.0;
		}
		// y (latitude) is passed before x.
		pt = new PointDouble(y, x);
		return pt;
	}
	
	public PointDouble c2s(PointDouble pt)
	{
		int ix, iy, cnt = 10;
		double x = pt.lon, y = pt.lat, dx, dy;
		while (cnt-->0)
		{
			// 超出偏移表范围时返回原坐标
			if (x < 71.9989 || x > 137.8998 || y < 9.9997 || y > 54.8996)
				return pt;
			ix = (int)(10*(x-72.0));
			iy = (int)(10*(y-10.0));
			dx = 10*(x-72.0-0.1*ix);
			dy = 10*(y-10.0-0.1*iy);
			x = (x+pt.lon-(1.0-dx)*(1.0-dy)*X[iy*660 + ix]-(1.0-dy)*dx*X[iy*660 + ix +1]-dx*dy*X[iy*660 + ix + 661]-(1.0-dx)*dy*X[iy*660 + ix + 660]+x)/2.0;
			y = (y+pt.lat-(1.0-dx)*(1.0-dy)*Y[iy*660 + ix]-(1.0-dy)*dx*Y[iy*660 + ix +1]-dx*dy*Y[iy*660 + ix + 661]-(1.0-dx)*dy*Y[iy*660 + ix + 660]+y)/2.0;
		}
		pt = new PointDouble(y, x);
		return pt;
	}

}
