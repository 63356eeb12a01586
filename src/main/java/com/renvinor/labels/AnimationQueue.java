/*
 * Holds the pending view animations for one renderer, together with a shared accelerate-decelerate
 * interpolator. removeMatching takes a lock on the list and deletes every queued animation whose
 * type typesCompatible pairs with the given one.
 */
package com.renvinor.labels;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.renvinor.renderer.MapRenderer;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public final class AnimationQueue {
    public final MapRenderer map;
    public final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    public final List animations = new LinkedList();

    public AnimationQueue(MapRenderer map) {
        this.map = map;
    }

    public final void removeMatching(int type) {
        synchronized (this.animations) {
            // Removal goes through the iterator, so the list can change during the walk without a
            // concurrent-modification error.
            ListIterator listIterator = this.animations.listIterator();
            while (listIterator.hasNext()) {
                if (typesCompatible(type, ((Animation) listIterator.next()).type)) {
                    listIterator.remove();
                }
            }
        }
    }

    // The two move types (0 and 1) replace each other; any other type only replaces itself
    public static boolean typesCompatible(int type1, int type2) {
        // For example, (0, 1) and (3, 3) are compatible, while (1, 3) and (2, 4) are not.
        return type1 == type2 ? true : (type1 == 0 || type1 == 1) ? type2 == 0 || type2 == 1 : false;
    }
}
