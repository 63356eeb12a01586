/*
 * Holds the live settings of one map view next to its MapContext: render flags, colours, zoom
 * limits and the camera's field of view. Building it also writes the size limits of the context's
 * bitmap, byte and tile caches, so creating a MapOptions changes limits that every user of that
 * context shares. Touch listeners sit in a list guarded by a lock and are handed out as snapshots.
 * The single NotifyingController goes to the loader and decoder pools wrapped in a ListenerRef.
 */
package com.renvinor.geom;

import com.renvinor.balloon.NotifyingController;
import com.renvinor.balloon.TouchListener;
import com.renvinor.util.TileSizer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class MapOptions {

	public NotifyingController listener;
	/**
	 * The list's own monitor guards it, and every method that touches it synchronizes on that
	 * monitor.
	 */
	private List listeners;
	public final MapContext context;
	/**
	 * These settings are volatile so that reads from other threads see the latest value without
	 * locking.
	 */
	public volatile int fpsLimit = 0;
	public volatile float dpi = 4.86f;
	public volatile int rotation = 0;
	public volatile Color foregroundColor = new Color(0xffb2b2b2);
	public volatile int backgroundMode = 0;
	public volatile Color backgroundColor = new Color(0xffb2b2b2);
	public volatile Bounds background = null;
	public volatile int clearMode = 0;
	/**
	 * -1 is 0xFFFFFFFF, so all four channels are 1.0, which is opaque white.
	 */
	public volatile Color clearColor = new Color(-1);
	public volatile float tanFov;
	/**
	 * In degrees; tanFov is derived from it only once, in the constructor. Example: a value of 90
	 * would give tan(45°) = 1.
	 */
	private volatile float fov;  
	/**
	 * No initializer sets these flags, so all of them start false.
	 */
	public volatile boolean dirty, fading, visible, zoomEnabled,
			panEnabled, tiltEnabled, rotateEnabled, antialias;
    public volatile float fadeDuration = 8.0f;
    public volatile boolean depthTest = true;
    public volatile boolean blending = true;
    public volatile float offset = 0.0f;
    public volatile int textureSize = 256;
    public volatile float skew = 0.0f;
    public volatile int minZoom = 0;
    public volatile int maxZoom = 0;
	public volatile float scale = 1.0f;
	/** 0 lays the map on a plane, any other value on a globe. */
	public volatile int renderProjectionMode = 0;
	/** A short two-finger tap zooms out one level. */
	public volatile boolean dualTapZoomOut = true;
		
	/**
	 * The context must already hold its three caches; the limits set here apply to every user of
	 * that context.
	 */
	public MapOptions(final MapContext context) {
		this.listeners = new LinkedList();
		this.context = context;
		this.fov = TileSizer.clamp(130, 90, 160);
		// Tangent of half the field of view
		this.tanFov = (float) Math.tan((fov * 0.017453292f) / 2);
		// Each product is a size in bytes, giving 15, 5 and 50 MiB respectively.
		context.bitmapCache.setMaxSize(15 * 1024 * 1024);
		context.byteCache.setMaxSize(5 * 1024 * 1024);
		context.cache.setMaxSize(50 * 1024 * 1024);
	}
	
	/**
	 * Returns null rather than an empty list when no listeners exist. Otherwise it returns a copy,
	 * so callers iterate without holding the lock.
	 */
	public final List getListeners() {
		synchronized (this.listeners) {
			return this.listeners.isEmpty() ? null : new ArrayList(this.listeners);
		}
	}
	
	public final void setListener(final NotifyingController listener) {
        // Setting the same listener again does nothing. Otherwise both pools share one weak
        // reference to the new listener.
        if (this.listener != listener) {
            this.listener = listener;
            final ListenerRef listenerRef = new ListenerRef(listener);
            this.context.loaderPool.setListener(listenerRef);
            this.context.decoderPool.setListener(listenerRef);
        }
    }
	
	public final void addListener(TouchListener listener) {
		synchronized (this.listeners) {
			// The newest listener is placed first, so it comes first from getListeners.
			this.listeners.add(0, listener);
		}
	}
	
	public final void removeListener(TouchListener listener) {
		synchronized (this.listeners) {
			// Removes only the first equal entry, so a listener added twice remains once.
			this.listeners.remove(listener);
		}
	}
}
