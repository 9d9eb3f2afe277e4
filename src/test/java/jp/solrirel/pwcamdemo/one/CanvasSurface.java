/*
 * Replaces SurfaceView's holder in tests with one whose lockCanvas wraps the static bitmap screen,
 * so frames the app draws can be read back pixel by pixel.
 */
package jp.solrirel.pwcamdemo.one;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/** Robolectric's SurfaceView gives no canvas; this test shadow's holder draws into screen. */
@Implements(SurfaceView.class)
public class CanvasSurface extends ShadowSurfaceView {

	/**
	 * Tests set this before the app locks a canvas. Each lock wraps the same bitmap, so drawing
	 * accumulates in it.
	 */
	static Bitmap screen;

	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas() {
			return new Canvas(screen);
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}
}
