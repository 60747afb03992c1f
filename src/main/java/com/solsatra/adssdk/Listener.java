/*
 * Receives ad events keyed by an ad type code and ad space ID; the failure callbacks also carry a
 * reason code.
 */
package com.solsatra.adssdk;

public interface Listener
{
	public void AdLoadFailed(int AdType, String AdSpaceID, int Reason);
	public void AdWasLoaded(int AdType, String AdSpaceID);
	public void AdShowFailed(int AdType, String AdSpaceID, int Reason);
	public void AdWillShow(int AdType, String AdSpaceID);
	public void AdWasClosed(int AdType, String AdSpaceID);
	public void AdRewarded(int AdType, String AdSpaceID, String Reward);
	public void AdClicked(int AdType, String AdSpaceID);
}
