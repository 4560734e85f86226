/*
 * Marker interface with no methods; implementing it adds no behaviour.
 */
package com.module.base.main.callbacks;

public interface RecyclerViewItemDisplayListener {
}
