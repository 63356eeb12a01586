/*
 * Abstract painter that renders a balloon into a Texture; its scale defaults to 1.
 */
package com.renvinor.balloon;

import com.renvinor.geom.Texture;

public abstract class BalloonPainter
{
    public abstract Texture render();
    
    public float getScale() {
        return 1.0f;
    }
}
