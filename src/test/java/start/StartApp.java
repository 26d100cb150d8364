/*
 * Starts two local servers, then opens three launcher activities under Robolectric in turn,
 * printing each screen's visible texts and saving a PNG of it under target/. open builds and sets
 * up an activity, lets the main looper run its queued work, then hands the decor view to
 * printTexts and screenshot. The servers are stopped in finally, so they shut down even when a
 * screen fails to open.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.global.foodpanda.android.activities.SplashScreenActivity;
import com.global.foodpanda.android.servidor.ServidorGlobal;
import com.lanrivan.activities.ScreenSlideActivity;
import com.lanrivan.servidor.ServidorLanriVan;
import com.lanrivan.util.Util;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the stand-in servers, opens each launcher under Robolectric,
 * prints the texts on screen and writes a screenshot of each to target/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ServidorLanriVan lanrivan = new ServidorLanriVan().arrancar(ServidorLanriVan.PUERTO);
		ServidorGlobal global = ServidorGlobal.arrancar();
		try {
			// com.lanrivan: the walkthrough on a first start, then (once seen) the main screen.
			open(ScreenSlideActivity.class, "lanrivan-walkthrough");
			// Runs between the two builds of ScreenSlideActivity so that the second build, as the
			// comment above says, goes on to the main screen instead of the walkthrough.
			Util.isNotFirstTime(RuntimeEnvironment.getApplication());
			Activity main = Robolectric.buildActivity(ScreenSlideActivity.class).setup().get();
			// The second build reaches the main screen by starting another activity, which the
			// shadow records. If no activity was started, getNextStartedActivity returns null and
			// this line throws.
			open(shadowOf(main).getNextStartedActivity().getComponent().getClassName(), "lanrivan-main");
			// com.global: the splash screen, with the onboarding of a first start.
			open(SplashScreenActivity.class, "global-splash");
		} finally {
			lanrivan.parar();
			global.parar();
		}
	}

	@SuppressWarnings("unchecked")
	static Activity open(String launcher, String name) throws Exception {
		// Loading the class by name lets a launcher known only at run time, as in the main-screen
		// step, take the same path. The cast is unchecked.
		return open((Class<? extends Activity>) Class.forName(launcher), name);
	}

	static Activity open(Class<? extends Activity> launcher, String name) throws Exception {
		Activity activity = Robolectric.buildActivity(launcher).setup().get();
		// Runs the work posted to the main thread during setup, so the texts and the drawing
		// include what it changed.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + " (" + activity.getClass().getName() + ")");
		printTexts(root);
		screenshot(root, name);
		return activity;
	}

	static void printTexts(View v) {
		// Views that are invisible or gone are skipped together with all their children, so only
		// text a user could see is printed. An empty TextView prints nothing.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	static void screenshot(View root, String name) throws Exception {
		// A view that was never laid out has a width or height of 0, which createBitmap rejects.
		// Each side is raised to at least 1 pixel, so a 0×1920 view gives a 1×1920 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		// Creates target/ under the working directory when it is missing, before the stream opens
		// the file.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screenshot: " + file.getAbsolutePath());
	}
}
