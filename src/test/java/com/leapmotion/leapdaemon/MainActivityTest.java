/*
 * Checks MainActivity against the Host setup, whose binder is the one the activity binds to. The
 * tests cover the four check rows, the start/stop label, a pause kept across launches and
 * finishing on an attach intent. They also cover first-run asset copying and the viewer button
 * shown when an internal marker file exists.
 */
package com.leapmotion.leapdaemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private final Host host = new Host();
	
	private static void assertChecks(Activity activity, boolean... expected)
	{
		// expected needs one entry per CHECKS row, in the same order; with fewer entries this
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < Host.CHECKS.length; i++)
			assertEquals("check " + (i + 1), expected[i], Host.ok((TextView) activity.findViewById(Host.CHECKS[i])));
	}
	
	private static Button startStop(Activity activity)
	{
		return (Button) activity.findViewById(R.id.btn_start_stop);
	}
	
	@Test
	public void statusScreenShowsTheServiceChecks()
	{
		host.plug(true);
		MainActivity activity = host.launch(null).get();
		assertChecks(activity, true, true, true, true);
		assertEquals("Pause tracking", startStop(activity).getText().toString());
		// Launching the activity also starts LeapService, not only binds to it.
		assertEquals(LeapService.class.getName(),
				shadowOf(host.app).getNextStartedService().getComponent().getClassName());
	}
	
	@Test
	public void pauseAndResumeTrackingIsKeptForTheNextLaunch() throws Exception
	{
		host.plug(true);
		ActivityController<MainActivity> controller = host.launch(null);
		startStop(controller.get()).performClick();
		// Runs pending main-looper work, such as the service's broadcast, before the state is
		// read.
		Host.idle();
		assertFalse(host.binder.isLeapSvcRunning());
		assertFalse(host.binder.isDeviceOpen());
		assertEquals("Resume tracking", startStop(controller.get()).getText().toString());
		startStop(controller.get()).performClick();
		Host.idle();
		assertTrue(host.binder.isTrackingRunning());
		assertEquals("Pause tracking", startStop(controller.get()).getText().toString());
		
		startStop(controller.get()).performClick();
		// The pause is clicked and the activity is fully destroyed; the relaunch must still show
		// the paused state.
		controller.pause().stop().destroy();
		MainActivity next = host.launch(null).get();
		assertFalse(host.binder.isLeapSvcRunning());
		assertEquals("Resume tracking", startStop(next).getText().toString());
	}
	
	@Test
	public void checksFollowTheControllerLive()
	{
		MainActivity activity = host.launch(null).get();
		// No device is plugged before launch, so every row is off; the rows then change without a
		// relaunch.
		assertChecks(activity, false, false, false, false);
		UsbDevice device = host.plug(true);
		assertChecks(activity, true, true, true, true);
		host.unplug(device);
		assertChecks(activity, false, false, false, false);
	}
	
	@Test
	public void launchOnAttachClosesAfterOneRefresh() throws Exception
	{
		host.plug(true);
		MainActivity activity = host.launch(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)).get();
		// Launched by an attach intent, the activity finishes at once while tracking is left
		// running.
		assertTrue(activity.isFinishing());
		assertTrue(host.binder.isTrackingRunning());
	}
	
	@Test
	public void assetsAreCopiedOnFirstRunOnly()
	{
		File copied = new File(host.data, "readme.txt");
		copied.delete();
		host.launch(null).pause().stop().destroy();
		assertTrue(copied.length() > 0);
		copied.delete();
		host.launch(null);
		// The second launch is expected not to restore the deleted file, so copying happens on the
		// first run only.
		assertFalse(copied.exists());
	}
	
	@Test
	public void internalBuildShowsViewerButtonWhileTracking() throws Exception
	{
		File internal = new File(host.data, "internal");
		internal.createNewFile();
		try
		{
			MainActivity activity = host.launch(null).get();
			host.plug(true);
			Button viewer = (Button) activity.findViewById(1001);
			assertEquals("Open viewer", viewer.getText().toString());
			// While the viewer button exists, the start/stop button is laid out above it.
			assertEquals(1001, ((RelativeLayout.LayoutParams) startStop(activity).getLayoutParams())
					.getRules()[RelativeLayout.ABOVE]);
			viewer.performClick();
			assertEquals(ViewerActivity.class.getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			
			startStop(activity).performClick();
			Host.idle();
			assertNull(activity.findViewById(1001));
			// Once tracking is paused, the viewer button is removed and start/stop returns to the
			// bottom of the parent.
			assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) startStop(activity)
					.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		}
		finally
		{
			// Deleted in finally so the marker does not leak into other tests that share the data
			// folder.
			internal.delete();
		}
	}
}
