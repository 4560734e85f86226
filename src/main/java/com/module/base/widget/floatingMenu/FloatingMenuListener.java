/*
 * Callbacks for menu state changes and for clicks on a menu item by its index.
 */
package com.module.base.widget.floatingMenu;

public interface FloatingMenuListener {
	void onMenuStateChanged(int animType);

	void onMenuItemClick(int itemIndex);
}
