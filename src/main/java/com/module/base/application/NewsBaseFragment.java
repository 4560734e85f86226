/*
 * Turns fragment visibility into list enter and exit reports through XZReportAgent, keyed by the
 * scenario string that subclasses supply. A report fires when the visibility hint changes while
 * the fragment is resumed, and on resume and pause while the hint is true. A visible, resumed
 * fragment therefore reports enter, and leaving either state reports exit.
 */
package com.module.base.application;

import com.alnedex.datasdk.module.report.XZReportAgent;

import java.util.HashMap;

public abstract class NewsBaseFragment extends BaseFragment {

	public static final String KEY_SCENARIOID_NAME = "scenarioName";
	public static final String KEY_SCENARIOID = "scenarioId";
	public static final String KEY_IS_VIDEO = "isVideo";

	public abstract void onOfflineModeChanged(boolean isOfflineMode);

	public abstract String getListReportScenario();

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Hint changes made before resume are picked up by onResume, which reads the hint then.
		if (isResumed()) {
			if (isVisibleToUser) {
				onListEnter();
			} else {
				onListExit();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint()) {
			onListEnter();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getUserVisibleHint()) {
			onListExit();
		}
	}

	protected void onListEnter() {
		XZReportAgent.enterListWithExtra(getListReportScenario(),getXZReportExtra());
	}

	protected void onListExit() {
		XZReportAgent.exitList(getListReportScenario());
	}

	/**
	 * The default sends no extra data; subclasses override this to attach values to the enter
	 * report.
	 */
	public HashMap<String, String> getXZReportExtra() {
		return null;
	}
}
