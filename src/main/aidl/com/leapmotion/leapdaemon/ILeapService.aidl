package com.leapmotion.leapdaemon;

interface ILeapService
{
	void startLeap();
	void stopLeap();
	boolean isDeviceConnected();
	boolean isDevicePermitted();
	boolean isDeviceOpen();
	boolean isTrackingRunning();
	boolean isLeapSvcRunning();
}
