package com.android.offswitch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the device's screen surface under Robolectric, whose SurfaceView holder hands out
 * no canvas and never reports the surface created. This holder hands out a Canvas over a
 * screen-sized Bitmap, so the game loop draws real pixels there, and reports the surface created,
 * changed and destroyed when told to; its Surface is valid from creation until destruction.
 */
@Implements(SurfaceView.class)
public class ScreenSurface extends ShadowSurfaceView {
	private final Screen screen = new Screen();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return screen;
	}

	public Screen getScreen() {
		return screen;
	}

	/** The holder: its bitmap is what the screen shows. */
	public static class Screen extends FakeSurfaceHolder {
		public Bitmap bitmap;
		private final Surface surface = new Surface() {
			@Override
			public boolean isValid() {
				return bitmap != null;
			}
		};

		/** Makes the surface and tells the callbacks it was created and sized. */
		public void create(int width, int height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			for (SurfaceHolder.Callback callback : getCallbacks())
				callback.surfaceCreated(this);
			emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
		}

		/** Tells the callbacks the surface is gone. */
		public void destroy() {
			for (SurfaceHolder.Callback callback : getCallbacks())
				callback.surfaceDestroyed(this);
			bitmap = null;
		}

		@Override
		public Surface getSurface() {
			return surface;
		}

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return bitmap == null ? null : new Canvas(bitmap);
		}
	}
}
