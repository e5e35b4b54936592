package com.leapmotion.leapdaemon;

import android.hardware.usb.UsbDevice;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app with Robolectric as its host and prints each screen a user sees. An example, not
 * a test: it asserts nothing, and only `mvn -q test -Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	private static void print(String step, MainActivity activity)
	{
		StringBuilder screen = new StringBuilder("\n=== " + step + " ===\n");
		for (int id : Host.CHECKS)
		{
			TextView row = (TextView) activity.findViewById(id);
			screen.append(String.format("  %-20s %s%n", row.getText(), Host.ok(row) ? "OK" : "NO"));
		}
		screen.append("  [ " + ((TextView) activity.findViewById(R.id.btn_start_stop)).getText() + " ]\n");
		screen.append("  viewer button: " + (activity.findViewById(1001) != null ? "shown" : "none") + "\n");
		System.out.println(screen);
	}
	
	@Test
	public void start()
	{
		ShadowLog.stream = System.out;
		Host host = new Host();
		UsbDevice device = host.plug(false);
		MainActivity activity = host.launch(null).get();
		print("App opened, controller plugged in", activity);
		host.grant(device);
		print("Permission granted", activity);
		activity.findViewById(R.id.btn_start_stop).performClick();
		Host.idle();
		print("Start/stop tapped", activity);
		activity.findViewById(R.id.btn_start_stop).performClick();
		Host.idle();
		print("Start/stop tapped again", activity);
	}
}
