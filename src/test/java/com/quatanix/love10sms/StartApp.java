/*
 * Renders one screen of the app under Robolectric with native graphics so a person can look at it.
 * It starts TwitterApiServer and opens the menu position given by the screen system property. It
 * then prints every visible text and saves the decor view as a PNG. The fixed qualifiers set the
 * size and density of the picture.
 */
package com.quatanix.love10sms;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.TwitterApiServer;

/**
 * Starts the app for a person: mvn -q test -Dtest=StartApp [-Dscreen=N], N being the position of
 * a screen in the menu (0 tip of the day, 1 messages, 2 favorites, 3 settings). Prints what the
 * screen shows and saves a picture of it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		TwitterApiServer.start();
		// Integer.getInteger reads -Dscreen and falls back to 0 when the property is absent.
		MainActivity activity = new AppDriver().menu(Integer.getInteger("screen", 0)).activity;
		View decor = activity.getWindow().getDecorView();
		print(decor);
		// Sized from the laid-out decor view, so the qualifiers decide the picture's pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/screen.png");
	}

	private static void print(View view) {
		// A view that is not visible hides all its children too, so the walk stops there.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// The text wins; an empty field shows its hint in brackets, and a view with neither
			// prints nothing.
			String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() == null ? "" : "[" + text.getHint() + "]";
			if (!shown.isEmpty()) {
				System.out.println(shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
