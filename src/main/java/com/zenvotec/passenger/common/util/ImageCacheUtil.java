/*
 * getBitmapFromUrl downloads and decodes on a new thread, crops the result to a circle and posts
 * it to the given Handler. The Handler's thread then receives either the success code with the
 * Bitmap or the failure code. calculateInSampleSize is a separate helper for decoding at reduced
 * size.
 */
package com.zenvotec.passenger.common.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;

/**
 * 下载图片，结果发给Handler：1111成功（obj为Bitmap），2222失败
 */
public class ImageCacheUtil {

	public static final int IMG_GET_SUCCESS = 1111;
	public static final int IMG_GET_FAIL = 2222;

	private Handler handler;

	public ImageCacheUtil(Context context, Handler handler) {
		this.handler = handler;
	}

	public void getBitmapFromUrl(final String url) {
		new Thread(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(5000);
					InputStream is = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A network or decode error leaves bitmap null, and decodeStream also returns null
				// for data it cannot decode, so both lead to the failure message.
				if (bitmap != null) {
					handler.obtainMessage(IMG_GET_SUCCESS, makeRoundCorner(bitmap)).sendToTarget();
				} else {
					handler.sendEmptyMessage(IMG_GET_FAIL);
				}
			}
		}).start();
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Doubles while both halved sides still reach the request, and outHeight and outWidth must
		// already be filled in. For 1000×800 with 200×200: 2 passes (500, 400), 4 passes (250,
		// 200), 8 fails at 125, so the result is 4.
		while (options.outHeight / (inSampleSize * 2) >= reqHeight
				&& options.outWidth / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		return inSampleSize;
	}

	/**
	 * 转圆形图片
	 */
	public static Bitmap makeRoundCorner(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The opaque oval goes down first; SRC_IN then keeps bitmap pixels only inside it, so the
		// corners stay transparent.
		canvas.drawOval(new RectF(0, 0, size, size), paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The source is the top-left size×size square, so a 200×100 bitmap gives a 100-pixel
		// circle from its left half.
		canvas.drawBitmap(bitmap, new Rect(0, 0, size, size), new Rect(0, 0, size, size), paint);
		return output;
	}
}
