/*
 * Stand-in for libAHPluginAndroid, the native anti-tamper kit, which is not rebuilt here. It keeps
 * the class loader it is given and logs that it got it under the tag "AHPluginAndroid".
 */
#include <jni.h>

static jobject classLoader = NULL;

JNIEXPORT void JNICALL Java_com_solsatra_ahkitandroid_AHKitUtils_NativeSetClassLoader(JNIEnv *env, jclass cls, jobject loader)
{
	if (classLoader != NULL)
		(*env)->DeleteGlobalRef(env, classLoader);
	classLoader = (*env)->NewGlobalRef(env, loader);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "AHPluginAndroid"),
			(*env)->NewStringUTF(env, classLoader != NULL ? "class loader set" : "no class loader"));
}
