/*
 * Shows a Presentation on a given secondary Display whose whole content is one SurfaceView, and
 * hands that surface's created, changed and destroyed events to native methods.
 */
package com.garlatec.red;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SecondaryDisplayPresentation extends Presentation
	implements SurfaceHolder.Callback 
{
  public SecondaryDisplayPresentation(Context outerContext, Display display)
  {
    super(outerContext, display);
  }
  
  public SecondaryDisplayPresentation(Context outerContext, Display display, int theme)
  {
    super(outerContext, display, theme);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    SurfaceView view = new SurfaceView(this.getContext());
    setContentView(view);
    
    // Render the secondary display at a fixed 1280x720 surface size.
    SurfaceHolder holder = view.getHolder();
    // The buffer keeps this size whatever size the view is laid out at, and the system scales it
    // to fit the view.
    holder.setFixedSize(1280, 720);
    // Registers this object so the native methods below receive the surface's lifecycle events.
    holder.addCallback(this);
  }
  
  /**
   * These are implemented in native code, so the library that provides them must be loaded before
   * the surface appears, or the call throws UnsatisfiedLinkError.
   */
  @Override
  public native void surfaceChanged(SurfaceHolder holder, int format, int width, int height);

  @Override
  public native void surfaceCreated(SurfaceHolder holder);
  
  @Override
  public native void surfaceDestroyed(SurfaceHolder holder);
}
