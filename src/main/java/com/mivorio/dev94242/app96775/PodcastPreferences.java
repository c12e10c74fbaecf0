/*
 * Shows the podcast preference screen over the private PREFS_NAME file and keeps each list
 * preference's summary showing its chosen entry. The change listener runs only between onResume
 * and onPause. The static getPlayMode lets other code read the stored play mode without opening
 * this screen, falling back to STREAM.
 */
package com.mivorio.dev94242.app96775;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class PodcastPreferences extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PreferenceManager preferenceManager = getPreferenceManager();
		// Name and mode must match the getSharedPreferences calls below, or the listener and
		// getPlayMode read a different file than this screen writes.
		preferenceManager.setSharedPreferencesName(PREFS_NAME);
		preferenceManager.setSharedPreferencesMode(MODE_PRIVATE);
		addPreferencesFromResource(R.xml.podcast_prefs);

		playModePreference = (ListPreference)
				getPreferenceScreen().findPreference(DEFAULT_PLAY_MODE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Changes made while paused are not heard, so the summary is refreshed on every resume.
		playModePreference.setSummary(playModePreference.getEntry().toString());
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// This registration must stay paired with the one removed in onPause.
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getSharedPreferences(PREFS_NAME, MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// The changed key may belong to no preference on this screen, in which case findPreference
		// gives null and the instanceof test skips it.
		Preference preference = findPreference(key);
		if (preference instanceof ListPreference) {
			ListPreference listPreference = (ListPreference) preference;
			listPreference.setSummary(listPreference.getEntry());
		}
	}
	
	/**
	 * The stored string must be an exact PlayMode constant name, because valueOf throws on
	 * anything else. If nothing is stored, the default name "STREAM" maps back to PlayMode.STREAM.
	 */
	public static PlayMode getPlayMode(Context context) {
		PlayMode playMode = DEFAULT_PLAY_MODE_VALUE;
		SharedPreferences prefs = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			String modeString = prefs.getString(
					DEFAULT_PLAY_MODE,
					DEFAULT_PLAY_MODE_VALUE.name());
			playMode = PlayMode.valueOf(modeString);
		}
		return playMode;
	}

    public static final String PREFS_NAME =
    		"com.mivorio.dev94242.app96775.PodcastPreferences";

    /**
     * The same key is used for the list preference in the XML and for the lookup in getPlayMode.
     */
    public static final String DEFAULT_PLAY_MODE = "DEFAULT_PLAY_MODE";
    public static final PlayMode DEFAULT_PLAY_MODE_VALUE = PlayMode.STREAM;

	// Play mode list preference
	private ListPreference playModePreference;
}
