package com.alnedex.datasdk.model.entity.common;

import android.content.Context;

import com.alnedex.core.sharedpre.SharedPreferenceHelp;

/**
 * You can use instance of this class as global validator that determines if
 * session is expired or not.
 * 
 * It saves and loads the time in ms when session was last active, the session
 * ttl, the session id and the sequence.
 *
 *
 */

public class Session {

	/**
	 * Single process-wide session, created eagerly when the class loads.
	 */
	private static final Session instance = new Session();

	private long lastActiveTime;
	private long sessionTtl;

	/**
	 * Seconds since the epoch at the moment the session started.
	 */
	private int sessionId;
	private int sequence;

	/* package */static final long DEFAULT_SESSION_TTL_MS = 600000;// 10 minutes

	public static Session getInstance() {
		return instance;
	}

	/**
	 * Loads session persisted state and updates it, identifies new or expired
	 * session.
	 * 
	 */
	void loadState(Context c) {
		// A missing stored time is read as 0 here, which makes isExpired true, so a first run
		// starts a fresh session.
		lastActiveTime = SharedPreferenceHelp.getLongFromSharedPreference(c, "data_sdk",
				"session_time");
		sessionTtl = SharedPreferenceHelp.getLongFromSharedPreference(c, "data_sdk",
				"session_ttl");
		if (sessionTtl <= 0) {
			sessionTtl = DEFAULT_SESSION_TTL_MS;
		}
		// An expired session gets a new id and its sequence restarts at 1. Otherwise the stored id
		// and sequence are restored.
		if (isExpired()) {
			lastActiveTime = System.currentTimeMillis();
			startNewSession();
		} else {
			loadIds(c);
		}
	}

	/**
	 * Values of zero or below are ignored and the current TTL is kept. The new value is stored
	 * only on the next markActive.
	 */
	public void setSessionTtl(long ttlMs) {
		if (ttlMs <= 0) {
			return;
		}
		sessionTtl = ttlMs;
	}

	public int getSessionId() {
		return sessionId;
	}

	/**
	 * Returns the current value, then increments it. After a new session the first call returns 1.
	 */
	int nextSequence() {
		return sequence++;
	}

	/**
	 * Starts a new session if the current one has expired
	 */
	public void refreshIfExpired() {
		// Resets lastActiveTime when a new session starts.
		if (isExpired()) {
			lastActiveTime = System.currentTimeMillis();
			startNewSession();
		}
	}

	/**
	 * Marks the session as active now and persists its state
	 * 
	 */
	public void markActive(Context c) {
		lastActiveTime = System.currentTimeMillis();
		// Writes are asynchronous (apply), so a process death right after this call may lose them.
		saveState(c);
	}

	private void startNewSession() {
		// Example: 1700000000123 ms becomes id 1700000000. Two sessions started within the same
		// second share an id.
		sessionId = (int) (System.currentTimeMillis() / 1000);
		sequence = 1;
	}

	private void loadIds(Context c) {
		sessionId = SharedPreferenceHelp.getIntFromSharedPreference(c, "data_sdk",
				"session_sid");
		sequence = SharedPreferenceHelp.getIntFromSharedPreference(c, "data_sdk",
				"session_seq");
	}

	private void saveState(Context c) {
		SharedPreferenceHelp.saveLongToSharedPreferenceApply(c, "data_sdk", "session_time",
				lastActiveTime);
		SharedPreferenceHelp.saveLongToSharedPreferenceApply(c, "data_sdk", "session_ttl",
				sessionTtl);
		SharedPreferenceHelp.saveIntToSharedPreferenceApply(c, "data_sdk", "session_sid",
				sessionId);
		SharedPreferenceHelp.saveIntToSharedPreferenceApply(c, "data_sdk", "session_seq",
				sequence);
	}

	private boolean isExpired() {
		// Strictly greater than, so an idle time exactly equal to the TTL still counts as active.
		return System.currentTimeMillis() - lastActiveTime > sessionTtl;
	}

}
