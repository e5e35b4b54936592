/*
 * Full-screen SDL viewer that keeps the display on while it is visible. A wake lock is acquired in
 * onCreate and released in onDestroy. The inherited SDL surface is sized to the display and placed
 * in an inflated layout in onStart. The activity finishes when it stops or when the screen turns
 * off, so each visit creates a fresh instance. Touch events are only logged.
 */
package com.leapmotion.leapdaemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import org.libsdl.app.SDLActivity;

public class ViewerActivity extends SDLActivity {
	protected PowerManager.WakeLock mWakeLock;
	private static final String TAG = "ViewerActivity";
	private ILeapService				  mService;
	private boolean					  mBound;
	private Intent						mServiceIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Size the surface to the full display
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// These are fields inherited from SDLActivity; they get the display size in pixels here.
		mSurfaceWidth = metrics.widthPixels;
		mSurfaceHeight = metrics.heightPixels;
		mServiceIntent = new Intent(this, LeapService.class);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"AndroidCameraViewer");
		mWakeLock.acquire();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onStart()
	{
		// register intent filter for screen off
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		// Registered before super.onStart and unregistered in onStop, so a screen-off closes the
		// viewer only while it is started.
		registerReceiver(mReceiver, filter);
		super.onStart();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.activity_camera_main, null);
		LinearLayout lLayout = (LinearLayout) v.findViewById(R.id.surface_layout);
		// Runs once per instance, because onStop always finishes the activity.
		lLayout.addView(mSurface);
		
		setContentView(v);
	}
	
	@Override
	protected void onStop()
	{
		unregisterReceiver(mReceiver);
		super.onStop();
		// Finishing here keeps the viewer and its wake lock from surviving in the background.
		finish();
	}
	
	@Override
	public void onDestroy()
	{
		Log.e(TAG, "onDestroy");
		super.onDestroy();
		// Pairs with the acquire in onCreate; the lock is not reference-checked before release.
		mWakeLock.release();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 switch(event.getAction()) {
		 case MotionEvent.ACTION_DOWN:
			 Log.e(TAG, "down:" + event.getX()+":" + event.getY());
			 break;
		 case MotionEvent.ACTION_UP:
			 Log.e(TAG, "up:" + event.getX()+":" + event.getY());
			 break;
		 }
		 // Returns true for every action, so all touches are consumed and only DOWN and UP are
		 // logged.
		 return true;
	}
	
	public BroadcastReceiver		 mReceiver	= new BroadcastReceiver()
	{
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
			{
				Log.e(TAG, "ACTION_SCREEN_OFF");
				finish();
			}
		}
		
	};
	
}
