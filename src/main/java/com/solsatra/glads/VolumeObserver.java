/*
 * Watches system settings on the main looper and calls ads.OnVolumeChanged when the music stream
 * volume differs from the last value seen. The constructor registers the observer right away, and
 * unregister stops it.
 */
package com.solsatra.glads;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

public class VolumeObserver extends ContentObserver {
	AndroidAds ads;
	/**
	 * Last seen music volume; the constructor sets it, and onChange updates it only after a change
	 * is reported.
	 */
	int volume = -1;
	int getVolume() {
		return ((AudioManager) Utils.getContext()
				.getSystemService(Context.AUDIO_SERVICE))
				.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public VolumeObserver(AndroidAds ads) {
		super(new Handler(Utils.getContext().getMainLooper()));
		this.ads = ads;
		volume = getVolume();
		ContentResolver resolver = Utils.getContext().getContentResolver();
		resolver.registerContentObserver(
				Settings.System.CONTENT_URI, true, this);
	}

	public void unregister() {
		ContentResolver resolver = Utils.getContext().getContentResolver();
		resolver.unregisterContentObserver(this);
	}

	@Override
	public boolean deliverSelfNotifications() {
		return super.deliverSelfNotifications();
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);

		// Any settings change calls onChange, so this comparison keeps changes to other settings
		// from being reported as volume changes.
		int currentVolume = getVolume();
		if (currentVolume != volume) {
			ads.OnVolumeChanged();
			volume = currentVolume;
		}
	}
}
