package com.renvinor.labels;

import com.renvinor.geom.MapPos;
import com.renvinor.nml.MapPosition;
import com.renvinor.style.LabelStyle;

/**
 * A label under placement. corners is set only after its projected hull has been computed.
 */
final class LabelCandidate {
    MapPosition label;
    LabelStyle style;
    MapPos[] corners;

    LabelCandidate(MapPosition label) {
        this.label = label;
        // style may be null; both placers reject such labels.
        this.style = (LabelStyle) label.getLabelInfo().style;
    }
}
