/*
 * Checks that ViewerActivity fills the display with its SDL surface and keeps the screen on with a
 * held wake lock and a window flag. It also checks that the activity closes itself when it leaves
 * the foreground or the screen turns off.
 */
package com.leapmotion.leapdaemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDLActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class ViewerActivityTest
{
	private static int surfaceSize(ViewerActivity viewer, String name) throws Exception
	{
		// The size fields are protected members of SDLActivity, so they are looked up on that
		// class and read from the viewer by reflection.
		java.lang.reflect.Field field = SDLActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.getInt(viewer);
	}
	
	@Test
	public void viewerFillsTheDisplayAndKeepsItOnUntilItLeaves() throws Exception
	{
		ActivityController<ViewerActivity> controller = Robolectric.buildActivity(ViewerActivity.class).setup();
		ViewerActivity viewer = controller.get();
		LinearLayout layout = (LinearLayout) viewer.findViewById(R.id.surface_layout);
		assertTrue(layout.getChildAt(0) instanceof SurfaceView);
		DisplayMetrics metrics = viewer.getResources().getDisplayMetrics();
		assertEquals(metrics.widthPixels, surfaceSize(viewer, "mSurfaceWidth"));
		assertEquals(metrics.heightPixels, surfaceSize(viewer, "mSurfaceHeight"));
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		assertTrue((viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		
		controller.pause().stop();
		// Stopping alone makes the viewer finish, before destroy is called.
		assertTrue(viewer.isFinishing());
		controller.destroy();
		// The wake lock is released by the time destroy completes.
		assertFalse(wakeLock.isHeld());
	}
	
	@Test
	public void screenOffClosesTheViewer()
	{
		ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class).setup().get();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Idled so the screen-off broadcast is delivered before finishing is checked.
		Host.idle();
		assertTrue(viewer.isFinishing());
	}
}
