/*
 * Places a 3D model on the map and turns its map position, translation, rotation and alignment
 * flag into a 4x4 transform. rebuild and getBounds both unproject mapPos through the map
 * projection and call buildTransform, so they agree as long as the fields are unchanged. rebuild
 * stores the result as an NMLModelData in the active data slot. getNmlData, getData and
 * findNearest read that data back and return null until rebuild has run. Zoom changes are passed
 * on to every proxy held in the proxies map.
 */
package com.renvinor.nml;

import java.util.Collection;
import java.util.Map;

import com.renvinor.projection2.Projection;
import com.renvinor.geom.Envelope;
import com.renvinor.geom.MapPos;
import com.renvinor.geom.MutableMapPos;
import com.renvinor.geom.Point3D;
import com.renvinor.geom.Vector3D;
import com.renvinor.render.Model;
import com.renvinor.style.StyleSet;
import com.renvinor.util.MatrixUtils;

/**
 * NML model placed on the map.
 */
public final class NMLModel extends VectorElement {

	private static long defaultId = -1L;

	/**
	 * Identifier returned by getId and shown in toString.
	 */
	private long modelId;

	private Model model;
	private MapPos mapPos;
	private Vector3D rotationAxis;
	private float rotationAngle;
	private Vector3D translation;
	private boolean screenAligned;

	private Map properties;

	private long[] childIds;
	/**
	 * Values must be NMLModelProxy elements, because setZoomLevel casts them to that type.
	 */
	private Map proxies;

	public final long[] getChildIds() {
		return this.childIds;
	}

	public final Map getProxies() {
		return this.proxies;
	}

	public final NMLModelData getNmlData() {
		return (NMLModelData) this.activeData;
	}

	@Override
	public final void rebuild() {
		final com.renvinor.projections.Projection mapProjection = getMapProjection();
        final Projection baseProjection = getBaseProjection();

        // mapPos goes through the map projection's unprojectPoint before the base projection sees
        // it; getBounds repeats the same step.
        final MapPos mapTarget = mapProjection.unprojectPoint(mapPos);
        final Point3D baseTarget = baseProjection.projectToPoint(mapTarget);

		// Computed from scratch on each rebuild, so changed fields take effect only after the next
		// call.
		final double[] transform = buildTransform(baseProjection, mapTarget, translation, rotationAxis, rotationAngle, screenAligned);

		// Build model state
		final NMLModelData data = new NMLModelData(model, properties, baseTarget, transform);
		setActiveData(data);
	}

    @Override
    public final ElementData getData() {
    	final NMLModelData value = (NMLModelData) activeData;
        return value;
    }

	/**
	 * Starts from the translation, then optionally applies the rotation about rotationAxis, then
	 * the local frame at mapPos. At each step the new matrix is the first operand of multiplyMM
	 * and the accumulated matrix is the last.
	 */
	private static double[] buildTransform(final Projection baseProjection, final MapPos mapPos, final Vector3D translation, final Vector3D rotationAxis, final float rotationAngle, final boolean screenAligned) {
		// Build model-space transformation matrix
		final double[] transform = new double[16];
		MatrixUtils.translate(transform, translation.x, translation.y, translation.z);

		// A zero angle skips the rotation product entirely, and rotationAxis is then not read.
		if (rotationAngle != 0) {
			double[] rotationMatrix = new double[16];
			MatrixUtils.setRotate(rotationMatrix, rotationAxis.x, rotationAxis.y, rotationAxis.z, rotationAngle);

			final double[] result = new double[16];
			MatrixUtils.multiplyMM(result, rotationMatrix, 0, transform);

			// The product goes into a separate array and is copied back, so the operands are not
			// overwritten during the multiply.
			System.arraycopy(result, 0, transform, 0, transform.length);
		}
		// Combine with the local frame at the map position
		final double[] posMatrix = baseProjection.modelMatrix(mapPos, screenAligned);

		final double[] result = new double[16];
		MatrixUtils.multiplyMM(result, posMatrix, 0, transform);

		System.arraycopy(result, 0, transform, 0, transform.length);
		return transform;
	}

    @Override
    public final Point3D findNearest(Point3D out) {
    	final NMLModelData data = (NMLModelData) this.activeData;
        return data != null ? data.point : null;
    }

	@Override
	public final Envelope getBounds() {
		final com.renvinor.projections.Projection mapProjection = getMapProjection();
        final Projection baseProjection = getBaseProjection();

        final MapPos mapTarget = mapProjection.unprojectPoint(mapPos);

        Envelope baseBounds = null;

        // Without a base projection the bounds shrink to the single unprojected point.
        if(baseProjection == null){
        	baseBounds = new Envelope(mapTarget.x, mapTarget.y);
        } else {
    		final double[] transform = buildTransform(baseProjection, mapTarget, translation, rotationAxis, rotationAngle, screenAligned);

    		final float[] ambient = model.getAmbient();
    		final float[] diffuse = model.getDiffuse();

    		// The ambient and diffuse triples serve as two opposite box corners, each given w = 1
    		// for the homogeneous multiply.
    		final double[] bbox = new double[] {
    				ambient[0], ambient[1], ambient[2], 1.0,
    				diffuse[0], diffuse[1], diffuse[2], 1.0
    		};
    		final double bboxT[] = new double[8];

    		MatrixUtils.multiplyMV(bboxT, 0, transform, 0, bbox, 0);
    		MatrixUtils.multiplyMV(bboxT, 4, transform, 0, bbox, 4);

    		double minX = Double.MAX_VALUE;
    		double minY = Double.MAX_VALUE;

    		double maxX = -Double.MAX_VALUE;
    		double maxY = -Double.MAX_VALUE;

    		// Project all 8 corners of the transformed box back to map coordinates
    		MutableMapPos posTmp = new MutableMapPos();
    		// The bits of i pick each coordinate from the first or second transformed corner. For
    		// example, i = 5 (binary 101) takes x and z from the second corner and y from the
    		// first, so all eight corners are visited.
    		for(int i = 0; i < 8; ++i){
    			final double x = ((i & 1) == 0) ? bboxT[0] : bboxT[4];
    			final double y = ((i & 2) == 0) ? bboxT[1] : bboxT[5];
    			final double z = ((i & 4) == 0) ? bboxT[2] : bboxT[6];
    			baseProjection.unproject(x, y, z, posTmp);

    			minX = Math.min(minX, posTmp.x);
    			minY = Math.min(minY, posTmp.y);

    			maxX = Math.max(maxX, posTmp.x);
    			maxY = Math.max(maxY, posTmp.y);
    		}
    		// Only the X and Y extents are kept; the Z range of the corners is dropped.
    		baseBounds = new Envelope(minX, maxX, minY, maxY);
        }

        return baseBounds;
	}

	@Override
	public final StyleSet getStyle() {
		return styleSet;
	}

	@Override
	public final void setZoomLevel(int zoomLevel){
		super.setZoomLevel(zoomLevel);
		if(proxies != null){
			// Proxies follow the model's zoom level after the superclass has updated its own.
			for(NMLModelProxy proxy : (Collection<NMLModelProxy>)proxies.values()){
				proxy.setZoomLevel(zoomLevel);
			}
		}
	}

    @Override
    public final long getId()
    {
        return modelId;
    }

	protected NMLModel() {
        super(null, null, null);
    }

	@Override
	public final String toString() {
		return "NMLModel [id=" + modelId + "]";
	}

}
