/*
 * Drives the map view on the GL thread and keeps the camera that all drawing and the background
 * workers read. The setters clamp focus, zoom, rotation and tilt in setCamera, updateCamera
 * derives eye and up, and getState lazily builds the matrices and frustum that onDrawFrame,
 * screenToWorld and the workers share. The ReentrantLock guards those camera fields, because
 * gestures, animations and the workers reach them from other threads. Each frame runs the queued
 * animations first, then one picking pass if a click is pending, then all layer renderers pass by
 * pass. Camera and layer changes reschedule the workers.
 */
package com.renvinor.renderer;

import android.opengl.GLSurfaceView;
import android.os.Message;
import android.view.MotionEvent;

import com.renvinor.balloon.NotifyingController;
import com.renvinor.balloon.PendingEvent;
import com.renvinor.cache.GlBitmapCache;
import com.renvinor.cache.GlTextureCache;
import com.renvinor.geom.MapContext;
import com.renvinor.geom.MapPos;
import com.renvinor.geom.MapState;
import com.renvinor.geom.MutableMapPos;
import com.renvinor.geom.Point3D;
import com.renvinor.geom.Range;
import com.renvinor.geom.Vector3D;
import com.renvinor.gesture.MapGestureHandler;
import com.renvinor.labels.Animation;
import com.renvinor.labels.AnimationQueue;
import com.renvinor.layers.Overlay;
import com.renvinor.nml.VectorElement;
import com.renvinor.projection.Projection;
import com.renvinor.rasterlayers.RasterLayer;
import com.renvinor.render.geometry.FrameState;
import com.renvinor.render.overlay.BillboardLayerRenderer;
import com.renvinor.render.overlay.BillboardRenderer;
import com.renvinor.render.overlay.CachedMeshRenderer;
import com.renvinor.render.overlay.ColoredTriangleRenderer;
import com.renvinor.render.overlay.Renderable;
import com.renvinor.render.overlay.FadingTextureRenderer;
import com.renvinor.render.overlay.OverlayRenderer;
import com.renvinor.render.overlay.RenderPass;
import com.renvinor.render.overlay.VectorRenderer;
import com.renvinor.render.overlay.VectorTileBillboardRenderer;
import com.renvinor.rendering.workers.LabelPlacementThread;
import com.renvinor.rendering.workers.TileUpdateThread;
import com.renvinor.rendering.workers.SamplePointsThread;
import com.renvinor.util.ConvertUtils;
import com.renvinor.util.Frustum;
import com.renvinor.util.MatrixUtils;
import com.renvinor.vectorlayers.BasicVectorLayer;
import com.renvinor.vectorlayers.FlaggedLayer;
import com.renvinor.vectorlayers.OpacityLayer;
import com.renvinor.vectorlayers.PlainLayer;
import com.renvinor.vectorlayers.SelectionLayer;
import com.renvinor.vectorlayers.VectorLayer;
import com.renvinor.vectorlayers.VectorTileLayer;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The map's GLSurfaceView.Renderer and camera controller. The camera is kept as focus point, zoom,
 * rotation and tilt within the CameraConfig limits; eye and up follow from them. Zoom z puts the
 * camera at getResolution() / 2^z from the focus, so a tile of zoom z shows about 256 pixels wide.
 * Rotation r turns the camera counter-clockwise about the surface normal; tilt is the angle of the
 * view above the surface, 90 looking straight down. Each frame applies the animations, uploads
 * the pending tile bitmaps and draws the layers through their render/overlay renderers; the tile,
 * label and element workers are told of camera and layer changes.
 */
public final class MapRenderer implements GLSurfaceView.Renderer {
	/**
	 * Volatile because requestRender is called from worker and UI threads; while it is null,
	 * render requests are dropped.
	 */
	public volatile GLSurfaceView view;
	private final MapContext context;
	/**
	 * Guards focus, zoom, rotation, tilt, the derived eye and up, the cached state and the screen
	 * size. It is reentrant, so setCamera can lock again while moveCamera already holds it.
	 */
	private final ReentrantLock lock = new ReentrantLock();
	/**
	 * Its list is also iterated in applyAnimations, so every access to animations.animations
	 * synchronizes on that list.
	 */
	private final AnimationQueue animations = new AnimationQueue(this);
	/**
	 * Volatile so that getProjection, called without the lock, sees a swap made by
	 * setRenderProjection.
	 */
	private volatile Projection projection;
	private final MapGestureHandler gestureHandler;

	/**
	 * The camera's source of truth together with zoom, rotation and tilt; cameraPos and cameraUp
	 * are assigned only in updateCamera, from these values.
	 */
	private Point3D focus = new Point3D();
	private float zoom, rotation, tilt;
	private Point3D cameraPos;
	private Vector3D cameraUp;
	/**
	 * Surface size from onSurfaceChanged. It is 0 before that, and getResolution, getState and
	 * screenToWorld each fall back to a default.
	 */
	private int width, height;
	/**
	 * Cached camera state; updateCamera sets it to null and getState rebuilds it on next use.
	 */
	private MapState state;
	/**
	 * Inverse of projection times view, written by getState together with state and read by
	 * screenToWorld to unproject.
	 */
	private double[] inverseMatrix;
	/**
	 * Set by the picking pass; a click that hits nothing resets it to null.
	 */
	private VectorElement selectedElement;
	/** A click waiting for the next frame's picking pass: screen x, y, long click, map position. */
	private volatile Object[] pendingClick;
	/** The drawing renderer of each layer, made on the GL thread when the layer first shows. */
	private final Map layerRenderers = new HashMap();
	/**
	 * Texture caches handed to the layer renderers; each frame ends with releaseUnused on both,
	 * after all drawing.
	 */
	private final GlBitmapCache bitmapTextures = new GlBitmapCache();
	private final GlTextureCache textures = new GlTextureCache();
	/**
	 * All three workers are rescheduled together by updateWorkers and marked ready in
	 * onSurfaceChanged.
	 */
	private final TileUpdateThread tileThread;
	private final LabelPlacementThread labelThread;
	private final SamplePointsThread elementThread;

	/**
	 * Starts at the origin focus, zoom 0 and rotation 0, with tilt at the upper limit of
	 * getFarRange. updateCamera runs before the workers are made, so the derived camera exists
	 * before any worker holds this renderer.
	 */
	public MapRenderer(final MapContext context) {
		this.context = context;
		this.projection = context.engine.createRenderProjection(context.view.renderProjectionMode);
		this.tilt = context.camera.getFarRange().max;
		updateCamera();
		this.gestureHandler = new MapGestureHandler(this, context);
		this.tileThread = new TileUpdateThread(this, context);
		this.labelThread = new LabelPlacementThread(this, context);
		this.elementThread = new SamplePointsThread(this, context);
	}

	public final void setView(final GLSurfaceView view) {
		this.view = view;
	}

	public final void requestRender() {
		// The volatile field is read once, so the null check and the call use the same view.
		final GLSurfaceView v = this.view;
		if (v != null) {
			v.requestRender();
		}
	}

	/** Held while a caller reads several camera values that must belong together. */
	public final void setBusy(final boolean busy) {
		// The lock is owned per thread. Every setBusy(true) must be matched by setBusy(false) on
		// the same thread, as TileUpdateThread does in a finally block, or unlock throws
		// IllegalMonitorStateException.
		if (busy) {
			lock.lock();
		} else {
			lock.unlock();
		}
	}

	public final Projection getProjection() {
		return projection;
	}

	/**
	 * A new render projection keeps the focus point's geo position; the layers get its mapper as
	 * their view.
	 */
	public final void setRenderProjection(final Projection renderProjection) {
		lock.lock();
		try {
			// Round-trips through geo coordinates: the old mapper unprojects the focus and the new
			// one projects it, all under the lock, so lock holders never see the new projection
			// with an old-space focus.
			final MapPos geo = projection.getMapper().unprojectPoint(focus);
			projection = renderProjection;
			focus = renderProjection.getMapper().projectToPoint(geo);
			updateCamera();
		} finally {
			lock.unlock();
		}
		// Overlays and the gesture handler are told after the lock is released. TileUpdateThread
		// then drops its buffers when it sees a different projection.
		gestureHandler.onProjectionChanged();
		for (final Iterator it = context.overlays.getOverlays().iterator(); it.hasNext();) {
			((Overlay) it.next()).setView(renderProjection.getMapper());
		}
		updateWorkers(0);
		requestRender();
	}

	public final void layerChanged(final Overlay layer) {
		// A changed layer reschedules all three workers, while elementsChanged only reruns label
		// placement.
		updateWorkers(0);
		requestRender();
	}

	public final void elementsChanged(final Overlay layer) {
		labelThread.scheduleUpdate(0);
		requestRender();
	}

	/** The tile, label and element workers recompute for the current camera after delay ms. */
	private void updateWorkers(final int delay) {
		// Delay 0 asks for a run as soon as each worker wakes; only VectorLayer instances go to
		// the element worker.
		tileThread.scheduleUpdate(delay);
		labelThread.scheduleUpdate(delay);
		for (final Iterator it = context.overlays.getOverlays().iterator(); it.hasNext();) {
			final Object layer = it.next();
			if (layer instanceof VectorLayer) {
				elementThread.enqueue((VectorLayer) layer, delay);
			}
		}
	}

	public final VectorElement getSelectedVectorElement() {
		return selectedElement;
	}

	public final void pause() {
		// Only the gesture handler is told; the workers' schedules are left as they are.
		gestureHandler.onRelease();
	}

	public final void resume() {
		gestureHandler.onResume();
		requestRender();
	}

	public final boolean onTouchEvent(final MotionEvent event) {
		return gestureHandler.onTouchEvent(event);
	}

	// Camera -----------------------------------------------------------------------------------

	/** Camera distance from the focus at zoom 0, for the current screen height. */
	public final float getResolution() {
		// Before onSurfaceChanged the height is 0, so 256 is used. Example with tanFov 0.5 and
		// height 1024: 1024 * 1E06 / (512 * 0.5) = 4E06, the distance at zoom 0 that updateCamera
		// halves for each zoom level.
		final int h = height > 0 ? height : 256;
		return (float) (h * 1E06 / (512.0 * context.view.tanFov));
	}

	public final float getZoom() {
		return zoom;
	}

	public final float getRotation() {
		return rotation;
	}

	public final float getTilt() {
		return tilt;
	}

	public final Point3D getFocusPoint() {
		return focus;
	}

	public final Point3D getCameraPoint() {
		// Returns the shared Point3D. updateCamera replaces the reference rather than changing the
		// object, so a value already held keeps its coordinates.
		return cameraPos;
	}

	public final Point3D getCameraPosition() {
		return cameraPos;
	}

	public final Point3D getCameraTarget() {
		return focus;
	}

	public final Vector3D getCameraUp() {
		return cameraUp;
	}

	/** The options' display scale; the element worker skips its update while it is 0. */
	public final float getAnimationFactor() {
		return context.view.scale;
	}

	public final void setZoom(final float zoom) {
		// Clamping happens in setCamera; with a getNearRange max of 18, setZoom(20) leaves zoom at
		// 18.
		setCamera(focus, zoom, rotation, tilt);
	}

	public final void setZoom(final float zoom, final int duration) {
		if (duration > 0) {
			// A positive duration queues a zoom animation instead, and queue drops any queued
			// animation of the same type.
			queue(new Animation(animations, duration, zoom));
		} else {
			setZoom(zoom);
		}
	}

	public final void zoomBy(final float delta) {
		// Always immediate, since duration 0 takes the setZoom(float) branch; zoom 5 with delta
		// 1.5 becomes 6.5 before clamping.
		setZoom(zoom + delta, 0);
	}

	public final void setRotation(final float rotation) {
		setCamera(focus, zoom, rotation, tilt);
	}

	public final void setTilt(final float tilt) {
		setCamera(focus, zoom, rotation, tilt);
	}

	public final void setFocusPoint(final double x, final double y, final double z, final boolean replace) {
		// An immediate move keeps zoom, rotation and tilt and sets the new focus through
		// setCamera.
		setCamera(new Point3D(x, y, z), zoom, rotation, tilt);
	}

	/** With a duration the move is animated, type 0 (replacing moves) or 1. */
	public final void setFocusPoint(final double x, final double y, final double z, final int duration, final boolean replace) {
		if (duration > 0) {
			// queue removes animations of the same type, so a new move cancels a queued move with
			// the same replace flag but not one with the other flag.
			queue(new Animation(animations, replace ? 0 : 1, duration, new Point3D(x, y, z)));
		} else {
			setFocusPoint(x, y, z, replace);
		}
	}

	public final void flyTo(final double x, final double y, final double z, final int duration, final boolean replace) {
		setFocusPoint(x, y, z, duration, replace);
	}

	private void queue(final Animation animation) {
		// Removal comes first, then the add under the list's monitor, because applyAnimations
		// iterates the same list on the GL thread; the render request starts the frames that apply
		// it.
		animations.removeMatching(animation.type);
		synchronized (animations.animations) {
			animations.animations.add(animation);
		}
		requestRender();
	}

	public final void stopAnimation() {
		// Clears without applying, so a stopped animation leaves the camera where its last frame
		// put it.
		synchronized (animations.animations) {
			animations.animations.clear();
		}
	}

	public final void beginGesture() {
	}

	public final void endGesture() {
		requestRender();
	}

	public final void cancelGesture() {
		requestRender();
	}

	/**
	 * Takes a camera moved by a gesture. Focus, zoom, rotation and tilt are read back from eye,
	 * target and up in the target's local frame, then held to their limits.
	 */
	public final void moveCamera(final double ex, final double ey, final double ez, final double tx, final double ty, final double tz,
			final double ux, final double uy, final double uz, final boolean pan, final boolean tilted, final boolean zoomed) {
		// Held for the whole read-back, so setCamera's nested lock joins this one and the four
		// values are stored together.
		lock.lock();
		try {
			final Point3D target = new Point3D(tx, ty, tz);
			// Used here as east (elements 0-2), north (4-6) and surface normal (8-10), the same
			// axes updateCamera builds the camera from.
			final double[] frame = projection.getMapper().rotationMatrix(target);
			final double vx = ex - tx, vy = ey - ty, vz = ez - tz;
			final double distance = Math.sqrt(vx * vx + vy * vy + vz * vz);
			// An eye on the target gives no direction to read back, so the move is ignored.
			if (distance == 0) {
				return;
			}
			// An eye straight above the target gives vu 1 and tilt 90. The clamp below keeps a
			// rounding result like 1.0000001 from making asin return NaN.
			final double vu = (vx * frame[8] + vy * frame[9] + vz * frame[10]) / distance;
			final double upEast = ux * frame[0] + uy * frame[1] + uz * frame[2];
			final double upNorth = ux * frame[4] + uy * frame[5] + uz * frame[6];
			final float newTilt = (float) Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, vu))));
			// Inverts updateCamera, whose up has east part -sin(t)sin(r) and north part
			// sin(t)cos(r), so atan2 of the negated east part and the north part gives r back; an
			// up pointing west gives 90.
			final float newRotation = (float) Math.toDegrees(Math.atan2(-upEast, upNorth));
			// log2 of resolution over distance; a distance of getResolution() / 8 gives zoom 3.
			final float newZoom = (float) (Math.log(getResolution() / distance) / Math.log(2));
			setCamera(target, newZoom, newRotation, newTilt);
		} finally {
			lock.unlock();
		}
	}

	private void setCamera(final Point3D focus, final float zoom, final float rotation, final float tilt) {
		lock.lock();
		try {
			final Range zoomRange = context.camera.getNearRange();
			final Range tiltRange = context.camera.getFarRange();
			this.focus = focus;
			// Zoom is held to getNearRange and tilt to getFarRange; rotation is stored as given,
			// without wrapping.
			this.zoom = Math.max(zoomRange.min, Math.min(zoomRange.max, zoom));
			this.rotation = rotation;
			this.tilt = Math.max(tiltRange.min, Math.min(tiltRange.max, tilt));
			updateCamera();
		} finally {
			lock.unlock();
		}
		// Every immediate camera change reschedules all workers with no delay and asks for a
		// frame.
		updateWorkers(0);
		requestRender();
	}

	/** Places eye and up from focus, zoom, rotation and tilt; the state is rebuilt on demand. */
	private void updateCamera() {
		final double[] frame = projection.getMapper().rotationMatrix(focus);
		final double r = Math.toRadians(rotation), t = Math.toRadians(tilt);
		// Zoom 3 puts the eye at resolution / 8 from the focus; each zoom step halves the
		// distance.
		final double distance = getResolution() / Math.pow(2, zoom);
		// forward: the screen's up direction on the surface
		final double fe = -Math.sin(r), fn = Math.cos(r);
		// Rotation 0 gives fe 0, fn 1, pointing north; rotation 90 gives fe -1, fn 0, pointing
		// west, which is the counter-clockwise turn.
		final double fx = fe * frame[0] + fn * frame[4], fy = fe * frame[1] + fn * frame[5], fz = fe * frame[2] + fn * frame[6];
		final double cos = Math.cos(t), sin = Math.sin(t);
		// The eye sits at distance along sin(t) times the normal minus cos(t) times forward: tilt
		// 90 puts it straight above the focus, tilt 0 level with the surface behind it.
		cameraPos = new Point3D(focus.x + distance * (sin * frame[8] - cos * fx), focus.y + distance * (sin * frame[9] - cos * fy),
				focus.z + distance * (sin * frame[10] - cos * fz));
		// Up stays perpendicular to the view direction; it is the forward vector at tilt 90 and
		// the surface normal at tilt 0.
		cameraUp = new Vector3D(sin * fx + cos * frame[8], sin * fy + cos * frame[9], sin * fz + cos * frame[10]);
		// Only marks the state stale; the matrices are built at the next getState.
		state = null;
	}

	/** The camera state of the current frame: matrices, frustum, zoom, screen size. */
	public final MapState getState() {
		lock.lock();
		try {
			if (state == null) {
				final Point3D eye = cameraPos;
				final double distance = new Vector3D(eye, focus).length();
				final double[] modelview = lookAt(eye, focus, cameraUp);
				final float[] perspective = new float[16];
				// Square aspect before the first onSurfaceChanged.
				final double aspect = width > 0 && height > 0 ? (double) width / height : 1.0;
				// Both planes scale with the eye distance, so distance 1000 gives 10 and 100000,
				// and the far/near ratio stays 10000 at every zoom.
				final double near = distance / 100.0, far = distance * 100.0;
				final double f = 1.0 / context.view.tanFov;
				// A column-major OpenGL perspective matrix with f = 1 / tanFov; entries not set
				// stay 0.
				perspective[0] = (float) (f / aspect);
				perspective[5] = (float) f;
				perspective[10] = (float) ((far + near) / (near - far));
				perspective[11] = -1.0f;
				perspective[14] = (float) (2.0 * far * near / (near - far));
				final double[] projectionMatrix = new double[16];
				MatrixUtils.convert(projectionMatrix, 0, perspective);
				final double[] viewProjection = new double[16];
				MatrixUtils.multiplyMM(viewProjection, projectionMatrix, 0, modelview);
				// Kept beside state, so screenToWorld unprojects with the matrices of the same
				// camera.
				inverseMatrix = new double[16];
				MatrixUtils.invert(inverseMatrix, 0, viewProjection);
				state = new MapState(eye, focus, new Frustum(perspective, modelview), modelview, perspective, width, height, zoom, 0, 0);
				state.rotation = rotation;
			}
			return state;
		} finally {
			lock.unlock();
		}
	}

	private static double[] lookAt(final Point3D eye, final Point3D target, final Vector3D up) {
		// A gluLookAt-style view matrix in column-major order: s is right, u the corrected up, the
		// view looks along -z, and the last column moves the eye to the origin.
		final Vector3D f = new Vector3D(eye, target).normalized();
		final Vector3D s = Vector3D.cross(f, up).normalized();
		final Vector3D u = Vector3D.cross(s, f);
		return new double[] { s.x, u.x, -f.x, 0, s.y, u.y, -f.y, 0, s.z, u.z, -f.z, 0,
				-Vector3D.dot(s, new Vector3D(eye.x, eye.y, eye.z)), -Vector3D.dot(u, new Vector3D(eye.x, eye.y, eye.z)),
				Vector3D.dot(f, new Vector3D(eye.x, eye.y, eye.z)), 1 };
	}

	/**
	 * The surface point under a screen point: the ray from the near to the far plane is cut with
	 * the render projection's surface. Null when the ray misses it.
	 */
	public final Point3D screenToWorld(final double x, final double y, final boolean inpoints) {
		// Called for its side effect of rebuilding inverseMatrix when the camera has changed.
		getState();
		final double[] inverse = inverseMatrix;
		// Screen to normalized device coordinates with y flipped: on a 1080-wide screen x 540
		// gives 0 and x 0 gives -1, and y 0 at the top gives ny 1.
		final double nx = width > 0 ? 2.0 * x / width - 1.0 : 0, ny = height > 0 ? 1.0 - 2.0 * y / height : 0;
		final double[] near = new double[4], far = new double[4];
		MatrixUtils.multiplyMV(near, 0, inverse, 0, new double[] { nx, ny, -1, 1 }, 0);
		MatrixUtils.multiplyMV(far, 0, inverse, 0, new double[] { nx, ny, 1, 1 }, 0);
		// Dividing by w undoes the perspective, giving points on the near and far planes.
		final Point3D origin = new Point3D(near[0] / near[3], near[1] / near[3], near[2] / near[3]);
		final Point3D end = new Point3D(far[0] / far[3], far[1] / far[3], far[2] / far[3]);
		final Vector3D ray = new Vector3D(origin, end);
		double hit = Double.MAX_VALUE;
		// t is measured along the near-to-far segment; the smallest non-negative t is the hit
		// closest to the eye, and hits behind the near plane are skipped.
		for (final double t : projection.intersectRay(origin, ray, inpoints)) {
			if (t >= 0 && t < hit) {
				hit = t;
			}
		}
		if (hit == Double.MAX_VALUE) {
			return null;
		}
		return new Point3D(origin.x + ray.x * hit, origin.y + ray.y * hit, origin.z + ray.z * hit);
	}

	// Clicks -----------------------------------------------------------------------------------

	/** A single click: the map position in layer coordinates goes to the listener as message 1. */
	public final void click(final float x, final float y) {
		postClick(x, y, false);
	}

	/** A long click, posted like a click with arg1 1. */
	public final void longClick(final float x, final float y) {
		postClick(x, y, true);
	}

	private void postClick(final float x, final float y, final boolean longClick) {
		final NotifyingController listener = context.view.listener;
		// Shared with longClick; nothing is sent and nothing is picked when there is no listener
		// or the ray misses the surface.
		final Point3D world = screenToWorld(x, y, false);
		if (listener == null || world == null) {
			return;
		}
		// Render-space point to geo with the mapper, then into the overlays' coordinate system,
		// which is what the listener receives.
		final MapPos pos = context.overlays.getCoordSystem().projectPoint(projection.getMapper().unprojectPoint(world));
		// arg1 is 1 for a long click; obj is a MutableMapPos of the layer coordinates, delivered
		// on the listener's handler.
		Message.obtain(listener.handler, 1, longClick ? 1 : 0, 0, new MutableMapPos(pos.x, pos.y)).sendToTarget();
		// The next frame's picking pass finds the element under the click.
		pendingClick = new Object[] { x, y, longClick, pos };
		requestRender();
	}

	/**
	 * Draws the elements in their id colours, reads the id under the click and selects its element.
	 * A hit goes to the listener as message 2.
	 */
	private void pickElement(final GL10 gl, final MapState frameState, final List drawables, final Object[] click) {
		// Every pass is drawn, but only for the BillboardRenderer drawables; frame.items is read
		// afterwards, with id n standing for item n - 1.
		final FrameState frame = new FrameState();
		frame.reset(gl);
		final RenderPass[] passes = RenderPass.values();
		for (int p = 0; p < passes.length; p++) {
			for (int i = 0; i < drawables.size(); i++) {
				if (drawables.get(i) instanceof BillboardRenderer) {
					((BillboardRenderer) drawables.get(i)).drawBillboard(gl, frameState, frame, passes[p]);
				}
			}
		}
		final ByteBuffer pixel = ByteBuffer.allocateDirect(4);
		// GL rows count from the bottom, so on an 800-high surface a click at y 0 reads row 799.
		gl.glReadPixels(((Float) click[0]).intValue(), height - 1 - ((Float) click[1]).intValue(), 1, 1, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixel);
		final byte[] bytes = new byte[4];
		pixel.get(bytes);
		final int id = ConvertUtils.bytesToInt(bytes);
		// Ids 1 to frame.items.size() select item id - 1; 0 or any other value sets null, so a
		// miss also deselects.
		selectedElement = id >= 1 && id <= frame.items.size() ? (VectorElement) frame.items.get(id - 1) : null;
		final NotifyingController listener = context.view.listener;
		final MapPos pos = (MapPos) click[3];
		if (listener != null && selectedElement != null) {
			// arg1 is 1 for a long click; the event carries the element and the click's layer
			// coordinates.
			Message.obtain(listener.handler, 2, ((Boolean) click[2]) ? 1 : 0, 0, new PendingEvent(selectedElement, pos.x, pos.y)).sendToTarget();
		}
	}

	// GLSurfaceView.Renderer -------------------------------------------------------------------

	@Override
	public final void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
		// LEQUAL lets geometry drawn again at the same depth in a later pass still pass the depth
		// test.
		gl.glDisable(GL10.GL_DITHER);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);
	}

	@Override
	public final void onSurfaceChanged(final GL10 gl, final int width, final int height) {
		lock.lock();
		try {
			// The resolution depends on height, so the camera is rederived for the new size.
			this.width = width;
			this.height = height;
			updateCamera();
		} finally {
			lock.unlock();
		}
		gl.glViewport(0, 0, width, height);
		// TileUpdateThread ignores scheduleUpdate until it is marked ready, so updateWorkers below
		// is the first request it acts on.
		tileThread.markReady();
		labelThread.markReady();
		elementThread.markReady();
		updateWorkers(0);
	}

	@Override
	public final void onDrawFrame(final GL10 gl) {
		// Animations run first, so getState returns this frame's camera.
		applyAnimations();
		final MapState frameState = getState();
		final com.renvinor.geom.Color clear = context.view.clearColor;
		gl.glClearColor(clear.red, clear.green, clear.blue, clear.alpha);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadMatrixf(frameState.floatMatrix, 0);
		// The layers draw relative to the eye, so the modelview is the view rotation alone.
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		final float[] modelview = new float[16];
		MatrixUtils.copyAsFloats(modelview, frameState.rotationMatrix);
		gl.glLoadMatrixf(modelview, 0);
		// Pending tile bitmaps are uploaded before any renderer draws in this frame.
		context.bitmapCache.uploadPending(gl);
		final List drawables = updateLayerRenderers(gl);
		boolean active = false;
		for (int i = 0; i < drawables.size(); i++) {
			final Renderable drawable = (Renderable) drawables.get(i);
			// Every drawable is set up before picking and drawing; any that is still active keeps
			// frames coming at the end.
			drawable.setup(gl);
			active |= drawable.isActive();
		}
		final Object[] click = pendingClick;
		// The click is taken and cleared before picking, so each click is picked in one frame
		// only; the buffer is cleared afterwards so the id colours never show.
		if (click != null) {
			pendingClick = null;
			pickElement(gl, frameState, drawables, click);
			gl.glClearColor(clear.red, clear.green, clear.blue, clear.alpha);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		}
		final RenderPass[] passes = RenderPass.values();
		// Passes are the outer loop: every layer draws the first pass before any layer draws the
		// next, and layers keep overlay order within a pass.
		for (int p = 0; p < passes.length; p++) {
			for (int i = 0; i < drawables.size(); i++) {
				((Renderable) drawables.get(i)).draw(gl, frameState, passes[p]);
			}
		}
		// Cache entries are released only after all of this frame's drawing.
		bitmapTextures.releaseUnused(gl);
		textures.releaseUnused(gl);
		if (active) {
			requestRender();
		}
	}

	/**
	 * Returns the renderers of the visible layers in drawing order, making one for a new layer and
	 * cleaning up those of layers that are gone.
	 */
	private List updateLayerRenderers(final GL10 gl) {
		final List layers = context.overlays.getOverlays();
		final Map current = new HashMap();
		final List drawables = new java.util.ArrayList(layers.size());
		for (int i = 0; i < layers.size(); i++) {
			final Overlay layer = (Overlay) layers.get(i);
			// Renderers are taken out of the old map as layers match, so only those of layers no
			// longer listed remain, and they are cleaned up below.
			Renderable drawable = (Renderable) layerRenderers.remove(layer);
			if (drawable == null) {
				// A layer of no known type gets null and is not kept, so creation is tried again
				// each frame.
				drawable = createLayerRenderer(layer);
			}
			if (drawable != null) {
				current.put(layer, drawable);
				// Hidden layers keep their renderer but are not drawn.
				if (layer.isVisible()) {
					drawables.add(drawable);
				}
			}
		}
		for (final Iterator it = layerRenderers.values().iterator(); it.hasNext();) {
			((Renderable) it.next()).cleanup(gl);
		}
		layerRenderers.clear();
		layerRenderers.putAll(current);
		return drawables;
	}

	private Renderable createLayerRenderer(final Overlay layer) {
		final com.renvinor.projection2.Projection mapper = projection.getMapper();
		// The first matching instanceof wins, so for a layer of several of these types the order
		// of the checks picks its renderer.
		if (layer instanceof RasterLayer) {
			return new FadingTextureRenderer((RasterLayer) layer, mapper, context.bitmapCache, context.view);
		} else if (layer instanceof BasicVectorLayer) {
			return new VectorRenderer((BasicVectorLayer) layer, textures, true);
		} else if (layer instanceof SelectionLayer) {
			return new OverlayRenderer((SelectionLayer) layer, mapper, bitmapTextures);
		} else if (layer instanceof FlaggedLayer) {
			return new BillboardLayerRenderer((FlaggedLayer) layer, mapper);
		} else if (layer instanceof OpacityLayer) {
			return new CachedMeshRenderer((OpacityLayer) layer);
		} else if (layer instanceof PlainLayer) {
			return new ColoredTriangleRenderer((PlainLayer) layer);
		} else if (layer instanceof VectorTileLayer) {
			return new VectorTileBillboardRenderer((VectorTileLayer) layer, mapper, textures, bitmapTextures);
		}
		return null;
	}

	/** Applies the queued animations at this moment; finished ones end at their end value. */
	private void applyAnimations() {
		final long now = System.currentTimeMillis();
		boolean running = false;
		synchronized (animations.animations) {
			for (final Iterator it = animations.animations.iterator(); it.hasNext();) {
				final Animation animation = (Animation) it.next();
				// At least 1 ms, so a zero-length animation divides by 1 and finishes at once.
				final long duration = Math.max(1, animation.endTime - animation.startTime);
				// Start 1000, end 1500 and now 1250 give fraction 0.5 before the interpolator;
				// past the end it is held at 1.
				final float fraction = Math.min(1.0f, (float) (now - animation.startTime) / duration);
				animation.apply(animations.interpolator.getInterpolation(fraction));
				// A finished animation is applied once more at its end value, then removed.
				if (fraction >= 1.0f) {
					it.remove();
				} else {
					running = true;
				}
			}
		}
		if (running) {
			requestRender();
		}
	}
}
