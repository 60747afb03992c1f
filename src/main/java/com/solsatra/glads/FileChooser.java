package com.solsatra.glads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * Lets the user pick an image from the camera or the library for a web file
 * input.
 */
public abstract class FileChooser {

	/**
	 * Pending callback that receives the chosen files; used once.
	 */
	private static ValueCallback filePathCallback = null;
	private static String mimeType = "image/*";
	private static final int REQUEST_CODE_CAM = 143591;
	private static final int REQUEST_CODE_FILE = 143592;

	private static void deliverResult(Uri[] uri) {
		if (filePathCallback != null)
			filePathCallback.onReceiveValue(uri);
		filePathCallback = null;
	}

	private static void launchGetContent() {
		try {
			Intent intent = new Intent();
			intent.setType(mimeType);
			intent.setAction(Intent.ACTION_GET_CONTENT);
			Intent fileSelect = Intent.createChooser(intent, "Select File");
			Activity activity = Utils.getActivity();
			activity.startActivityForResult(fileSelect, REQUEST_CODE_FILE);
		} catch (Exception ex) {
			deliverResult(null);
			return;
		}
	}

	/**
	 * Cancels any pending request and asks the user where to take the file
	 * from.
	 */
	static boolean onShowFileChooser(ValueCallback filePathCallback,
			WebChromeClient.FileChooserParams fileChooserParams) {

		if (FileChooser.filePathCallback != null) {
			FileChooser.filePathCallback.onReceiveValue(null);
		}

		FileChooser.filePathCallback = filePathCallback;

		showChooserDialog();
		return true;
	}

	private static void showChooserDialog() {
		final CharSequence[] items = { "Take Photo", "Choose from Library"
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(
				Utils.getActivity());
		builder.setTitle("Add Photo!");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					takePhoto();
					break;
				case 1:
					pickFromLibrary();
				}
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				deliverResult(null);
			}
		});
		builder.show();
	}

	private static void launchCamera() {
		try {
			Activity activity = Utils.getActivity();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (intent.resolveActivity(activity.getPackageManager()) != null) {
				activity.startActivityForResult(intent, REQUEST_CODE_CAM);
			} else {
				deliverResult(null);
				return;
			}
		} catch (Exception e) {
			deliverResult(null);
			return;
		}
	}

	/**
	 * Hands the activity's result for the camera and library requests to the pending callback, as
	 * FileChooserParams.parseResult does, without the WebView provider that it needs; other request
	 * codes are left alone.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_CAM || requestCode == REQUEST_CODE_FILE)
			deliverResult(resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[] { data.getData() } : null);
	}

	static void takePhoto() {
		launchCamera();
	}

	static void pickFromLibrary() {
		launchGetContent();
	}
}
