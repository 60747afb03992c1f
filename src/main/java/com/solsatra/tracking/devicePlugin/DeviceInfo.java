/*
 * Static helpers that read hardware, build, locale, SIM and manifest metadata values, and fetch
 * the advertising identifier. init must run first to set the shared context, activity and
 * TelephonyManager. Until then, calls that use them catch the failure and return a fallback: an
 * empty string, null, 0 or the given default. refreshAdIdentifier marks the identifier InProgress,
 * fetches it on a background thread, records Ready or NotReady, then posts the permission status
 * and id to an observer on the UI thread.
 */
package com.solsatra.tracking.devicePlugin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Scanner;

public class DeviceInfo
{
    private enum AdsTrackingStatus
    {
        NotReady,
        InProgress,
        Ready
    }

    private static TelephonyManager telephony;
    private static Context appContext;
    private static Activity mainActivity;
    /**
     * Volatile because the background fetch thread writes these while the UI thread reads them.
     */
    private static volatile AdsTrackingStatus adIdentifierStatus = AdsTrackingStatus.NotReady;
    private static volatile String adIdentifier = "";

    /**
     * Caches max frequencies for cores 0 to 7. A 0 means not yet read, so a failed read is retried
     * on the next call.
     */
    private static int [] cpuFrequenciesCache = {0,0,0,0,0,0,0,0};

    static String getAdIdentifier()
    {
        return adIdentifier;
    }

    static Context getAppContext()
    {
        return appContext;
    }

    static Activity getMainActivity()
    {
        return mainActivity;
    }

    static void setAdIdentifier(String value)
    {
        adIdentifier = value;
    }

    static void setAdIdentifierStatus(AdsTrackingStatus status)
    {
        adIdentifierStatus = status;
    }

    public static PermissionStatus getAdIdentifierPermissionStatus()
    {
        // Undefined both while a fetch is running and after a fetch has failed.
        if (adIdentifierStatus != AdsTrackingStatus.Ready)
        {
            return PermissionStatus.Undefined;
        }

        // A local copy, so the null check and isEmpty see the same value even if the fetch thread
        // writes in between.
        String currentAdIdentifier = adIdentifier;
        // Ready with an empty id means limit-ad-tracking was on: the id stayed at the "" set by
        // refreshAdIdentifier, so fromBoolean receives false.
        return PermissionStatus.fromBoolean(currentAdIdentifier != null && !currentAdIdentifier.isEmpty());
    }

    public static final String getBoardName()
    {
        return android.os.Build.BOARD;
    }

    /**
     * Reads the ro.chipname property, then ro.board.platform, through reflection. An empty result
     * or a failure (logged) falls back to Build.BOARD.
     */
    public static final String getChipsetName()
    {
        try
        {
            String chipname = (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class)
                    .invoke(null, "ro.chipname");
            if(chipname != null && ! chipname.isEmpty())
                return chipname;

            chipname = (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class)
                    .invoke(null, "ro.board.platform");
            if(chipname != null && ! chipname.isEmpty())
                return chipname;
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }

        return DeviceInfo.getBoardName();
    }

    public static final String getCountry()
    {
        try
        {
            return appContext.getResources().getConfiguration().locale.getCountry();
        }
        catch (Exception exc)
        {
            return "";
        }
    }

    public static int getCpuMaxFrequency(int cpuIndex)
    {
        // Indexes of 8 or more skip the cache and start a new process on every call.
        if (cpuIndex < cpuFrequenciesCache.length && cpuFrequenciesCache[cpuIndex] != 0)
        {
            return cpuFrequenciesCache[cpuIndex];
        }

        // For example, cpuIndex 2 reads /sys/devices/system/cpu/cpu2/cpufreq/cpuinfo_max_freq.
        // Only the first line of output is used.
        String[] commandArgs = { "/system/bin/cat", "/sys/devices/system/cpu/cpu" + Integer.toString(cpuIndex) + "/cpufreq/cpuinfo_max_freq"};

        try
        {
            ProcessBuilder procBuilder = new ProcessBuilder(commandArgs);
            Process process = procBuilder.start();

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String readLine = reader.readLine();
            reader.close();
            if (readLine != null)
            {
                // A non-numeric line throws into the catch below, so 0 is returned and nothing is
                // cached.
                int frequency = Integer.parseInt(readLine);
                if (cpuIndex < cpuFrequenciesCache.length)
                    cpuFrequenciesCache[cpuIndex] = frequency;
                return frequency;
            }
        }
        catch (Exception ex)
        {
            Log.e("Unity","Can't read cpu max frequency value", ex);
        }

        return 0;
    }

    public static final String getDeviceBuild()
    {
        return android.os.Build.DEVICE;
    }

    public static int getGpuFrequency()
    {
        String[] filePaths = {
                "/sys/class/devfreq/devfreq-vpu/max_freq",
                "/sys/class/devfreq/gpufreq/max_freq",
                "/sys/class/kgsl/kgsl-3d0/max_gpuclk",
                "/sys/devices/platform/dfrgx/devfreq/dfrgx/max_freq",
                "/sys/devices/platform/gpusysfs/gpu_max_clock",
                "/sys/devices/platform/kgsl-2d0.0/kgsl/kgsl-2d0/max_gpuclk",
                "/sys/devices/platform/kgsl-3d0.0/kgsl/kgsl-3d0/max_gpuclk",
                "/sys/devices/platform/omap/pvrsrvkm.0/sgxfreq/frequency_limit",
                "/sys/kernel/gpu/gpu_max_clock",
                "/sys/kernel/tegra_gpu/gpu_cap_rate" };

        int gpuFreq = 0;
        // Keeps the largest value across all the files. Missing, unreadable, empty or non-numeric
        // files are skipped silently.
        for (String path : filePaths)
        {
            try (Scanner reader = new Scanner(new File(path)))
            {
                if(reader.hasNextLine())
                {
                    int fileFreq = Integer.parseInt(reader.nextLine());
                    if (fileFreq > gpuFreq)
                    {
                        gpuFreq = fileFreq;
                    }
                }
            }
            catch (Exception ex)
            {

            }
        }

        // Values may be reported in Hz or kHz; scale them down towards MHz
        if(gpuFreq > 1500)
        {
            gpuFreq = gpuFreq / 1000;
        }

        // A second pass handles Hz values. For example, 600000000 becomes 600000 after the first
        // division and 600 here. A kHz value such as 600000 is already 600 after the first
        // division and skips this step.
        if(gpuFreq > 1500)
        {
            gpuFreq = gpuFreq / 1000;
        }

        return gpuFreq;
    }

    public static final int getIntegerMetadata(String key, int defaultValue)
    {
        try
        {
            // Any failure, including appContext still being null before init, is logged, and
            // defaultValue is returned.
            ApplicationInfo ai = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            if(ai.metaData.containsKey(key))
                return ai.metaData.getInt(key);
        }
        catch (Exception exc)
        {
            Log.e("Unity","Can't read manifest metadata", exc);
        }

        return defaultValue;
    }

    public static final String getLanguage()
    {
        try
        {
            return appContext.getResources().getConfiguration().locale.getLanguage();
        }
        catch (Exception exc)
        {
            return "";
        }
    }

    public static final String getManufacturer()
    {
        return android.os.Build.MANUFACTURER;
    }

    public static final String getModel()
    {
        // Only the manufacturer part is lowercased: manufacturer "Maker" with model "X1" gives
        // "maker_X1".
        return DeviceInfo.getManufacturer().toLowerCase() + "_" + Build.MODEL;
    }

    public static final String getOsVersion()
    {
        return android.os.Build.VERSION.RELEASE;
    }

    public static final String getProductBuild()
    {
        return android.os.Build.PRODUCT;
    }

    public static final String getSimOperator()
    {
        try
        {
            // Before init, telephony is null, and the exception is turned into "".
            return telephony.getSimOperator();
        }
        catch (Exception exc)
        {
            return "";
        }
    }

    public static final String getStringMetadata(String key)
    {
        try
        {
            ApplicationInfo ai = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            if(ai.metaData.containsKey(key))
                return ai.metaData.getString(key);
        }
        catch (Exception exc)
        {
            Log.e("Unity","Can't read manifest metadata", exc);
        }

        // Returns null, not "" as the locale getters do, when the key is absent or reading fails.
        return null;
    }

    /**
     * Errors are swallowed. With a null activity, mainActivity becomes null but appContext keeps
     * its earlier value, so isInitialized may not reflect this call.
     */
    public static void init(Activity activity)
    {
        try
        {
            mainActivity = activity;
            appContext = mainActivity.getApplicationContext();
            telephony = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        }
        catch (Exception ex)
        {

        }
    }

    public static boolean isAppEncrypted()
    {
        return false;
    }

    public static boolean isInitialized()
    {
        return (appContext != null);
    }

    public static void refreshAdIdentifier(IAdIdentifierStatusObserver observer)
    {
        // The reset happens before the thread starts, so readers see Undefined until the fetch
        // completes.
        adIdentifierStatus = AdsTrackingStatus.InProgress;
        adIdentifier = "";

        Thread thAdId = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(DeviceInfo.getAppContext());
                    // With limit-ad-tracking enabled, the id stays "" but the status still becomes
                    // Ready.
                    if (! adInfo.isLimitAdTrackingEnabled())
                    {
                        setAdIdentifier(adInfo.getId());
                    }

                    setAdIdentifierStatus(AdsTrackingStatus.Ready);
                }
                catch (Exception ex)
                {
                    // On failure the id stays "" and the status becomes NotReady, which reads as
                    // Undefined.
                    setAdIdentifierStatus(AdsTrackingStatus.NotReady);
                }

                // The callback reads the shared values when it runs on the UI thread, so a later
                // refresh started in between can change what it reports.
                getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        observer.onStatusChanged(getAdIdentifierPermissionStatus(), getAdIdentifier());
                    }
                });
            }
        };

        thAdId.start();
    }
}
