/*
 * Callback for a tapped post-menu item, given the tapped view and the view the menu hangs under.
 */
package com.module.base.circle.widget;

import android.view.View;

public interface CircleManagePostMenuListener {
	public void onMenuItemClick(View v, View anchor);
}
