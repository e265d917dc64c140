package com.pellavik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolor.AppApplication;
import com.pellavik.menu.Categories;
import com.pellavik.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Callable;

/**
 * The start (README): `mvn -q -B test -Dtest=Launch [-Duri=pellavik://...]`. The host's part only: it starts the
 * backend stand-in, creates LandingActivity as the launcher (or a link) does, follows it to MainActivity, idles the
 * main looper until the home screen has loaded, then prints what the screen shows and writes target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void run() throws Exception {
		MainActivity main = start(System.getProperty("uri"));
		View root = main.getWindow().getDecorView();
		System.out.println("== Screen ==");
		printTexts(root, false);
		System.out.println("== Sliding menu ==");
		printTexts(main.findViewById(R.id.fl_menu_fragment_container), true);
		Intent next = shadowOf(main).peekNextStartedActivity();
		if (next != null)
			System.out.println("== Opens next: " + next.getComponent());
		try {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			new File("target").mkdirs();
			FileOutputStream out = new FileOutputStream("target/launch.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("== Picture: target/launch.png");
		} catch (Throwable e) {
			System.out.println("== No picture: " + e);
		}
	}

	/** Starts the app from its launcher (uri null) or from a link, and returns MainActivity once home has loaded. */
	static MainActivity start(String uri) throws Exception {
		BackendServer.start();
		// What a device gives and the host lacks: the package's signing certificate, read in MainActivity.onCreate.
		PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.pellavik");
		info.signatures = new Signature[] { new Signature(new byte[] { 1 }) };
		Intent intent = uri == null
				? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				: new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, intent).setup().get();
		final Categories before = AppApplication.sCatagories;
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(landing).getNextStartedActivity())
				.setup().get();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return AppApplication.sCatagories != before && AppApplication.sFoodCriterias != null
						&& main.findViewById(R.id.pl_main).getVisibility() != View.VISIBLE;
			}
		});
		return main;
	}

	/** Idles the main looper, where the app's tasks post their results, until done or 30 s have passed. */
	static void idleUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (!done.call() && System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Holds the app's background tasks from now on, as a slow network does; closeThenAnswer runs them. */
	static List<Runnable> holdTasks() {
		final List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable task) {
				held.add(task);
			}
		});
		return held;
	}

	/** The user closes the screen; then the held tasks get their answers and post them, as late replies do. */
	static void closeThenAnswer(Activity screen, List<Runnable> held) throws Exception {
		Instrumentation host = new Instrumentation();
		host.callActivityOnPause(screen);
		host.callActivityOnStop(screen);
		host.callActivityOnDestroy(screen);
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable task : held) {
			Thread thread = new Thread(task);
			thread.start();
			thread.join();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void printTexts(View view, boolean hidden) {
		if (view == null || (!hidden && view.getVisibility() != View.VISIBLE))
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i), hidden);
	}
}
