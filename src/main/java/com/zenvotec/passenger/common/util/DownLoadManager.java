/*
 * Copies the body at a URL into updata.apk at the external storage root and moves a progress
 * dialog forward by bytes received. The file is returned when the stream ends, and any I/O error
 * goes to the caller after both streams are closed.
 */
package com.zenvotec.passenger.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.ProgressDialog;
import android.os.Environment;

/**
 * 下载新版本apk
 */
public class DownLoadManager {

	public static File getFileFromServer(String path, ProgressDialog pd) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(5000);
		// The maximum is the length the server reports, so progress counted in bytes lines up with
		// it.
		pd.setMax(conn.getContentLength());
		File file = new File(Environment.getExternalStorageDirectory(), "updata.apk");
		InputStream is = conn.getInputStream();
		// Opening without append truncates any earlier download of the same name.
		FileOutputStream fos = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				pd.setProgress(total);
			}
		} finally {
			fos.close();
			is.close();
		}
		return file;
	}
}
