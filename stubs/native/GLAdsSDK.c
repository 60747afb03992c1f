/*
 * Stand-in for libGLAdsSDK, the game's native ad SDK, which is not rebuilt here. It exports the
 * natives of AdsSDK and of com.solsatra.glads: ads are marked loaded, shown and closed in memory,
 * and every other event is written to the Android log under the tag "GLAdsSDK".
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>

#define MAX_ADS 64
#define MAX_TYPES 8

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int listenerRegistered = 0;
static struct { int type; char *space; } loaded[MAX_ADS];
static char *showing[MAX_TYPES];

static void logLine(JNIEnv *env, const char *format, ...)
{
	char line[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "GLAdsSDK"), (*env)->NewStringUTF(env, line));
}

/* A copy of a Java string, "" for null; the caller frees it. */
static char *copyString(JNIEnv *env, jstring value)
{
	if (value == NULL)
		return strdup("");
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
	char *copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
	return copy;
}

/* Calls AdsSDK.<name>(int, String[, int]) when the listener path is on; reason < 0 leaves it out. */
static void callBack(JNIEnv *env, const char *name, int type, const char *space, int reason)
{
	if (!listenerRegistered)
		return;
	jclass sdk = (*env)->FindClass(env, "com/solsatra/adssdk/AdsSDK");
	jstring jspace = (*env)->NewStringUTF(env, space);
	if (reason < 0)
		(*env)->CallStaticVoidMethod(env, sdk, (*env)->GetStaticMethodID(env, sdk, name, "(ILjava/lang/String;)V"), type, jspace);
	else
		(*env)->CallStaticVoidMethod(env, sdk, (*env)->GetStaticMethodID(env, sdk, name, "(ILjava/lang/String;I)V"), type, jspace, reason);
}

static int findLoaded(int type, const char *space)
{
	for (int i = 0; i < MAX_ADS; i++)
		if (loaded[i].space != NULL && loaded[i].type == type && strcmp(loaded[i].space, space) == 0)
			return i;
	return -1;
}

JNIEXPORT void JNICALL Java_com_solsatra_adssdk_AdsSDK_nativeRegisterListener(JNIEnv *env, jclass cls)
{
	listenerRegistered = 1;
	logLine(env, "nativeRegisterListener");
}

JNIEXPORT void JNICALL Java_com_solsatra_adssdk_AdsSDK_nativeLoadAd(JNIEnv *env, jclass cls, jint type, jstring jspace)
{
	char *space = copyString(env, jspace);
	pthread_mutex_lock(&lock);
	if (findLoaded(type, space) < 0)
		for (int i = 0; i < MAX_ADS; i++)
			if (loaded[i].space == NULL)
			{
				loaded[i].type = type;
				loaded[i].space = strdup(space);
				break;
			}
	pthread_mutex_unlock(&lock);
	callBack(env, "AdWasLoaded", type, space, -1);
	free(space);
}

JNIEXPORT jboolean JNICALL Java_com_solsatra_adssdk_AdsSDK_nativeIsAdLoaded(JNIEnv *env, jclass cls, jint type, jstring jspace)
{
	char *space = copyString(env, jspace);
	pthread_mutex_lock(&lock);
	int found = findLoaded(type, space) >= 0;
	pthread_mutex_unlock(&lock);
	free(space);
	return found ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_solsatra_adssdk_AdsSDK_nativeShowLoadedAd(JNIEnv *env, jclass cls, jint type, jstring jspace)
{
	char *space = copyString(env, jspace);
	pthread_mutex_lock(&lock);
	int index = findLoaded(type, space);
	if (index >= 0)
	{
		free(loaded[index].space);
		loaded[index].space = NULL;
		if (type >= 0 && type < MAX_TYPES)
		{
			free(showing[type]);
			showing[type] = strdup(space);
		}
	}
	pthread_mutex_unlock(&lock);
	if (index >= 0)
		callBack(env, "AdWillShow", type, space, -1);
	else
		callBack(env, "AdShowFailed", type, space, 2); /* Types.AdShowFailedReason.No_Ad_Available */
	free(space);
}

JNIEXPORT void JNICALL Java_com_solsatra_adssdk_AdsSDK_nativeHideAd(JNIEnv *env, jclass cls, jint type)
{
	char *space = NULL;
	pthread_mutex_lock(&lock);
	if (type >= 0 && type < MAX_TYPES)
	{
		space = showing[type];
		showing[type] = NULL;
	}
	pthread_mutex_unlock(&lock);
	if (space != NULL)
		callBack(env, "AdWasClosed", type, space, -1);
	free(space);
}

JNIEXPORT jlong JNICALL Java_com_solsatra_glads_Utils_nativeGetTime(JNIEnv *env, jclass cls)
{
	struct timespec now;
	clock_gettime(CLOCK_REALTIME, &now);
	return (jlong) now.tv_sec * 1000 + now.tv_nsec / 1000000;
}

JNIEXPORT jboolean JNICALL Java_com_solsatra_glads_Utils_nativeIsUnityMode(JNIEnv *env, jclass cls)
{
	return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_solsatra_glads_Utils_nativeSetOrientation(JNIEnv *env, jclass cls, jint orientation)
{
	logLine(env, "nativeSetOrientation %d", orientation);
}

JNIEXPORT void JNICALL Java_com_solsatra_glads_Utils_nativeRestoreOrientation(JNIEnv *env, jclass cls)
{
	logLine(env, "nativeRestoreOrientation");
}

JNIEXPORT jboolean JNICALL Java_com_solsatra_glads_AndroidWebView_NativeShouldOpenURL(JNIEnv *env, jclass cls, jlong parent, jstring jurl)
{
	char *url = copyString(env, jurl);
	int allowed = strncasecmp(url, "http://", 7) == 0 || strncasecmp(url, "https://", 8) == 0;
	free(url);
	return allowed ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_solsatra_glads_AndroidWebView_NativeButtonClicked(JNIEnv *env, jclass cls, jlong parent, jint buttonId)
{
	logLine(env, "NativeButtonClicked %lld %d", (long long) parent, buttonId);
}

JNIEXPORT void JNICALL Java_com_solsatra_glads_AndroidWebView_NativeOnTouch(JNIEnv *env, jclass cls, jlong parent)
{
	logLine(env, "NativeOnTouch %lld", (long long) parent);
}

JNIEXPORT void JNICALL Java_com_solsatra_glads_AndroidWebView_NativeOnCreateWindow(JNIEnv *env, jclass cls, jlong parent, jlong time, jstring jurl)
{
	char *url = copyString(env, jurl);
	logLine(env, "NativeOnCreateWindow %lld %lld %s", (long long) parent, (long long) time, url);
	free(url);
}

JNIEXPORT void JNICALL Java_com_solsatra_glads_AndroidWebView_NativeOnJavaScriptEvaluated(JNIEnv *env, jclass cls, jlong parent, jstring jresult, jint token)
{
	char *result = copyString(env, jresult);
	logLine(env, "NativeOnJavaScriptEvaluated %lld %s %d", (long long) parent, result, token);
	free(result);
}

JNIEXPORT void JNICALL Java_com_solsatra_glads_AndroidWebView_NativeOnFailedLoad(JNIEnv *env, jclass cls, jlong parent, jstring jdetail)
{
	char *detail = copyString(env, jdetail);
	logLine(env, "NativeOnFailedLoad %lld %s", (long long) parent, detail);
	free(detail);
}

JNIEXPORT void JNICALL Java_com_solsatra_glads_AndroidWebView_NativeOnWebViewCrashed(JNIEnv *env, jclass cls, jlong parent)
{
	logLine(env, "NativeOnWebViewCrashed %lld", (long long) parent);
}

JNIEXPORT void JNICALL Java_com_solsatra_glads_AndroidWebView_NativeOnFinishLoad(JNIEnv *env, jclass cls, jlong parent)
{
	logLine(env, "NativeOnFinishLoad %lld", (long long) parent);
}

JNIEXPORT void JNICALL Java_com_solsatra_glads_AndroidAds_NativeOnVolumeChanged(JNIEnv *env, jclass cls, jlong parent)
{
	logLine(env, "NativeOnVolumeChanged %lld", (long long) parent);
}

JNIEXPORT void JNICALL Java_com_solsatra_glads_OmSDK_NativeOnSDKActivated(JNIEnv *env, jclass cls, jboolean success)
{
	logLine(env, "NativeOnSDKActivated %s", success ? "true" : "false");
}

JNIEXPORT jstring JNICALL Java_com_solsatra_glads_OmSDK_NativeGetPartnerVersion(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "1.0.0-stub");
}

JNIEXPORT void JNICALL Java_com_solsatra_glads_RequestPermissionActivity_nativeRequestPermissionResponse(JNIEnv *env, jclass cls, jboolean granted)
{
	logLine(env, "nativeRequestPermissionResponse %s", granted ? "true" : "false");
}
