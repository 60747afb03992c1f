/*
 * Static helpers that read facts about the installed Android package through an application
 * context held in a weak reference. Initialize must run first: it stores that context and loads
 * the native library, then hands the activity's class loader to native code. Most other methods
 * dereference the stored context, but GetSize and GetNumFiles only open the zip path they are
 * given. GetSoPath copies a matching APK entry into the cache directory, and DeleteSoTemp removes
 * that same cache file. IsAppLaunchedAfterInstall tracks the APK's modification time in shared
 * preferences, and GetSignature delegates to AHSignatureChecker.
 */
package com.solsatra.ahkitandroid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class AHKitUtils
{
	public static void Initialize(Activity activity)
	{
		// Only the application context is kept, so the activity itself is not retained. If the
		// reference is cleared, get() returns null.
		m_context = new WeakReference<Context>(activity.getApplicationContext());
		SetClassLoader(activity);
	}

	public static String GetSoPath(String sApkFile, String soName)
	{
		try (FileInputStream fis = new FileInputStream(sApkFile);
             ZipInputStream zis = new ZipInputStream(fis))
        {
            ZipEntry ze;

            while ((ze = zis.getNextEntry()) != null)
            {
                String filename = ze.getName();

                // Extract the first entry whose name contains soName into the cache directory
                if (filename.contains(soName))
                {
                	// The file is named after soName, not the entry path, so repeated calls
                	// overwrite one cache file, and DeleteSoTemp removes that same file.
                	String sFilePath = m_context.get().getCacheDir().toString() + "/" + soName;

                    try (FileOutputStream fout = new FileOutputStream(sFilePath);
                         BufferedOutputStream bufferout = new BufferedOutputStream(fout))
                    {
                        byte[] buffer = new byte[1024];
                        int read = 0;
                        // ZipInputStream.read returns -1 at the end of the current entry, so only
                        // the matched entry's bytes are copied.
                        while ((read = zis.read(buffer)) != -1)
                        {
                            bufferout.write(buffer, 0, read);
                        }
                    }

                    return sFilePath;
                }
            }
        }
        catch (IOException e)
        {
        }

        // An empty string covers both cases: no matching entry, and an IOException while reading
        // or writing.
        return "";
	}

	public static boolean DeleteSoTemp(String soName)
	{
		File file = new File(m_context.get().getCacheDir().toString() + "/" + soName);

		// The method returns false both when the file is absent and when deletion fails.
		if(file.exists())
			return file.delete();

		return false;
	}

	public static String RetrieveNativeLibraryPath()
	{
		return m_context.get().getApplicationInfo().nativeLibraryDir;
	}

	public static String GetApkPath()
	{
		PackageManager pm = m_context.get().getPackageManager();
		ApplicationInfo appInfo = null;

		try
		{
			appInfo = pm.getApplicationInfo(m_context.get().getPackageName(), 0);
		}
		catch (Exception e)
		{
		}

		return appInfo.sourceDir;
	}

	public static boolean IsAppLaunchedAfterInstall()
	{
		//get updated apk current path
		String apkPath = GetApkPath();
		//create apk current file object
		final File apkFile = new File(apkPath);
		//get the current file last modified time to be used as an indicator of version
		long lastInstallTime = apkFile.lastModified();
		//compare with the last stored modified time
		long lastTime = GetPreferenceLong("lastInstallTime", "lastInstallTime", 0);

		if (lastTime != lastInstallTime)
		{
			// The new time is stored before returning, so only the first call after a change
			// reports true. On a first launch, the default of 0 differs from the real time.
			SavePreferenceLong("lastInstallTime", "lastInstallTime", lastInstallTime);
			return true;
		}

		return false;
	}

	private static void SavePreferenceLong(String key, String group, long value)
	{
		// The group names the preferences file, and the key names the value inside it.
		SharedPreferences preferences = m_context.get().getSharedPreferences(group, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.apply();
	}

	private static long GetPreferenceLong(String key, String group, long defaultValue)
	{
		SharedPreferences preferences = m_context.get().getSharedPreferences(group, Context.MODE_PRIVATE);
		return preferences.getLong(key, defaultValue);
	}

	private static void SetClassLoader(Activity activity)
	{
		try
		{
			// The library must be loaded before the native method can be bound. Errors are printed
			// and swallowed, so Initialize does not throw.
			System.loadLibrary("AHPluginAndroid");
			NativeSetClassLoader(activity.getClassLoader());
		}
		catch (UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Expects AHSignatureChecker.SIG_SHA256 (2) or SIG_INS (4). Any other value yields "".
	 */
	public static String GetSignature(int signatureType)
	{
		return AHSignatureChecker.getCertificate(m_context.get(), signatureType);
	}

	public static long GetSize(String apkPath, String entryName)
	{
		// ZipEntry.getSize returns the uncompressed size, or -1 if it is unknown. A missing entry
		// or an unreadable file gives 0.
		try (ZipFile f = new ZipFile(apkPath))
		{
			ZipEntry z = f.getEntry(entryName);
			if (z != null)
				return z.getSize();
		}
		catch (IOException ignored) {}

		return 0;
	}

	public static long GetNumFiles(String filePath)
	{
		try (ZipFile f = new ZipFile(filePath))
		{
			// The count covers every entry, including directory entries.
			return f.size();
		}
		catch (IOException e)
		{
			return 0;
		}
	}

	public static String GetApkPathsSingleString()
	{
		StringBuilder builder = new StringBuilder();
		String[] paths = GetApkPaths();

		for(String path : paths)
		{
			// Every path is followed by a newline, including the last one, so ["a","b"] gives
			// "a\nb\n". With no splits the result is "".
			builder.append(path);
			builder.append("\n");
		}

		return builder.toString();
	}

	public static String[] GetApkPaths()
	{
		PackageManager pm = m_context.get().getPackageManager();
		ApplicationInfo appInfo = null;

		try
		{
			appInfo = pm.getApplicationInfo(m_context.get().getPackageName(), 0);
		}
		catch (Exception e) { }

		if(appInfo == null)
			return new String[0];

		// Lists only split APKs, not the base APK in sourceDir. The field is null when the app has
		// no splits.
		String[] apks = appInfo.splitSourceDirs;

		if (apks != null)
			return apks;
		else
			return new String[0];
	}

	/**
	 * Implemented in the AHPluginAndroid library that SetClassLoader loads first.
	 */
	private static native void NativeSetClassLoader(Object newClassLoaderObject);
	private static WeakReference<Context> m_context;
}
