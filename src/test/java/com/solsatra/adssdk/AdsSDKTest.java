package com.solsatra.adssdk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.media.AudioManager;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.solsatra.cmp.CMPSDK;
import com.solsatra.glads.AndroidWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsSDKTest {

	@Test
	public void initializeAddsFullScreenLayoutAndHandsItOn() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdsSDK.Initialize(activity);

		RelativeLayout layout = AdsSDK.s_parentView;
		assertNotNull(layout);
		assertSame(activity.findViewById(android.R.id.content), layout.getParent());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.getLayoutParams().height);
		assertSame(layout, CMPSDK.GetParentView());
		assertSame(activity, CMPSDK.GetActivity());
		// glads Utils got the activity and the layout: a glads web view lands in that layout
		assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
		assertSame(layout, new AndroidWebView(1).GetWebView().getParent());
	}
}
