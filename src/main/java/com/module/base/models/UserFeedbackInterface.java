/*
 * Callbacks for a feedback flow being submitted, cancelled or dismissed.
 */
package com.module.base.models;

public interface UserFeedbackInterface
{
	void onFeedbackSubmit();

	void onFeedbackCancel();

	void onFeedbackDismiss();
}
