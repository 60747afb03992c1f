/*
 * Robolectric test for the file chooser that AndroidWebView installs through its WebChromeClient.
 * Opening the chooser shows a two-item dialog. Cancelling it hands null to the page callback,
 * while picking the library item starts a chooser intent for result, and its first matching result
 * is delivered as a one-element Uri array.
 */
package com.solsatra.glads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.solsatra.adssdk.AdsSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {

	@Test
	public void chosenFileReachesThePage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdsSDK.Initialize(activity, true);
		WebView webView = new AndroidWebView(3).GetWebView();
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		List<String> received = new ArrayList<>();

		// Returning true tells the WebView that the callback is being handled; the file chooser
		// params are passed as null.
		assertTrue(chrome.onShowFileChooser(webView, value -> received.add(Arrays.toString((Uri[]) value)), null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(List.of("Take Photo", "Choose from Library"), Arrays.asList(shadowOf(dialog).getItems()).stream().map(Object::toString).toList());
		dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// Arrays.toString(null) yields "null", so this entry shows that cancelling delivered a
		// null array.
		assertEquals(List.of("null"), received);

		chrome.onShowFileChooser(webView, value -> received.add(Arrays.toString((Uri[]) value)), null);
		// Item 1 is "Choose from Library".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// Only results carrying this request code are expected to reach the page.
		assertEquals(143592, started.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());

		// A result with another request code is ignored.
		FileChooser.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://other")));
		FileChooser.onActivityResult(143592, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		FileChooser.onActivityResult(143592, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/2")));
		// The second result with the right code adds nothing, so each chooser callback receives at
		// most one value.
		assertEquals(List.of("null", "[content://media/1]"), received);
	}
}
