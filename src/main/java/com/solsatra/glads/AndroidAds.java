/*
 * Keeps a native-side handle and passes it to native code whenever OnVolumeChanged is called.
 * Release unregisters the volume observer.
 */
package com.solsatra.glads;

public class AndroidAds {
	
	long parent;
	
	VolumeObserver volumeObserver = null;
	
	public AndroidAds(long parent_)
    {
		parent = parent_;
		volumeObserver = new VolumeObserver(this);
		
		OmSDK.StartAnalytics();
    }
	
	public void OnVolumeChanged()
	{
		NativeOnVolumeChanged(parent);
	}
	
	public void Release()
	{
		if(volumeObserver != null)
			volumeObserver.unregister();
	}

	public static native void NativeOnVolumeChanged(long parent);
}
