/*
 * Keeps a USB connection to an attached device with vendor id VENDOR_ID open only while a client
 * has asked it to track. Clients use the ILeapService binder: startLeap sets mRunning and opens
 * the device, stopLeap clears it and closes the connection, and the query methods read mRunning
 * and mConnection. USB attach, detach and permission broadcasts reach mUsbReceiver. It opens or
 * closes the connection to match, then re-broadcasts BROADCAST_ACTION so listeners refresh.
 */
package com.leapmotion.leapdaemon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.IBinder;
import android.util.Log;

public class LeapService extends Service
{
	private static final String TAG = "LeapService";
	private static final int VENDOR_ID = 0xf182;
	private static final int NOTIFICATION_ID = 1;
	private static final String ACTION_USB_PERMISSION = "com.leapmotion.leapdaemon.USB_PERMISSION";
	private static final String BROADCAST_ACTION = "com.leapmotion.leapdaemon.BROADCAST_ACTION";
	private UsbManager					mUsbManager;
	private UsbDeviceConnection			mConnection;
	private boolean					  mRunning;
	
	private final ILeapService.Stub	  mBinder	= new ILeapService.Stub()
	{
		@Override
		public void startLeap()
		{
			Log.d(TAG, "startLeap");
			// Set before openDevice, which returns early unless tracking is on.
			mRunning = true;
			openDevice();
			startForeground(NOTIFICATION_ID,
					buildNotification(R.string.noti_subject_running, R.drawable.ic_launcher_run));
			sendBroadcast(new Intent(BROADCAST_ACTION));
		}
		
		@Override
		public void stopLeap()
		{
			Log.d(TAG, "stopLeap");
			mRunning = false;
			closeDevice();
			// false keeps the notification up, and the notify below reuses NOTIFICATION_ID so the
			// paused text replaces the running one.
			stopForeground(false);
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(
					NOTIFICATION_ID, buildNotification(R.string.noti_subject_paused, R.drawable.ic_launcher));
			sendBroadcast(new Intent(BROADCAST_ACTION));
		}
		
		@Override
		public boolean isDeviceConnected()
		{
			return findDevice() != null;
		}
		
		@Override
		public boolean isDevicePermitted()
		{
			UsbDevice device = findDevice();
			return device != null && mUsbManager.hasPermission(device);
		}
		
		@Override
		public boolean isDeviceOpen()
		{
			return mConnection != null;
		}
		
		@Override
		public boolean isTrackingRunning()
		{
			// False while a permission request is still pending, since no connection exists yet.
			return mRunning && mConnection != null;
		}
		
		@Override
		public boolean isLeapSvcRunning()
		{
			return mRunning;
		}
	};
	
	private BroadcastReceiver			mUsbReceiver	= new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			Log.d(TAG, "onReceive " + action);
			// Closes only when no matching device remains, so detaching some other USB device
			// keeps the connection.
			if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action))
			{
				// The detached device has left the list already
				if (findDevice() == null)
					closeDevice();
			}
			else if (!ACTION_USB_PERMISSION.equals(action)
					|| intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
			{
				// Reached on attach and on a granted permission reply; a denied reply skips this,
				// leaving the device closed until the next attach.
				openDevice();
			}
			sendBroadcast(new Intent(BROADCAST_ACTION));
		}
	};
	
	@Override
	public void onCreate()
	{
		Log.d(TAG, "onCreate");
		super.onCreate();
		mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
		IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.addAction(ACTION_USB_PERMISSION);
		registerReceiver(mUsbReceiver, filter);
	}
	
	@Override
	public void onDestroy()
	{
		Log.d(TAG, "onDestroy");
		unregisterReceiver(mUsbReceiver);
		closeDevice();
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}
	
	private UsbDevice findDevice()
	{
		// Returns the first match in the map's iteration order, or null when none is attached.
		for (UsbDevice device : mUsbManager.getDeviceList().values())
		{
			if (device.getVendorId() == VENDOR_ID)
				return device;
		}
		return null;
	}
	
	/** While tracking, opens the attached controller, or asks for permission to. */
	private void openDevice()
	{
		UsbDevice device = findDevice();
		if (!mRunning || device == null || mConnection != null)
			return;
		if (mUsbManager.hasPermission(device))
		{
			Log.d(TAG, "openDevice");
			// UsbManager.openDevice returns null when the device cannot be opened, leaving
			// isDeviceOpen false while the service still counts as running.
			mConnection = mUsbManager.openDevice(device);
		}
		else
		{
			Log.d(TAG, "requestPermission");
			// The answer arrives as an ACTION_USB_PERMISSION broadcast, and mUsbReceiver then
			// calls this method again to open the device.
			mUsbManager.requestPermission(device,
					PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0));
		}
	}
	
	private void closeDevice()
	{
		if (mConnection != null)
		{
			Log.d(TAG, "closeDevice");
			mConnection.close();
			// Cleared so a later openDevice can connect again and a repeat close does nothing.
			mConnection = null;
		}
	}
	
	private Notification buildNotification(int text, int icon)
	{
		return new Notification.Builder(this).setContentTitle(getString(R.string.noti_title))
				.setContentText(getString(text)).setSmallIcon(icon).build();
	}
}
