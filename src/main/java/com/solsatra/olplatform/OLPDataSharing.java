/*
 * Keeps two in-memory maps of shared key/value strings, one loaded from this app's own provider
 * and one merged from the other apps' providers, and writes changes back to the providers on
 * background threads. Init stores the settings and starts a thread that finds matching provider
 * authorities and loads the external values. LazyInit, called first by the public get, is, set and
 * delete methods, waits for that thread and loads the own provider. getSharedValue copies a value
 * found on only one side to the other side. Provider writes run on new threads that lock the
 * authority list.
 */
package com.solsatra.olplatform;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shares key/value data between the content providers of the installed apps
 * whose authority contains the data sharing authority and that hold ACCESS_SHARED_DATA.
 */
public class OLPDataSharing {
	
	/**
	 * Holds provider authorities rather than package names; an authority that contains this app's
	 * package name is treated as the own provider.
	 */
	private static ArrayList<String> solsatraPackages = new ArrayList<String>(); 
	private static HashMap<String, String> externalProvidersValuesHM = new HashMap<String, String>();
	private static HashMap<String, String> myProviderValuesHM = new HashMap<String, String>();
	private static Thread initThread = null;
	
	public static final String ACCESS_SHARED_DATA = "glshare.permission.ACCESS_SHARED_DATA";
	
	private static Context s_applicationContext = null;
	private static String s_applicationPackageName = "";
	private static String s_data_sharing_authority = "";
	private static boolean s_useStartupTimeImprovement = false;
	
	public static void Init(Context applicationContext, boolean useStartupTimeImprovement, String dataSharingAuthority)
	{
		OLPDataSharing.s_applicationContext = applicationContext;
		OLPDataSharing.s_applicationPackageName = OLPJNIUtils.GetPackageName();
		OLPDataSharing.s_data_sharing_authority = dataSharingAuthority;
		OLPDataSharing.s_useStartupTimeImprovement = useStartupTimeImprovement;
		
		// Without the startup improvement, the package scan runs on the calling thread before the
		// loader starts; with it, the scan moves into the thread.
		if (!useStartupTimeImprovement)
		{
			InitSolsatraPackages();
		}
		
		initThread = new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				if (OLPDataSharing.isStartupImprovementEnabled())
				{
					OLPDataSharing.ensureSolsatraPackages();
				}
				
				// External values are loaded here only if the map is still empty.
				if (OLPDataSharing.getExternalValues().isEmpty())
				{
					for (String packageName: OLPDataSharing.getSolsatraPackages()) 
					{					
						// The own provider is skipped here because LazyInit loads it into the own
						// map.
						if (!packageName.contains(OLPDataSharing.getApplicationPackageName()))
						{
							OLPDataSharing.loadProviderValues(Uri.parse("content://" + packageName + "/key/"), false);
						}
					}
				}
			}
		});
		
		initThread.start();
	}
	
	private static void InitSolsatraPackages()
	{
		// The scan runs only while the list is empty, so later calls reuse the first result.
		if (solsatraPackages.isEmpty())
		{
			s_applicationContext.getPackageManager().checkPermission(ACCESS_SHARED_DATA, s_applicationPackageName);
			List<PackageInfo> packsList = new ArrayList<PackageInfo>();
			try 
			{ 
				// If this fails, the list stays empty and no authorities are added.
				packsList = s_applicationContext.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS); 
			} 
			catch(Exception e) 
			{ 
			}
			
			for (PackageInfo packsListInfo : packsList) 
			{
				if (packsListInfo.providers != null)
				{
					for (ProviderInfo providerInfo : packsListInfo.providers)
					{
						if (providerInfo != null && providerInfo.authority != null)
						{
							// Matching is by substring, so the authority only has to contain the
							// data sharing authority, and the owning package must also hold
							// ACCESS_SHARED_DATA.
							if (providerInfo.authority.contains(s_data_sharing_authority)
									&& s_applicationContext.getPackageManager().checkPermission(ACCESS_SHARED_DATA, providerInfo.packageName) == PackageManager.PERMISSION_GRANTED) 
							{
								solsatraPackages.add(providerInfo.authority);
							}
						}
					}
				} 
			}
		}
	}
	
	public static void LazyInit()
	{
		// With the improvement, the thread does the package scan, so it is joined before the scan
		// below and the two never fill the list at the same time.
		if (s_useStartupTimeImprovement && initThread != null)
		{
			try 
			{
				initThread.join();
			} 
			catch (InterruptedException e) {}
		}
		
		InitSolsatraPackages();
		
		if (myProviderValuesHM.isEmpty()) 
		{
			for (int iPack = 0; iPack < solsatraPackages.size(); iPack++) 
			{
				if (solsatraPackages.get(iPack).contains(s_applicationPackageName)) 
				{
					fillDBArray(Uri.parse("content://" + solsatraPackages.get(iPack) + "/key/"), true);
				}
			}
		}
		
		
		// Without the improvement, the join comes after the own provider is loaded, so that query
		// overlaps with the thread's external loads.
		if (!s_useStartupTimeImprovement && initThread != null)
		{
			try 
			{
				initThread.join();
			} 
			catch (InterruptedException e) {}
		}
		else if (initThread == null && externalProvidersValuesHM.isEmpty())
		{
			for (String packageName: solsatraPackages) 
			{					
				if (!packageName.contains(s_applicationPackageName))
				{
					fillDBArray(Uri.parse("content://" + packageName + "/key/"), false);
				}
			}
		}
		
		// Clearing the reference makes later calls skip the join; they then reload external values
		// directly only when that map is empty.
		if (s_useStartupTimeImprovement)
		{
			initThread = null;
		}
		
	}
	
	static HashMap<String, String> getExternalValues() 
	{
		return (externalProvidersValuesHM);
	}
	
	static ArrayList<String> getSolsatraPackages() 
	{
		return (solsatraPackages);
	}
	
	static Context getAppContext() 
	{
		return (s_applicationContext);
	}
	
	static String getApplicationPackageName() 
	{
		return (s_applicationPackageName);
	}	
	
	public static void deleteSharedValue(final String key)
	{
		LazyInit();
		
		// The key is dropped from both maps, and the delete is sent to every authority, own
		// provider included.
		if (externalProvidersValuesHM.containsKey(key) || myProviderValuesHM.containsKey(key))
		{
			myProviderValuesHM.remove(key);
			externalProvidersValuesHM.remove(key);
			// Delete from all providers in background
			new Thread() 
			{
				public void run() 
				{
					// Provider writes from these threads hold the list's lock one at a time, but
					// the maps are changed on the caller's thread without it.
					synchronized (OLPDataSharing.getSolsatraPackages()) 
					{
						int count = OLPDataSharing.getSolsatraPackages().size();
						for (int iPack = 0; iPack < count; iPack++) 
						{
							Uri myUri = Uri.parse("content://" + OLPDataSharing.getSolsatraPackages().get(iPack) + "/key/");
							try
							{
								OLPDataSharing.getAppContext().getContentResolver().delete(myUri, "key=?", new String[] { key });
							}
							catch (Exception e)
							{
							}
						}
					}
				}
			}.start();
		}
	}
	
	static boolean isStartupImprovementEnabled()
	{
		return s_useStartupTimeImprovement;
	}
	
	static void ensureSolsatraPackages()
	{
		InitSolsatraPackages();
	}
	
	private static void fillDBArray(Uri uri, boolean myProvider)
	{
		String[] projection = {"key", "value"};
		
		try (Cursor cursor = s_applicationContext.getContentResolver().query(uri, projection, null, null, null))
		{
			if(cursor != null) 
			{
				// The loop runs getCount times and advances only while not on the last row, so
				// each row is read once, and with zero rows the body never runs.
				cursor.moveToFirst();
				for(int j=0; j < cursor.getCount() ; j++)
				{
					if (myProvider)
					{
						myProviderValuesHM.put(cursor.getString(0), cursor.getString(1));
					}
					else
					{
						externalProvidersValuesHM.put(cursor.getString(0), cursor.getString(1));
					}
					if (!cursor.isLast())
					{
						cursor.moveToNext();
					}
				}
			}
		}
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Loads the key/value rows of one provider into the own or the external values map.
	 * 
	 * @param datapath URI of the provider's key table
	 * @param isMyProviderData true to load into the own values map
	 */
	static void loadProviderValues(Uri datapath, boolean isMyProviderData)
	{
		fillDBArray(datapath, isMyProviderData);
	}
	
	/**
	 * Get a value that is shared between the providers, or an empty string
	 */
	public static String getSharedValue(final String key)
	{
		String result = "";
		
		LazyInit();
		// The own value wins: it is returned and, if the external map lacks the key, pushed to
		// every other provider in the background.
		if (myProviderValuesHM.containsKey(key))
		{
			result = myProviderValuesHM.get(key);
			// A null or empty stored value is returned as "".
			if (TextUtils.isEmpty(result)) 
				result = "";
			
			if (!externalProvidersValuesHM.containsKey(key)) 
			{
				externalProvidersValuesHM.put(key, result);
				final String resultToSave = result;
				new Thread() 
				{
					public void run() 
					{
						synchronized (OLPDataSharing.getSolsatraPackages()) 
						{
							int count = OLPDataSharing.getSolsatraPackages().size();
							for (int iPack = 0; iPack < count; iPack++) 
							{
								if (!OLPDataSharing.getSolsatraPackages().get(iPack).contains(OLPDataSharing.getAppContext().getPackageName())) 
								{
									Uri myUri = Uri.parse("content://" + OLPDataSharing.getSolsatraPackages().get(iPack) + "/key/");
									OLPDataSharing.AddOrUpdate(myUri, key, resultToSave);
								}
							}
						}
					}
				}.start();
			}
			return (result);
		}		
		
		if (externalProvidersValuesHM.containsKey(key))
		{
			result = externalProvidersValuesHM.get(key);
			if (TextUtils.isEmpty(result)) result = "";
			myProviderValuesHM.put(key, result);
			final String resultToSave = result;
			new Thread() 
			{
				public void run() 
				{
					synchronized (OLPDataSharing.getSolsatraPackages()) 
					{
						// The own copy is written to the package name plus ".KeyProvider", not to
						// an authority taken from the scanned list.
						Uri myUri = Uri.parse("content://" + OLPDataSharing.getApplicationPackageName() + ".KeyProvider/key/");
						OLPDataSharing.AddOrUpdate(myUri, key, resultToSave);
					}
				}
			}.start();
		}

		// Returns "" when neither map holds the key.
		return (result);
	}
	
	public static boolean isSharedValue(final String key) 
	{
		LazyInit();
		String result = getSharedValue(key);
		// A key stored as "" reads as not shared, and the call may also copy the value between
		// sides as getSharedValue does.
		return result != null && !result.equals("");
	}
	
	public static void setSharedValue(final String key, final String value)
	{
		LazyInit();
		
		// The write is skipped only when both maps already hold exactly this value;
		// TextUtils.equals counts two nulls as equal.
		boolean externalHasKey = externalProvidersValuesHM.containsKey(key) && TextUtils.equals(externalProvidersValuesHM.get(key), value);
		boolean myProviderHasKey = myProviderValuesHM.containsKey(key) && TextUtils.equals(myProviderValuesHM.get(key), value);
		
		if (!(myProviderHasKey && externalHasKey))
		{
			myProviderValuesHM.put(key, value);
			externalProvidersValuesHM.put(key, value);
			
			// Save to all providers in background
			new Thread() 
			{
				public void run() 
				{
					synchronized (OLPDataSharing.getSolsatraPackages()) 
					{
						int count = OLPDataSharing.getSolsatraPackages().size();
						for (int iPack = 0; iPack < count; iPack++) 
						{
							Uri myUri = Uri.parse("content://" + OLPDataSharing.getSolsatraPackages().get(iPack) + "/key/");
							// The value goes to every authority, the own provider included.
							OLPDataSharing.AddOrUpdate(myUri, key, value);
						}
					}
				}
			}.start();
		}
	}	
	
	/**
	 * This function will add or update data for the key data 
	 * 
	 * @param data URI of the provider's key table
	 * @param key		
	 * @param value
	 */
	public static void AddOrUpdate(Uri data, String key, String value)
	{
		ContentValues cv = new ContentValues();

		cv.put( "value", value );
		
		int numUpdate = 0;
		try
		{
			// Tries an update of the row matching the key first, and inserts a new row with key
			// and value only if no row changed. Exceptions are swallowed, so a failed write leaves
			// that provider behind the in-memory maps the caller already changed.
			numUpdate = s_applicationContext.getContentResolver().update(data, cv, "key=?", new String[] { key });
			if(numUpdate < 1) 
			{
				cv.put("key", key);
				cv.put("value", value);

				s_applicationContext.getContentResolver().insert(data, cv);
			}
		}
		catch (Exception e) 
		{			
		}
	}
}
