/*
 * Result of NMLModel.rebuild: the model, its properties, the projected anchor point and the
 * transform, all stored exactly as passed, without copies.
 */
package com.renvinor.nml;

import java.util.Map;

import com.renvinor.geom.Point3D;
import com.renvinor.render.Model;

public final class NMLModelData extends ElementData {
	public final Model model;
	public final Map properties;

	public final Point3D point;

	// Model-to-world transformation (4x4 homogeneous)
	public final double[] transform;
	
	public NMLModelData(Model model, Map properties, Point3D point, double[] transform) {
		this.model = model;
		this.properties = properties;
		this.point = point;
		this.transform = transform;
	}
}
