/*
 * Holds the projected vertex array that PointModel.rebuild fills with one entry.
 */
package com.renvinor.nml;

/**
 * Point geometry data.
 */
public class PointData extends GeometryData {

	public final MeshVertex[] vertices;

	public PointData(MeshVertex[] vertices){
		this.vertices = vertices;
	}
}
