package com.android.offswitch;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.sybebex.offswitch.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

/**
 * Starts Offswitch under Robolectric as the launcher does, on the 800x480 landscape display of
 * robolectric.properties: the launcher's activity, its surface made by the stand-in so that the
 * real game loop runs. After a few seconds (-Dseconds, 3 by default) it writes what the screen
 * shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), Offswitch.class.getName());
		Offswitch activity = Robolectric.buildActivity(Offswitch.class, launch).setup().get();
		ScreenSurface.Screen screen = ((ScreenSurface) Shadow.extract(activity.findViewById(R.id.offview))).getScreen();
		screen.create(Offswitch.screenWidth, Offswitch.screenHeight);
		Thread.sleep(1000L * Integer.getInteger("seconds", 3));
		shadowOf(Looper.getMainLooper()).idle();
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		screen.destroy();
		System.out.println("Level " + ((OffswitchView) activity.findViewById(R.id.offview)).level
				+ " on screen: target/screen.png");
	}
}
