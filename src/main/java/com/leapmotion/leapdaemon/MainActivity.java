/*
 * Shows a status screen for the tracking service and lets the user pause or resume tracking.
 * onStart binds to LeapService and registers a broadcast receiver, and onStop undoes both. Once
 * the connection callback gets the binder, the saved tracking wish is reapplied, so tracking
 * resumes on its own after a relaunch. Status icons are refreshed from the service when the
 * activity resumes, when the service connects, after a stop, and on each broadcast. On first
 * launch the bundled assets are copied into the app data directory, and a marker file there
 * decides whether a viewer button may appear.
 */
package com.leapmotion.leapdaemon;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends Activity
{
	private static final String TAG = "MainActivity";
	/**
	 * View id given to the viewer button so the start/stop button can be placed ABOVE it by id in
	 * the same RelativeLayout.
	 */
	private static final int OPENVIEWER_ID = 1001;
	/**
	 * Null until onServiceConnected and after onServiceDisconnected, so every use is guarded by a
	 * null check.
	 */
	private ILeapService				  mService;
	/**
	 * Set true right after bindService is called, without checking bindService's return value.
	 */
	private boolean					  mBound;
	private Intent						mServiceIntent;
	/**
	 * The user's chosen state, saved under TRACKING_RUN, not the service's actual state. The icons
	 * report the service's actual state.
	 */
	private boolean					  mIsTracking;
	private RelativeLayout				mMainLayout;
	private TextView					  mDeviceDetectedTextView;
	private TextView					  mPermissionTextView;
	private TextView					  mOpenTextView;
	private TextView					  mLeapRunningTextView;
	private Button						mStartStopButton;
	private SharedPreferences 			mPrefs = null;
	private static String FIRST_RUN = "FirstRun";
	private static String TRACKING_RUN = "TrackingRun";
	private Button 						mOpenViewerButton = null;
	/**
	 * Static, so once set it holds for every later instance in the same process, and nothing here
	 * sets it back to false.
	 */
	private static boolean mInternalBuild = false; 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		// Inflate the layout and keep its root so views can be added later
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMainLayout = (RelativeLayout) inflater.inflate(R.layout.activity_main, null)
				.findViewById(R.id.main_layout);
		setContentView(mMainLayout);
		mServiceIntent = new Intent(this, LeapService.class);
		mDeviceDetectedTextView = (TextView) findViewById(R.id.text_header_1);
		mPermissionTextView = (TextView) findViewById(R.id.text_header_2);
		mOpenTextView = (TextView) findViewById(R.id.text_header_3);
		mLeapRunningTextView  = (TextView) findViewById(R.id.text_header_4);
		mStartStopButton = (Button) findViewById(R.id.btn_start_stop);
		mStartStopButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (mIsTracking)
				{
					stopLeapService();
				}
				else
				{
					startLeapService();
				}
			}
		});
		// Test first run to setup assets if needed
		mPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// The default is true, so on a fresh install tracking starts as soon as the service
		// connects.
		mIsTracking = mPrefs.getBoolean(TRACKING_RUN, true);
		if (mPrefs.getBoolean(FIRST_RUN, true))
		{
			Log.e(TAG, "First run");
			// The flag is written before copying, so the copy runs only once even if copyAsset
			// returns false.
			mPrefs.edit().putBoolean(FIRST_RUN, false).commit();
			copyAsset(getAssets(), getApplicationInfo().dataDir);
		}
		// Any exception during the check leaves mInternalBuild unchanged.
		try
		{	
			// An "internal" marker file in the data directory marks an internal build
			File f = new File(getApplicationInfo().dataDir + "/internal");
			if (f.exists())
				mInternalBuild = true;
		}
		catch (Exception e)
		{
			
		}
		
	}
	
	/**
	 * Saves the wish first. If the service is not bound yet, only the preference changes, and
	 * onServiceConnected calls this again. startService runs before startLeap so the service stays
	 * started after this activity unbinds.
	 */
	private void startLeapService()
	{
		mIsTracking = true;
		mPrefs.edit().putBoolean(TRACKING_RUN, mIsTracking).commit();
		if (mService != null)
		{
			Log.d(TAG, "startService");
			startService(mServiceIntent);
			try
			{
				Log.d(TAG, "startLeap");
				mService.startLeap();
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Mirror of startLeapService: stopLeap is called, then the started state is dropped. When
	 * unbound, only the saved flag changes and the button label is not refreshed until a later
	 * updateStatusView.
	 */
	private void stopLeapService()
	{
		mIsTracking = false;
		mPrefs.edit().putBoolean(TRACKING_RUN, mIsTracking).commit();
		if (mService != null)
		{
			try
			{
				Log.d(TAG, "stopLeap");
				mService.stopLeap();
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
			Log.d(TAG, "stopService");
			stopService(mServiceIntent);
			updateStatusView();
		}
	}
	
	@Override
	protected void onStart()
	{
		Log.d(TAG, "onStart");
		super.onStart();
		// Bind to LeapService
		bindService(mServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
		mBound = true;
		// Register for broadcast events
		Handler handler = new Handler();
		// The Handler is created on the main thread, so onReceive and its UI updates run on that
		// thread.
		registerReceiver(mReceiver, new IntentFilter("com.leapmotion.leapdaemon.BROADCAST_ACTION"), null,
				handler);
	}
	
	@Override
	protected void onStop()
	{
		Log.d(TAG, "onStop");
		super.onStop();
		// Unbind from the service
		if (mBound)
		{
			unbindService(mConnection);
			mBound = false;
		}
		// Pairs with the registration in onStart; unregistering a receiver that is not registered
		// throws.
		unregisterReceiver(mReceiver);
	}
	
	@Override
	protected void onResume()
	{
		Log.d(TAG, "onResume");
		super.onResume();
		updateStatusView();
		Intent intent = getIntent();
		// Launched only because the device was attached: nothing to show
		if (intent != null &&
				UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction()))
		{
			finish();
		}
	}
	
	/*
	 * Defines callbacks for service binding, passed to bindService()
	 */
	private ServiceConnection		 mConnection	= new ServiceConnection()
												{
													
													// Runs on each bind, including rebinds, so the saved
													// tracking wish is reapplied every time the
													// connection is made.
													@Override
													public void onServiceConnected(ComponentName className, IBinder service)
													{
														// We've bound to
														// LeapService,
														// cast the
														// IBinder to its
														// interface
														Log.v(TAG, "onServiceConnected");
														mService = ILeapService.Stub.asInterface(service);
														if (mIsTracking)
															startLeapService();
														updateStatusView();
													} 
													
													@Override
													public void onServiceDisconnected(ComponentName className)
													{
														Log.v(TAG, "onServiceDisconnected");
														// Called when the service's process goes away, not
														// on a normal unbind. mBound stays true, so onStop
														// still unbinds.
														mService = null;
														if (!isFinishing())
														{
															Log.v(TAG, "bindService again");
															bindService(mServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
														}
													}
												};
	
	/**
	 * Reads nothing from the broadcast; any intent with the app's action only triggers a status
	 * refresh.
	 */
	private BroadcastReceiver		 mReceiver	= new BroadcastReceiver()
												{
													
													@Override
													public void onReceive(Context context, Intent intent)
													{
														Log.d(TAG, "onReceive");
														updateStatusView();
													}
													
												};
	
	/**
	 * Idempotent: showing when already shown, or hiding when absent, changes nothing. Showing pins
	 * the new button to the bottom and moves the start/stop button above it; hiding pins the
	 * start/stop button back to the bottom.
	 */
	private void addViewerButton(boolean show)
	{
		if (show && mOpenViewerButton != null)
			return;
		if (show)
		{
			mOpenViewerButton = new Button(this);
			mOpenViewerButton.setBackgroundResource(R.drawable.gray_button);
			mOpenViewerButton.setId(OPENVIEWER_ID);
			mOpenViewerButton.setText(R.string.btn_open_viewer);
		      RelativeLayout.LayoutParams rLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		      rLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		      rLayout.topMargin = 10;
		      mOpenViewerButton.setLayoutParams(rLayout);
		      mOpenViewerButton.setPadding(4,4,4,4);
		      mOpenViewerButton.setTextAppearance(this, R.style.button2_text);
			mOpenViewerButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Open the viewer activity
					Intent viewerIntent = new Intent(MainActivity.this, ViewerActivity.class);
					MainActivity.this.startActivity(viewerIntent);
				}
			});
			// The new button must be in the layout before the ABOVE rule can resolve its id.
			mMainLayout.addView(mOpenViewerButton, rLayout);
			rLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		      rLayout.addRule(RelativeLayout.ABOVE,  mOpenViewerButton.getId());
		      mStartStopButton.setLayoutParams(rLayout);
		      // Removing and re-adding the button applies the new rule and puts it after the
		      // viewer button in child order.
		      mMainLayout.removeView(mStartStopButton);
		      mMainLayout.addView(mStartStopButton, rLayout);
		}
		else
		{
			if (mOpenViewerButton != null)
			{
				mMainLayout.removeView(mOpenViewerButton);
				mOpenViewerButton = null;
				RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			    rl2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				mStartStopButton.setLayoutParams(rl2);
			}
		}
	}
	
	/**
	 * Does nothing until the service is bound. Each of four remote checks picks a green check or a
	 * red cross for its row. A RemoteException partway through leaves the earlier rows updated and
	 * the later ones stale.
	 */
	private void updateStatusView()
	{
		if (mDeviceDetectedTextView != null && mService != null)
		{
			// Lets find the checks
			Drawable check = getResources().getDrawable(R.drawable.ic_action_accept);
			check.setColorFilter(0xFF00AA00, PorterDuff.Mode.SRC_ATOP);
			Drawable cancel = getResources().getDrawable(R.drawable.ic_action_cancel);
			cancel.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
			try
			{
				Drawable img = (mService.isDeviceConnected()) ? check : cancel;
				mDeviceDetectedTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, img,
						null);
				img = (mService.isDevicePermitted()) ? check : cancel;
				mPermissionTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
				img = (mService.isDeviceOpen()) ? check : cancel;
				mOpenTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
				img = (mService.isTrackingRunning()) ? check : cancel;
				mLeapRunningTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
				// The label comes from the local wish, so it can read "pause" while the tracking
				// icon shows not running.
				mStartStopButton.setText(mIsTracking ? R.string.btn_pause_tracking
						: R.string.btn_resume_tracking);
				// Both conditions are re-checked on each refresh, so the button comes and goes as
				// the service starts and stops.
				if (mService.isLeapSvcRunning() && mInternalBuild) {
					addViewerButton(true);
				} else {
					addViewerButton(false);
				}
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	}
	
    /**
     * Copies only the top-level entries of the assets root, flat into toPath. For example, asset
     * "a.bin" becomes toPath + "/a.bin", and an existing file is overwritten. An entry that cannot
     * be opened is logged and skipped. Returns false only if listing fails or closing a stream
     * throws.
     */
    protected boolean copyAsset(AssetManager assetManager,
            String toPath) {
        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (Exception e) {
            Log.e(TAG, "Copy Assets Failure");
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
        for(int i = 0; i < files.length; i++) {
            try {
              in = assetManager.open(files[i]);
              String targetFile = toPath + "/" + files[i];
              File fTest = new File(targetFile);
              fTest.createNewFile();
              out = new FileOutputStream(targetFile);
              byte[] buffer = new byte[1024];
              int read;
              while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
              }
              out.flush();
            } catch(Exception e) {
                Log.d(TAG, files[i] + " does not exist.");
            } finally {
	              if (in != null) {
	                  in.close();
	                  in = null;
	              }
	              if (out != null) {
	                  out.close();
	                  out = null;
	              }
            }
        }
        } catch (Exception e) {
            // Closing a stream failed
            Log.e(TAG, "Copy Assets Failure");
            return false;
        }
        return true;
    }
}
