package com.renvinor.nml;

/**
 * Data of a vector geometry element.
 */
public abstract class GeometryData extends ElementData {
}
