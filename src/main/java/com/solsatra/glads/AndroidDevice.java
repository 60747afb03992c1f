/*
 * Static helpers for display metrics, storage permission, saving base64 image data to the public
 * DCIM folder and opening the calendar's event-insert screen. Each helper reads its Context or
 * Activity from Utils. Display values come from the default display's DisplayMetrics, fetched
 * fresh on every call. SaveScreenshot and AddCalendarEvent catch every exception: the first does
 * so silently, and the second returns false.
 */
package com.solsatra.glads;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class AndroidDevice {
	public static boolean HasStoragePermission() {
        return ContextCompat.checkSelfPermission(Utils.getContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static float GetDIPScaleFactor()
    {
    	// Converts pixels to density-independent units: at 480 dpi the factor is 160/480 = 0.333,
    	// so 300 px becomes 100 dp.
    	return 160.0f/GetDisplayMetrics().densityDpi;
    }
    
    private static DisplayMetrics GetDisplayMetrics()
    {
		Display display 			= ((WindowManager) Utils.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		
		return displayMetrics;
	}
    
    public static float GetLogicalDensity() {
		DisplayMetrics displayMetrics = GetDisplayMetrics();
		return displayMetrics.density;
	}
    
    public static void RequestStoragePermission()
    {
       	// This only launches RequestPermissionActivity. No result comes back here, so callers must
       	// check HasStoragePermission again later.
       	Intent i= new Intent(Utils.getActivity(), RequestPermissionActivity.class);
		Utils.getActivity().startActivity(i);
    }

    public static float GetScreenXDPI()
    {
        DisplayMetrics displayMetrics = GetDisplayMetrics();
        return displayMetrics.xdpi;
    }

    public static float GetScreenYDPI()
    {
        DisplayMetrics displayMetrics = GetDisplayMetrics();
        return displayMetrics.ydpi;
    }
	
	public static void SaveScreenshot(String base64)
	{
		try {
			byte[] decodedBytes = Base64.decode(base64, Base64.DEFAULT);
			// The millisecond time gives each save its own file name in DCIM.
			long timestamp = System.currentTimeMillis();
			File picFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "GLCode_"+timestamp+".png");
			try (FileOutputStream out = new FileOutputStream(picFile)) {
				out.write(decodedBytes);
			}
			// Broadcasting a media scan makes the new file show up in gallery apps without waiting
			// for a rescan.
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(picFile);
			mediaScanIntent.setData(contentUri);
			Utils.getContext().sendBroadcast(mediaScanIntent);
		} catch (Exception e) {
		}
	}
	
	public static boolean AddCalendarEvent(String body)
	{
		try{
			// One trailing colon is stripped before parsing, so a JSON object followed by ':' is
			// still accepted.
			if(body.endsWith(":"))
				body = body.substring(0, body.length()-1);
			
			JSONObject json = new JSONObject(body);
			// Times use year-month-day-hour:minute on a 24-hour clock and are read in the device's
			// default time zone. A missing key or a badly formatted time throws, and the method
			// returns false.
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
			
			Date start_in_date = format.parse(json.getString("begintime"));
	        Date end_in_date = format.parse(json.getString("endtime"));
	        String title = json.getString("title");
	        String location = json.getString("location");
	        String description = json.getString("description");

			// Opens the calendar's insert screen pre-filled rather than writing the event
			// directly, so the user confirms it and the app needs no calendar permission.
			Intent intent = new Intent(Intent.ACTION_INSERT)
					.setData(CalendarContract.Events.CONTENT_URI)
					.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start_in_date.getTime())
					.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end_in_date.getTime())
					.putExtra(CalendarContract.Events.TITLE, title)
					.putExtra(CalendarContract.Events.DESCRIPTION, description)
					.putExtra(CalendarContract.Events.EVENT_LOCATION, location)
					.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
			Utils.getContext().startActivity(intent);
		}catch (Exception ex) {
			return false;
		}
		return true;
	}
}
