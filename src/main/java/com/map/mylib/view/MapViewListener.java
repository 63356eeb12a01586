package com.map.mylib.view;

/** The same listener under the name the offline screens use. */
public interface MapViewListener extends MapMoveListener {
}
