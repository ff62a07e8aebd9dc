/*
 * Runs an app start inside Robolectric with native graphics. The splash is given window focus and
 * the main looper is advanced three seconds, so work it posted with a delay can run. The activity
 * it started is then built from that Intent. The test walks the visible view tree for texts and
 * renders the decor view into a PNG.
 */
package com.wellatix.android.guide.wolfsburg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.wellatix.android.guide.GuideTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start command (see README): starts the manifest's launcher activity, lets the splash
 * hand over, prints the start screen and saves a screenshot to target/start.png.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(GuideTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.onWindowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// This is null if the splash started nothing within those three seconds, and
		// next.getComponent() then throws.
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The class is loaded by the component's name. The Intent is passed on so the started
		// activity sees the same action and extras.
		Activity start = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Activity: " + start.getClass().getName());
		System.out.println("Title:    " + start.getTitle());
		View root = start.getWindow().getDecorView();
		printTexts(root);
		// The size comes from the laid-out decor view; a width or height of zero would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}

	private static void printTexts(View pView) {
		// An invisible or gone view hides its whole subtree, so nothing under it is printed.
		if (pView.getVisibility() != View.VISIBLE) {
			return;
		}
		if (pView instanceof TextView && ((TextView) pView).getText().length() > 0) {
			System.out.println("  " + ((TextView) pView).getText());
		}
		if (pView instanceof ViewGroup) {
			ViewGroup aGroup = (ViewGroup) pView;
			for (int i = 0; i < aGroup.getChildCount(); i++) {
				printTexts(aGroup.getChildAt(i));
			}
		}
	}
}
