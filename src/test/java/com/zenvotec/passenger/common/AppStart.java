/*
 * Launches the app as a user would, with the permissions, taxis and GPS fix that startMainWithFix
 * prepares, and reports what the first screen shows. It walks the window's decor view depth first
 * and prints the text of every visible TextView. It then renders the same view into a PNG file
 * under target. Native graphics mode is what lets the drawing put real pixels into the bitmap.
 */
package com.zenvotec.passenger.common;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvotec.passenger.common.activity.MainActivity;

/**
 * The start (README): does the host's part — the taxi server stand-in with taxis near the start
 * point, ServerURLAddress pointed at it, permissions granted, a GPS fix — launches the app's
 * launcher activity, prints what the screen shows and writes target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		MainActivity main = startMainWithFix();
		View screen = main.getWindow().getDecorView();
		System.out.println("The app is running against " + server.baseUrl() + "; the screen shows:");
		print(screen);
		// The bitmap takes the decor view's laid-out size, which start-up has already measured.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static void print(View view) {
		// An invisible view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit texts extend TextView, so their labels and entered text print as well;
		// empty text is left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
