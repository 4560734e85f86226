/*
 * Adds a launcher shortcut to LoadingActivity on releases before Android O by broadcasting the
 * legacy install-shortcut intent. A shared-preference flag and a query of the launcher's favorites
 * stop it from being added twice. On O and later, no shortcut is installed and the flag is
 * cleared.
 */
package com.module.base.common;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.alnedex.core.log.LogFactory;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.xiaozhi.main.LoadingActivity;
import com.module.base.R;

public class ShortcutUtils {
	
	/**
	 * 安装快捷方式
	 * @param context
	 */
	public static void installShortcut(Context context) {
		String theName = context.getString(R.string.app_name);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			final boolean isInstalled = SharedPreferenceStorage.getBoolean(context, "shortcut_installed", false);
			// Installs only when the launcher reports no shortcut with the app name and the stored
			// flag is unset.
			if (!hasShortcut(context, theName) && !isInstalled) {
				LogFactory.createLog().d("测试：installShortcutIfNeeded() 2");
				// 设定新安装的快捷方式
				Intent shortcutIntent = new Intent(context, LoadingActivity.class);
				shortcutIntent.setAction("android.intent.action.MAIN");
				shortcutIntent.addCategory("android.intent.category.LAUNCHER");

				Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
				intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, theName);
				intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
				intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
				// Asks the launcher not to add a second copy of the same shortcut.
				intent.putExtra("duplicate", false);

				context.sendBroadcast(intent);
				// 保存安装快捷方式的标记
				SharedPreferenceStorage.putBooleanAsync(context, "shortcut_installed", true);
			} else {
				LogFactory.createLog().d("添加过桌面快捷方式，不再添加");
			}
		}else{
			// On O and later only the stored flag is removed; nothing is broadcast.
			SharedPreferenceStorage.remove(context, "shortcut_installed");
		}
	}
	
	/**
	 * 检测添加快捷是否已经存在
	 * @param context
	 * @param shortCutName
	 * @return
	 */
	public static boolean hasShortcut(Context context, String shortCutName) {
		boolean result = false;

		try {
			String uriStr;
			// Looks for a favorite whose title equals the given name in the stock launcher's
			// provider. If the provider is absent, the query returns null or throws, and either
			// way the result stays false.
			uriStr = "content://com.android.launcher.settings/favorites?notify=true";
			Uri CONTENT_URI = Uri.parse(uriStr);
			Cursor cursor = context.getContentResolver().query(CONTENT_URI, null, "title=?", new String[]{shortCutName}, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					result = true;
				}
				cursor.close();
			}
		} catch (Exception e) {
			LogFactory.createLog().w(e);
		}
		return result;
	}
}
