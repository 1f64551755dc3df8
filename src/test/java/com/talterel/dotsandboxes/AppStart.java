/*
 * Drives the app under Robolectric without a device. Host.park first parks the Facebook SDK's
 * background work; open then builds each activity through its full lifecycle. find resolves each
 * tap name, searching the showing dialog before the activity. After each tap the main looper runs
 * for a second so posted work and started activities surface, and an activity the tap started
 * becomes the front one for the later taps.
 */
package com.talterel.dotsandboxes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: Robolectric is this app's host. Starts the manifest's launcher activity, taps the
 * views named in the property "taps" (comma separated id names or view tags, on the activity in
 * front, following each activity a tap starts), then prints the texts shown and writes
 * target/start.png. Run: mvn -B test -Dtest=AppStart -Dtaps=home_btn_offline,HORIZONTAL_1
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Host.park();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity front = open(launch);
		// An unset property splits into one empty name, which is skipped, so no taps are made.
		for (String tap : System.getProperty("taps", "").split(",")) {
			if (tap.trim().isEmpty())
				continue;
			View view = find(front, tap.trim());
			if (view == null)
				throw new IllegalArgumentException("no view named " + tap + " on " + front.getLocalClassName());
			view.performClick();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			// Only starts with an explicit component are followed; an implicit intent leaves the
			// current activity in front.
			Intent next = shadowOf(front).getNextStartedActivity();
			if (next != null && next.getComponent() != null)
				front = open(next);
		}
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		System.out.println("== " + front.getLocalClassName());
		print(front.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView());
		}
		screenshot(front, dialog);
	}

	private Activity open(Intent intent) throws Exception {
		// The component's class is loaded by name and must subclass Activity, otherwise asSubclass
		// throws.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** A view of the showing dialog or the activity, by id name (the app's or android's) or by tag. */
	private View find(Activity front, String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's tree is searched first, so a name present in both resolves to the dialog's
		// view.
		View[] roots = dialog != null && dialog.isShowing()
				? new View[] { dialog.getWindow().getDecorView(), front.getWindow().getDecorView() }
				: new View[] { front.getWindow().getDecorView() };
		for (View root : roots) {
			for (String pkg : new String[] { front.getPackageName(), "android" }) {
				// getIdentifier returns 0 for an unknown name, so that package is skipped; the tag
				// lookup follows for each root.
				int id = front.getResources().getIdentifier(name, "id", pkg);
				if (id != 0 && root.findViewById(id) != null)
					return root.findViewById(id);
			}
			if (root.findViewWithTag(name) != null)
				return root.findViewWithTag(name);
		}
		return null;
	}

	private void print(View view) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}

	private void screenshot(Activity front, Dialog dialog) throws Exception {
		View root = front.getWindow().getDecorView();
		// A view never laid out reports 0 width or height; the minimum of 1 keeps createBitmap
		// from rejecting the size.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		root.draw(canvas);
		if (dialog != null && dialog.isShowing()) {
			View top = dialog.getWindow().getDecorView();
			// The dialog is drawn centred over the activity, e.g. a 1080-pixel-wide root and an
			// 800-pixel-wide dialog shift it right by 140 pixels.
			canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}
}
