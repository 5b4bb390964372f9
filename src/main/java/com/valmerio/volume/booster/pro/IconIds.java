/*
 * Publishes a single int in a static final array whose element stays writable.
 */
package com.valmerio.volume.booster.pro;

public final class IconIds {
    public static final int[] iconIds = {2130837767};
}
