/*
 * Sets up Robolectric around one LeapService instance and registers its binder for bindService.
 * Helpers fake plugging, unplugging and granting a USB device. Each helper first changes the
 * shadow UsbManager, then sends the matching broadcast. It idles the main looper so the receivers
 * have run before it returns.
 */
package com.leapmotion.leapdaemon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The host's part around the app: the data folder, the service binding, the controller and the user. */
class Host
{
	static final int[] CHECKS = { R.id.text_header_1, R.id.text_header_2, R.id.text_header_3,
			R.id.text_header_4 };
	/**
	 * Must equal LeapService's permission action so that grant reaches its receiver.
	 */
	static final String PERMISSION_ACTION = "com.leapmotion.leapdaemon.USB_PERMISSION";
	final Application app = RuntimeEnvironment.getApplication();
	final File data = new File(app.getApplicationInfo().dataDir);
	final UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
	final LeapService service = Robolectric.buildService(LeapService.class).create().get();
	final ILeapService binder = ILeapService.Stub.asInterface(service.onBind(null));
	
	Host()
	{
		data.mkdirs();
		// Makes bindService for LeapService hand back this same binder, so the activity and the
		// tests see one service state.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LeapService.class),
				binder.asBinder());
	}
	
	ActivityController<MainActivity> launch(Intent intent)
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		idle();
		return controller;
	}
	
	UsbDevice plug(boolean permitted)
	{
		// Vendor id 0xf182 matches LeapService's VENDOR_ID, so findDevice picks this device.
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0xf182, 3, 0, 0, 0, null, null, "1.0",
				new UsbConfiguration[0], null, false, false, false, false, false).build(new IUsbSerialReader.Stub()
		{
			@Override
			public String getSerial(String packageName)
			{
				return "";
			}
		});
		shadowOf(usb).addOrUpdateUsbDevice(device, permitted);
		send(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED), device);
		return device;
	}
	
	void unplug(UsbDevice device)
	{
		// Removed before the detach broadcast so the receiver finds no device and closes.
		shadowOf(usb).removeUsbDevice(device);
		send(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED), device);
	}
	
	/** The system's answer once the user accepts the permission request. */
	void grant(UsbDevice device)
	{
		// Granted before the broadcast so the receiver's hasPermission check already passes.
		usb.grantPermission(device);
		send(new Intent(PERMISSION_ACTION)
				.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true), device);
	}
	
	private void send(Intent intent, UsbDevice device)
	{
		app.sendBroadcast(intent.putExtra(UsbManager.EXTRA_DEVICE, device));
		idle();
	}
	
	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	/** Whether a check row shows the accept icon. */
	static boolean ok(TextView row)
	{
		// Index 2 of getCompoundDrawables is the right-hand drawable.
		return shadowOf(row.getCompoundDrawables()[2]).getCreatedFromResId() == R.drawable.ic_action_accept;
	}
}
