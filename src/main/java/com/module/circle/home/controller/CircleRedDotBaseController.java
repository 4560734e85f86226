/*
 * Base for red-dot timers: subclasses implement onTick and set delayMillis, and ticks run on the
 * LoginUserSource handler. Hiding the view records the time and schedules a tick, and checkTick
 * runs onTick at once only when a full interval has passed.
 */
package com.module.circle.home.controller;

import android.content.Context;
import android.os.Handler;

import com.module.arouter.BaseController;
import com.module.base.common.db.LoginUserSource;

public abstract class CircleRedDotBaseController implements BaseController {
	/**
	 * Created while the base class is being constructed, before subclass field initializers run.
	 */
	protected Runnable tickRunnable=createTickRunnable();
	protected long delayMillis;
	@Override
	public Object call(String controllerMethod, Object... params) {
		return null;
	}

	@Override
	public void init(Context taskContext) {

	}


	private long lastTickTime;

	public void onVisibilityChanged(boolean visible) {
		lastTickTime = System.currentTimeMillis();
		if (!visible) {
			scheduleTick();
		}
	}

	public void scheduleTick() {
		postTick(delayMillis);
	}

	private void postTick(long delayMillis) {
		Handler handler = LoginUserSource.getHandler();
		// Removing first leaves at most one tick pending.
		handler.removeCallbacks(tickRunnable);
		handler.postDelayed(tickRunnable, delayMillis);
	}

	public void stopTick() {
		LoginUserSource.getHandler().removeCallbacks(tickRunnable);
	}

	public void checkTick() {
		long thisRunTime = System.currentTimeMillis();
		long dur = thisRunTime - lastTickTime;
		// For example, with delayMillis 60000 and 20000 ms elapsed, a tick is posted in 40000 ms.
		if (dur >= delayMillis) {
			onTick();
		} else {
			postTick(delayMillis - dur);
		}
	}

	public void cancelTick() {
		LoginUserSource.getHandler().removeCallbacks(tickRunnable);
	}

	protected Runnable createTickRunnable() {
		return new Runnable() {
			@Override
			public void run() {
				onTick();
			}
		};
	}

	public abstract void onTick();
}
