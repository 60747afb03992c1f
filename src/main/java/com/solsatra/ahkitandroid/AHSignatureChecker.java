/*
 * Builds strings describing the app's signing certificate or its installer. getCertificate saves
 * the given context in a static weak reference and then dispatches on the type constant. The
 * public methods getCertificateFingerprint and getInstallerPackage read that reference, so calling
 * them directly requires an earlier getCertificate call. The fingerprint re-parses the first
 * returned signature as X.509 and digests its encoding into uppercase hex with no separators.
 * Failures yield the text "null" for a fingerprint or "N/A" for the installer.
 */
package com.solsatra.ahkitandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class AHSignatureChecker
{
	public static String getCertificate(Context appContext, int signatureType)
	{
		// This overwrites the context on every call, and the helper methods read it back.
		s_context = new WeakReference<>(appContext);

		switch (signatureType)
		{
			case SIG_SHA256:
				return getCertificateFingerprint(CERTIFICATE_SHA256);
			case SIG_INS:
				return getInstallerPackage();
			default:
				return "";
		}
	}

	private static String byte2HexFormatted(byte[] arr)
	{
		StringBuilder str = new StringBuilder(arr.length * 2);
		for (int i = 0; i < arr.length; i++) {
			// Negative bytes sign-extend: (byte)0xAB becomes "ffffffab", and only its last two
			// characters are kept. A single digit is padded, so 0x0A becomes "a", then "0a", then
			// "0A". The colons added below are then stripped, so SHA-256 gives 64 hex characters.
			String h = Integer.toHexString(arr[i]);
			int l = h.length();
			if (l == 1) h = "0" + h;
			if (l > 2) h = h.substring(l - 2, l);
			str.append(h.toUpperCase());
			if (i < (arr.length - 1)) str.append(':');
		}
		return str.toString().replaceAll(":","");
	}

	public static String getCertificateFingerprint(String algo)
	{
		String cert = null;

		try
		{
			// Only element [0] of the array from getSigningCertificates is used.
			byte[] rawCertificateBytes = getSigningCertificates(s_context.get())[0].toByteArray();
			ByteArrayInputStream inputStream = new ByteArrayInputStream(rawCertificateBytes);
			CertificateFactory certFactory = CertificateFactory.getInstance("X509");
			X509Certificate x509Cert = (X509Certificate) certFactory.generateCertificate(inputStream);

			MessageDigest md = MessageDigest.getInstance(algo);
			byte[] encodedCert = x509Cert.getEncoded();
			cert = byte2HexFormatted(md.digest(encodedCert));
		}
		catch (final PackageManager.NameNotFoundException | CertificateException | NoSuchAlgorithmException pme)
		{
		}

		// Only the caught exception types reach this point with cert still null. Any other
		// exception propagates to the caller.
		if (cert == null)
		{
			cert = "null";
		}

		return cert;
	}

	public static String getInstallerPackage()
	{
		String installer = null;

		// API 30 and above use getInstallSourceInfo, and older releases use
		// getInstallerPackageName. A failed lookup or a missing installer ends as "N/A".
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
		{
			try
			{
				installer = s_context.get().getPackageManager()
						.getInstallSourceInfo(s_context.get().getPackageName()).getInstallingPackageName();
			}
			catch (PackageManager.NameNotFoundException e)
			{
			}
		}
		else
		{
			installer = s_context.get().getPackageManager().getInstallerPackageName(s_context.get().getPackageName());
		}

		if(null == installer)
		{
			installer = "N/A";
		}

		return installer;
	}

	private static Signature[] getSigningCertificates(Context context) throws PackageManager.NameNotFoundException
	{

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{

			// API 28 and above read SigningInfo. With multiple signers the current content signers
			// are used; otherwise the certificate history is used.
			SigningInfo signingInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;

			return signingInfo.hasMultipleSigners()
				? signingInfo.getApkContentsSigners()
				: signingInfo.getSigningCertificateHistory();

		}
		else
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
		}

	}

	private static WeakReference<Context> s_context;

	/**
	 * These are the type codes getCertificate accepts. Any other value returns "".
	 */
	public static final int SIG_SHA256 = 2;
	public static final int SIG_INS = 4;

	/**
	 * This algorithm name is passed to MessageDigest.getInstance.
	 */
	public static final String CERTIFICATE_SHA256 = "SHA256";
}
