/*
 * Checks AHKitUtils against the Robolectric package: APK path and zip entry queries, the split APK
 * list, the first-launch flag, extracting a .so from an archive into the cache, and the signature
 * and installer lookups. setUp initialises it with a fresh activity and keeps the mutable
 * PackageInfo, so tests can change the signing and split data that AHKitUtils then reads.
 */
package com.solsatra.ahkitandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSigningInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AHKitUtilsTest {

	/** A self-signed certificate, and its SHA-256 fingerprint as openssl gives it. */
	static final String CERTIFICATE = "MIIBbTCCAROgAwIBAgIUd0uF1kNuq4Di6hOKcuxDNDCmWe0wCgYIKoZIzj0EAwIwDDEKMAgGA1UEAwwBdDAeFw0yNjEyMTcxNTA5NDNaFw0zNjEyMTQxNTA5NDNaMAwxCjAIBgNVBAMMAXQwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAAR6ERRfUyhAtmLQM/pSi0dMNDoBOSFgWURN7uRn+d8L1ntPkjOXz/yP4c5+c0PNjdgBIlWe+0PK7dmmQnAJ5dtlo1MwUTAdBgNVHQ4EFgQUpQ6/341qS4qGk97sZK3qPpZU7L8wHwYDVR0jBBgwFoAUpQ6/341qS4qGk97sZK3qPpZU7L8wDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNIADBFAiBsTK3XkWX+CeqndN/E2HD/mZhAsaILcBmoznxdUKJgBgIhAPveYEE6leNtnk9y5+wWJOXtM4ZGRYH25AdSYk62P9Dx";
	static final String FINGERPRINT = "2F75CF5D7105F9681631A6C0694A2067286661C3EB5209B464740D1A001281B0";

	Activity activity;
	PackageInfo packageInfo;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Changes made to this PackageInfo are what later package manager calls return.
		packageInfo = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
		AHKitUtils.Initialize(activity);
	}

	@Test
	public void apkPathsAndEntries() throws Exception {
		// Initialize's first log line under the AHPluginAndroid tag is "class loader set".
		assertEquals("class loader set", ShadowLog.getLogsForTag("AHPluginAndroid").get(0).msg);
		String apk = AHKitUtils.GetApkPath();
		assertTrue(apk, new File(apk).isFile());
		assertTrue(AHKitUtils.GetNumFiles(apk) > 0);
		assertTrue(AHKitUtils.GetSize(apk, "AndroidManifest.xml") > 0);
		// A missing entry gives size 0, and a missing archive gives 0 entries.
		assertEquals(0, AHKitUtils.GetSize(apk, "missing"));
		assertEquals(0, AHKitUtils.GetNumFiles(apk + ".missing"));
		assertEquals(packageInfo.applicationInfo.nativeLibraryDir, AHKitUtils.RetrieveNativeLibraryPath());

		// With no splits the string is empty; each split path is followed by a newline.
		assertEquals("", AHKitUtils.GetApkPathsSingleString());
		packageInfo.applicationInfo.splitSourceDirs = new String[] {"/data/app/a.apk", "/data/app/b.apk"};
		assertEquals("/data/app/a.apk\n/data/app/b.apk\n", AHKitUtils.GetApkPathsSingleString());

		// Only the first call after install returns true.
		assertTrue(AHKitUtils.IsAppLaunchedAfterInstall());
		assertFalse(AHKitUtils.IsAppLaunchedAfterInstall());
	}

	@Test
	public void soExtractedFromArchiveAndDeleted() throws Exception {
		File archive = new File(activity.getFilesDir(), "game.apk");
		// One entry outside lib/ and one .so under lib/arm64-v8a/ show that the lookup goes by
		// file name.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
			zip.putNextEntry(new ZipEntry("assets/readme.txt"));
			zip.write("readme".getBytes());
			zip.putNextEntry(new ZipEntry("lib/arm64-v8a/libkit.so"));
			zip.write("elf".getBytes());
		}
		String path = AHKitUtils.GetSoPath(archive.getPath(), "libkit.so");
		// The .so is copied into the cache directory under its own name with the archive's bytes.
		assertEquals(new File(activity.getCacheDir(), "libkit.so").getPath(), path);
		assertEquals("elf", new String(Files.readAllBytes(new File(path).toPath())));
		// Deleting succeeds once and returns false when the copy is already gone; a name not in
		// the archive gives "".
		assertTrue(AHKitUtils.DeleteSoTemp("libkit.so"));
		assertFalse(AHKitUtils.DeleteSoTemp("libkit.so"));
		assertEquals("", AHKitUtils.GetSoPath(archive.getPath(), "libother.so"));
	}

	@Test
	public void signatureFingerprintAndInstaller() {
		SigningInfo signingInfo = Shadow.newInstanceOf(SigningInfo.class);
		((ShadowSigningInfo) Shadow.extract(signingInfo)).setSignatures(new Signature[] {new Signature(Base64.decode(CERTIFICATE, 0))});
		packageInfo.signingInfo = signingInfo;
		// The fingerprint comes back as uppercase hex without separators.
		assertEquals(FINGERPRINT, AHKitUtils.GetSignature(AHSignatureChecker.SIG_SHA256));

		// "N/A" when no install source is recorded, the installer package name once one is set,
		// and "" for selector 3.
		assertEquals("N/A", AHKitUtils.GetSignature(AHSignatureChecker.SIG_INS));
		shadowOf(activity.getPackageManager()).setInstallSourceInfo(activity.getPackageName(), "com.android.vending", "com.android.vending");
		assertEquals("com.android.vending", AHKitUtils.GetSignature(AHSignatureChecker.SIG_INS));
		assertEquals("", AHKitUtils.GetSignature(3));
	}
}
