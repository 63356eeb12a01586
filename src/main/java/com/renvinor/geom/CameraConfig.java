/*
 * Holds the map camera settings: a near range, a far range, clip bounds and an enabled flag. Each
 * instance starts with the shared default ranges, null clip bounds and enabled set to true, and
 * the private fields are only read here.
 */
package com.renvinor.geom;

public final class CameraConfig {
	public static final Range defaultNearRange = new Range(0, 24);
	public static final Range defaultFarRange = new Range(30, 90);
	public static final Bounds unusedBounds = null;
		
	private Range nearRange = defaultNearRange;
	private Range farRange = defaultFarRange;
	private Bounds clipBounds = unusedBounds;
	private boolean enabled = true;
	
	public CameraConfig() { }

	public final Range getFarRange() {
		return farRange;
	}
	
	public final Range getNearRange() {
		return nearRange;
	}
	
	public final Bounds getClipBounds() {
		return clipBounds;
	}

	public final boolean isEnabled() {
		return enabled;
	}
}
