/*
 * Forwards each shared-preference change first to every registered service component and then to
 * the service itself.
 */
package com.welnorex.android.acast.services.main;

import android.content.SharedPreferences;

import java.util.List;

final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

	private MainService service;

	PreferenceChangeListener(MainService service) {
		this.service = service;
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences pref,
			String key) {
		// rebroadcast to service components
		for (MainServiceListener comp : (List<MainServiceListener>) this.service.components) {
			// Components receive the service's own prefs object rather than the pref argument
			// passed to this callback.
			comp.onPreferenceChanged(this.service.prefs, key);
		}

		this.service.applyPreferenceChange(key);
	}
}
