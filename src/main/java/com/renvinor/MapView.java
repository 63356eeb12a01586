/*
 * Hosts an OpenGL map on a GLSurfaceView, handing most work to the MapRenderer of the MapEngine
 * held in a MapContext. setComponents wires that renderer to the view and must come before the
 * accessors, zoom, pause and resume, which dereference the context and engine directly. Position
 * getters turn a renderer point into a map position through the engine's converter and then the
 * layer list's coordinate system, and setFocusPoint runs that chain backwards. Touches go to the
 * context's listeners first, then to the renderer.
 */
package com.renvinor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.renvinor.geom.CameraConfig;
import com.renvinor.geom.MapContext;
import com.renvinor.geom.MapPos;
import com.renvinor.geom.MapOptions;
import com.renvinor.geom.Point3D;
import com.renvinor.labels.MultisampleConfigChooser;
import com.renvinor.layers.OverlayList;
import com.renvinor.balloon.TouchListener;
import com.renvinor.nml.VectorElement;
import com.renvinor.text.Localizer;
import com.renvinor.log.Logger;
import com.renvinor.renderer.MapRenderer;
import com.renvinor.renderer.MapEngine;

import java.util.Iterator;
import java.util.List;

@SuppressLint({"Override"})
public class MapView extends GLSurfaceView
{
  // Set true by the one-argument constructor once its package check passes or is skipped; shared
  // by all instances.
  private static boolean verified = false;
  private static final Object lock = new Object();
  private MapContext components;
  private MapEngine engine;
  private EGLConfigChooser configChooser;

  public MapView(Context context)
  {
    super(context);
    // The static lock makes concurrent constructions run the check one at a time.
    synchronized (lock)
    {
      Localizer localizer = Localizer.getInstance();
      if (localizer != null)
      {
        // Dots in the value are escaped and stars widened to .*, so a value a.b.* matches package
        // a.b.c but not a.bc. A mismatch throws before verified is set, and with no Localizer
        // instance the check is skipped.
        String allowed = localizer.getString("cGFja2FnZU5hbWU=");
        // the package must equal the value or match it as a wildcard pattern
        if ((!allowed.equals(context.getPackageName())) && (!context.getPackageName().matches(allowed.replace(".", "\\.").replace("*", ".*"))))
          throw new SecurityException();
      }
      verified = true;
    }
  }

  // The inflation constructor runs no package check and leaves verified unchanged.
  public MapView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }

  // Each side falls back separately to the display size while the view reports 0, as before
  // layout: width 0 and height 800 give the display width by 800.
  private Rect getSizeWithFallback()
  {
    DisplayMetrics localDisplayMetrics = getContext().getResources().getDisplayMetrics();
    int viewWidth = getWidth();
    int width = viewWidth == 0 ? localDisplayMetrics.widthPixels : viewWidth;
    int viewHeight = getHeight();
    int height = viewHeight == 0 ? localDisplayMetrics.heightPixels : viewHeight;
    return new Rect(0, 0, width, height);
  }

  // Closes the context's cache before pausing the renderer; requires a context from setComponents.
  public final void pause()
  {
    this.components.cache.close();
    this.engine.renderer.pause();
  }

  // Resume reopens the persistent tile cache first and restarts the renderer's input last, the
  // reverse of pause.
  public final void resume()
  {
    this.components.cache.load();
    this.engine.renderer.resume();
  }

  public final void zoomIn()
  {
    this.engine.renderer.zoomBy(1.0F);
  }

  public final void zoomOut()
  {
    this.engine.renderer.zoomBy(-1.0F);
  }

  public MapPos getCameraPos()
  {
    Point3D localPoint3D = this.engine.renderer.getCameraPoint();
    MapPos localMapPos = this.engine.getConverter().unprojectPoint(localPoint3D);
    return this.components.overlays.getCoordSystem().projectPoint(localMapPos);
  }

  public MapContext getComponents()
  {
    return this.components;
  }

  public CameraConfig getConstraints()
  {
    return this.components.camera;
  }

  public MapPos getFocusPoint()
  {
    Point3D localPoint3D = this.engine.renderer.getFocusPoint();
    MapPos localMapPos = this.engine.getConverter().unprojectPoint(localPoint3D);
    return this.components.overlays.getCoordSystem().projectPoint(localMapPos);
  }

  public OverlayList getLayers()
  {
    return this.components.overlays;
  }

  public float getMapRotation()
  {
    float f = this.engine.renderer.getRotation();
    // Java's % keeps the dividend's sign, so the second modulo maps into [0, 360): -90 gives (-90
    // + 360) % 360 = 270, and 450 gives (90 + 360) % 360 = 90.
    return (f % 360.0F + 360.0F) % 360.0F;
  }

  public MapOptions getOptions()
  {
    return this.components.view;
  }

  // Overrides the platform View rotation accessor, so it reports the map's rotation rather than
  // the view's own.
  @Override
  @Deprecated
  public float getRotation()
  {
    return getMapRotation();
  }

  public VectorElement getSelectedVectorElement()
  {
    return this.engine.renderer.getSelectedVectorElement();
  }

  public float getTilt()
  {
    return this.engine.renderer.getTilt();
  }

  public float getZoom()
  {
    return this.engine.renderer.getZoom();
  }

  @Override
  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    // The first listener returning true consumes the event; without an engine it falls back to the
    // platform handling.
    List localList = null;
    if (this.components != null)
      localList = this.components.view.getListeners();
    if (localList != null)
    {
      Iterator localIterator = localList.iterator();
      while (localIterator.hasNext())
        if (((TouchListener)localIterator.next()).onTouchEvent(paramMotionEvent))
          return true;
    }
    if (this.engine != null)
      return this.engine.renderer.onTouchEvent(paramMotionEvent);
    return super.onTouchEvent(paramMotionEvent);
  }

  public void setComponents(MapContext paramMapContext)
  {
    this.components = paramMapContext;
    // A null context detaches the renderer from this view and drops the engine.
    if (paramMapContext == null)
    {
      if (this.engine != null)
        this.engine.renderer.setView(null);
      this.engine = null;
      return;
    }
    this.engine = paramMapContext.engine;
    Logger.d("MapView: model: " + Build.MODEL + ", board: " + Build.BOARD + ", product: " + Build.PRODUCT);
    setFocusable(true);
    getHolder().setFormat(PixelFormat.RGBA_8888);
    // A chooser set earlier through the override below is kept. GLSurfaceView needs the chooser
    // before setRenderer, hence this order.
    if (this.configChooser == null)
      setEGLConfigChooser(new MultisampleConfigChooser());
    MapRenderer localMapRenderer = this.engine.renderer;
    localMapRenderer.setView(this);
    // GLSurfaceView accepts setRenderer once per view, so a non-null context can be supplied only
    // once.
    setRenderer(localMapRenderer);
    // Set after setRenderer as GLSurfaceView requires; frames are drawn only when a render is
    // requested.
    setRenderMode(RENDERMODE_WHEN_DIRTY);
  }

  @Override
  public void setEGLConfigChooser(EGLConfigChooser paramEGLConfigChooser)
  {
    // Recorded so setComponents does not replace it with the multisample chooser.
    this.configChooser = paramEGLConfigChooser;
    super.setEGLConfigChooser(paramEGLConfigChooser);
  }

  public void setFocusPoint(MapPos paramMapPos)
  {
    MapPos localMapPos = this.components.overlays.getCoordSystem().unproject(paramMapPos.x, paramMapPos.y);
    Point3D localPoint3D = this.engine.getConverter().projectToPoint(localMapPos);
    this.engine.renderer.setFocusPoint(localPoint3D.x, localPoint3D.y, localPoint3D.z, 0, true);
  }

  public void setMapRotation(float paramFloat)
  {
    this.engine.renderer.setRotation(paramFloat);
  }

  @Override
  @Deprecated
  public void setRotation(float paramFloat)
  {
    setMapRotation(paramFloat);
  }

  public void setTilt(float paramFloat)
  {
    this.engine.renderer.setTilt(paramFloat);
  }

  public void setZoom(float paramFloat)
  {
    this.engine.renderer.setZoom(paramFloat, 0);
  }
}
