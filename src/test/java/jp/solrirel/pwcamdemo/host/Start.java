/*
 * Builds and draws the launcher activity p02 under Robolectric's native graphics, then layers any
 * showing dialog on top in the same bitmap. The window's decor view is drawn first. A dialog still
 * showing after that is dimmed in over it and centred, and its title, message and texts are
 * printed too. printTexts walks both view trees depth first.
 */
package jp.solrirel.pwcamdemo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import jp.solrirel.pwcamdemo.one.p02;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start in its host, Robolectric: launches the launcher activity p02 as a new install
 * would, lets the main looper run, prints what the screen shows and writes target/start.png.
 * Run by the README's start command; it asserts nothing and is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		p02 activity = Robolectric.buildActivity(p02.class).setup().get();
		// Idling runs the work posted to the main looper during setup, so any dialog it shows
		// exists before the screen is read.
		shadowOf(Looper.getMainLooper()).idle();

		View window = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getTitle());
		printTexts(window);

		// The decor view's size is known only after setup() has laid the window out, and that size
		// becomes the PNG's.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		window.draw(canvas);

		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			if (dialog instanceof AlertDialog) {
				System.out.println("== dialog: " + shadowOf((AlertDialog) dialog).getTitle());
				System.out.println(shadowOf((AlertDialog) dialog).getMessage());
			}
			View view = dialog.getWindow().getDecorView();
			printTexts(view);
			// A half-alpha black wash dims the screen. A 280 by 200 dialog on a 320 by 480 screen
			// would then be drawn from (20, 140).
			canvas.drawColor(Color.argb(128, 0, 0, 0));
			canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
			view.draw(canvas);
		}

		String path = "target/start.png";
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screen written to " + path);
	}

	private static void printTexts(View aView) {
		// A view that is not VISIBLE is skipped along with all its children.
		if (aView.getVisibility() != View.VISIBLE) {
			return;
		}
		if (aView instanceof TextView && ((TextView) aView).getText().length() > 0) {
			System.out.println("  [" + ((TextView) aView).getText() + "]");
		}
		if (aView instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) aView;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
