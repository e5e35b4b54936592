/*
 * Drives LeapService through its binder alone, following one device through permission request,
 * grant, unplug, replug and stop. At each step it checks the flags and the notification text.
 */
package com.leapmotion.leapdaemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeapServiceTest
{
	private final Host host = new Host();
	
	private String notificationText()
	{
		NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 1 is the service's NOTIFICATION_ID.
		return shadowOf(manager).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}
	
	@Test
	public void controllerIsAskedForOpenedAndClosed() throws Exception
	{
		UsbDevice device = host.plug(false);
		host.binder.startLeap();
		// FLAG_NO_CREATE returns null unless a matching PendingIntent exists, so a non-null result
		// shows that openDevice requested permission.
		assertNotNull("permission asked", PendingIntent.getBroadcast(host.app, 0,
				new Intent(Host.PERMISSION_ACTION), PendingIntent.FLAG_NO_CREATE));
		assertTrue(host.binder.isLeapSvcRunning());
		assertFalse(host.binder.isDeviceOpen());
		assertFalse(host.binder.isTrackingRunning());
		assertEquals("Tracking running", notificationText());
		
		host.grant(device);
		assertTrue(host.binder.isDeviceOpen());
		assertTrue(host.binder.isTrackingRunning());
		host.unplug(device);
		assertFalse(host.binder.isDeviceOpen());
		// Unplugging closes the connection but keeps the running flag, so the replug below reopens
		// the device without another startLeap.
		assertTrue(host.binder.isLeapSvcRunning());
		
		host.plug(true);
		assertTrue(host.binder.isTrackingRunning());
		host.binder.stopLeap();
		assertFalse(host.binder.isDeviceOpen());
		assertFalse(host.binder.isLeapSvcRunning());
		// Permission stays granted after stopLeap; only the connection is closed.
		assertTrue(host.binder.isDevicePermitted());
		assertEquals("Tracking paused", notificationText());
	}
}
