/*
 * Stand-in for SDL's SDLActivity. SDL is a native renderer that no package registry serves; this
 * plain Activity only makes the surface that ViewerActivity lays out and holds the size it is given.
 * Nothing is drawn on it.
 */
package org.libsdl.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;

public class SDLActivity extends Activity
{
	protected SurfaceView mSurface;
	protected int mSurfaceWidth;
	protected int mSurfaceHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mSurface = new SurfaceView(this);
	}
}
