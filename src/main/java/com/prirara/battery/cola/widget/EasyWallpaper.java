/*
 * Live wallpaper that slides one bitmap over a black background along a looping sine/cosine path.
 * Each engine redraws through a Handler every 16 ms while visible, and also whenever the
 * home-screen offsets change. The scroll phase is a field of the service, so every engine shares
 * it, and each new engine resets it to zero.
 */
package com.prirara.battery.cola.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.Random;

public class EasyWallpaper extends WallpaperService
{

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	double scrollPhase;

	@Override
	public Engine onCreateEngine()
	{
		return new WallpaperEngine();
	}

	class WallpaperEngine extends Engine
	{
		private final Handler handler = new Handler();
		private final Runnable drawRunnable = new Runnable()
		{
			public void run()
			{
				drawFrame();
			}
		};
		private boolean visible = true;

		WallpaperEngine()
		{
			scrollPhase = 0;
		}

		public void onCreate(SurfaceHolder surfaceHolder)
		{

			super.onCreate(surfaceHolder);
		}



		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset)
		{
			drawFrame();

		}

		public void onSurfaceDestroyed(SurfaceHolder holder)
		{
			super.onSurfaceDestroyed(holder);
			this.visible = false;
			handler.removeCallbacks(drawRunnable);

		}

		private Random random = new Random(System.currentTimeMillis());
		public Bitmap bitmap;

		{
			// The instance initializer decodes the bitmap once per engine, when the engine is
			// constructed.
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.p08);
		}

		void drawFrame()
		{
			
			final SurfaceHolder holder = getSurfaceHolder();

			Canvas canvas = null;
			try
			{
				canvas = holder.lockCanvas();
				if (canvas != null)
				{
					canvas.drawColor(Color.BLACK);

					// The horizontal offset runs from minus the bitmap width when the sine is -1
					// (just off the left edge) to the canvas width when it is 1 (just off the
					// right). For example, with a 480 canvas and a 120 bitmap, dx goes from -120
					// through 180 at sine 0 to 480.
					int dx = -bitmap.getWidth() + (int) ((canvas.getWidth() + bitmap.getWidth()) * (1.0 + Math.sin(scrollPhase * 1.849312)) / 2);

					// The vertical offset swings from 0 to the canvas height on a cosine of the
					// phase. The sine above uses a different multiple of the phase, so x and y
					// cycle at different rates.
					int dy = (int) (canvas.getHeight() * ((1.0 + Math.cos(scrollPhase)) / 2));
					canvas.drawBitmap(bitmap, dx, dy, null);

					// Advance the scroll phase
					scrollPhase += 0.007893448878366315;
					

				}
			} finally
			{
				// The canvas is unlocked only when lockCanvas returned one; it returns null while
				// the surface is not ready.
				if (canvas != null)
					holder.unlockCanvasAndPost(canvas);
			}
			
			// Reschedule the next redraw
			handler.removeCallbacks(drawRunnable);
			if (visible)
			{
				// 1000 / 60 is integer division, giving a 16 ms delay. Pending callbacks are
				// removed just before this, so draws triggered by offset changes never start a
				// second redraw loop.
				handler.postDelayed(drawRunnable, 1000 / 60);
			}

		}



		public void onVisibilityChanged(boolean visible)
		{
			// Hiding the wallpaper cancels the queued frame. Showing it posts one at once, and
			// drawFrame then keeps rescheduling itself.
			this.visible = visible;
			if (visible)
			{
				handler.post(drawRunnable);
			} else
			{
				handler.removeCallbacks(drawRunnable);
			}

		}

	}

}
