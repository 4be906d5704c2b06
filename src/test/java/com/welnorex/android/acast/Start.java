/*
 * Robolectric run that builds StartupActivity from a launcher MAIN intent, optionally naming
 * another activity through a "class" extra taken from the screen system property. Before the
 * launch it starts one local HttpServer carrying the directory, reader, update-check and
 * image-scaler handlers, and writes that server's address into the SERVICEHOST preference, so the
 * app's service requests reach it. After Host.settle it prints the visible texts of the window and
 * of any showing dialog, then draws the decor view into a PNG.
 */
package com.welnorex.android.acast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnorex.android.acast.activities.StartupActivity;
import com.welnorex.android.acast.test.Host;
import com.sun.net.httpserver.HttpServer;
import standin.DirectoryServer;
import standin.ImageScalerServer;
import standin.ReaderServer;
import standin.UpdateCheckServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (its host here): launches StartupActivity as the launcher does, lets the app settle,
 * prints the texts in its window and writes a screenshot to target/start.png.
 * Run: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dscreen=FeedAdd]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		String screen = System.getProperty("screen");
		if (screen != null && screen.length() > 0) {
			// With -Dscreen=FeedAdd the extra becomes
			// com.welnorex.android.acast.activities.FeedAdd; an empty or missing property leaves
			// the plain launcher intent.
			intent.putExtra("class", "com.welnorex.android.acast.activities." + screen);
		}
		Host.install();
		// the stand-ins of the outside services (stubs/) share one local server, which the SERVICEHOST setting points at
		HttpServer services = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		new DirectoryServer(DirectoryServer.CATALOGUE).register(services);
		ReaderServer reader = new ReaderServer();
		reader.addUser("demo@example.org", "demo");
		reader.register(services);
		new UpdateCheckServer().register(services);
		new ImageScalerServer().register(services);
		services.start();
		// commit writes synchronously, and it runs before the activity is built, so the app sees
		// the local address from its first request.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(RuntimeEnvironment.getApplication().getString(R.string.SERVICEHOST_key), "http://127.0.0.1:" + services.getAddress().getPort()).commit();
		Activity activity = Robolectric.buildActivity(StartupActivity.class, intent).setup().get();
		Host.settle(40);
		View root = activity.getWindow().getDecorView();
		System.out.println("== window");
		printTexts(root);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			printTexts(dialog.getWindow().getDecorView());
		}
		// Math.max keeps each side at least 1, because createBitmap rejects a zero width or
		// height, as a window not yet laid out would give.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}

	static void printTexts(View view) {
		// A view that is not VISIBLE hides its whole subtree, so its children are not printed
		// either.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				System.out.println(text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
