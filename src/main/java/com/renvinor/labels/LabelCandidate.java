/*
 * Pairs a marker with the label style cast from its label info, and later holds the label's
 * projected screen corners.
 */
package com.renvinor.labels;

import com.renvinor.geom.MapPos;
import com.renvinor.nml.Marker;
import com.renvinor.style.LabelStyle;

final class LabelCandidate {
    Marker label;
    LabelStyle style;
    MapPos[] corners;

    LabelCandidate(Marker label) {
        this.label = label;
        this.style = (LabelStyle) label.getLabelInfo().style;
    }
}
