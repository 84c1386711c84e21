/*
 * Launches MainActivity like the launcher would, or with an ACTION_VIEW intent for the file named
 * by the view system property. It then waits a fixed three seconds, prints every visible non-empty
 * text and renders the decor view into target/screen.png using native graphics mode.
 */
package com.garsalor.tc.vbeta;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs MainActivity as the launcher would (with -Dview=FILE as the ACTION_VIEW
 * intent that evokate() reads), prints the texts the screen shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Host.prepare();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		String view = System.getProperty("view");
		// An empty property counts as absent, so the plain ACTION_MAIN launch is kept.
		if (view != null && !view.isEmpty()) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(view)));
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The condition is never true, so this always waits the full 3000 ms.
		Host.pumpUntil(() -> false, 3000);
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// The bitmap takes the size of the laid-out decor view.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/screen.png");
	}

	private static void printTexts(View v) {
		// A view that is invisible or gone is skipped together with all of its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
