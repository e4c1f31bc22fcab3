/*
 * Checks that the live wallpaper engine draws frames onto an in-memory surface only while it is
 * visible. It also checks that the last frame places the engine's bitmap over black at a position
 * computed from the service's scroll phase.
 */
package com.prirara.battery.cola.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest
{
	/**
	 * The system's surface: a bitmap, 480 by 800.
	 */
	private static final class Screen implements SurfaceHolder
	{
		/**
		 * Every lockCanvas wraps this same bitmap, so each frame draws over the previous one and
		 * the bitmap ends up holding the last frame.
		 */
		final Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		/**
		 * Counts unlockCanvasAndPost calls, that is, the frames the engine finished.
		 */
		int posted;

		public Canvas lockCanvas()
		{
			return new Canvas(frame);
		}

		public void unlockCanvasAndPost(Canvas canvas)
		{
			posted++;
		}

		public void addCallback(Callback callback) {}
		public void removeCallback(Callback callback) {}
		public boolean isCreating() { return false; }
		public void setType(int type) {}
		public void setFixedSize(int width, int height) {}
		public void setSizeFromLayout() {}
		public void setFormat(int format) {}
		public void setKeepScreenOn(boolean screenOn) {}
		public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
		public Rect getSurfaceFrame() { return new Rect(0, 0, 480, 800); }
		public Surface getSurface() { return null; }
	}

	@Test
	public void framesMoveTheImageOverBlack()
	{
		final EasyWallpaper wallpaper = Robolectric.buildService(EasyWallpaper.class).create().get();
		final Screen screen = new Screen();
		// Overriding getSurfaceHolder makes the engine draw into Screen with no real surface or
		// attach step.
		final EasyWallpaper.WallpaperEngine engine = wallpaper.new WallpaperEngine()
		{
			@Override
			public SurfaceHolder getSurfaceHolder()
			{
				return screen;
			}
		};
		engine.onVisibilityChanged(true);
		// Advances the main looper clock by 500 ms and runs each callback that falls due, which
		// here yields 32 posted frames.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(32, screen.posted);

		// The last frame drew at the phase before the last step.
		final double phase = wallpaper.scrollPhase - 0.007893448878366315;
		final int width = engine.bitmap.getWidth();
		// At phase 0, sin gives x = (480 - width) / 2, which centres the image, and cos gives y =
		// 800, the bottom edge.
		final int x = -width + (int) ((480 + width) * (1.0 + Math.sin(phase * 1.849312)) / 2);
		final int y = (int) (800 * ((1.0 + Math.cos(phase)) / 2));
		// Just inside the image's top-left corner the screen shows the image, and just left of it
		// or just above it the screen shows black.
		assertEquals(engine.bitmap.getPixel(0, 0), screen.frame.getPixel(x + 1, y + 1));
		assertEquals(Color.BLACK, screen.frame.getPixel(x - 1, y + 1));
		assertEquals(Color.BLACK, screen.frame.getPixel(x + 1, y - 1));

		engine.onVisibilityChanged(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Once hidden, a further second of looper time posts no frames, so the count stays at 32.
		assertEquals(32, screen.posted);
	}
}
