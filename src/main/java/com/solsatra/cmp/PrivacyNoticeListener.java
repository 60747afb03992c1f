/*
 * Receives PrivacyNotice's page events; returning false from ShouldOpenURL cancels that
 * navigation.
 */
package com.solsatra.cmp;

public interface PrivacyNoticeListener {
	public void OnFinishLoad();
	public void OnWebViewCrashed();
	public void OnFailedLoad(String error);
	
	public boolean ShouldOpenURL(String url);
}
