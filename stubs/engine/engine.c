/*
 * Stand-in for the native game engine (libEngineV4s.so), not the real engine: it renders
 * nothing and runs no game. Each native method of com.syranor.EngineV4s.GaJNI is implemented
 * plainly: the call is logged with its arguments through android.util.Log under the tag
 * "EngineV4s" (so Robolectric's ShadowLog sees it), and value-returning calls answer from the
 * stand-in's own state or from Java system properties that the run sets:
 *   engine.backgroundRun (true/false), engine.backgroundFrameRate (frames a second),
 *   engine.backgroundTimeout (milliseconds), engine.appInfo.<key>.
 * nativegetWord answers an empty string: the stand-in holds no licence key.
 * It calls nothing in Java beyond logging and reading those properties.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) Java_com_syranor_EngineV4s_GaJNI_##name

static int frames = 0;

static void logi(JNIEnv *env, const char *msg)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "EngineV4s");
	jstring text = (*env)->NewStringUTF(env, msg);
	(*env)->CallStaticIntMethod(env, log, i, tag, text);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, log);
}

/* Copies a Java string into buf as UTF-8 ("null" for null). */
static const char *str(JNIEnv *env, jstring s, char *buf, size_t len)
{
	if (s == NULL) {
		snprintf(buf, len, "null");
	} else {
		const char *c = (*env)->GetStringUTFChars(env, s, NULL);
		snprintf(buf, len, "%s", c);
		(*env)->ReleaseStringUTFChars(env, s, c);
	}
	return buf;
}

/* Reads System.getProperty(key) into buf; answers NULL when the property is not set. */
static const char *prop(JNIEnv *env, const char *key, char *buf, size_t len)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring k = (*env)->NewStringUTF(env, key);
	jstring v = (jstring)(*env)->CallStaticObjectMethod(env, sys, get, k);
	(*env)->DeleteLocalRef(env, k);
	(*env)->DeleteLocalRef(env, sys);
	if (v == NULL)
		return NULL;
	return str(env, v, buf, len);
}

static int intProp(JNIEnv *env, const char *key, int def)
{
	char buf[64];
	const char *v = prop(env, key, buf, sizeof buf);
	return v ? atoi(v) : def;
}

static void bytes(JNIEnv *env, const char *name, jbyteArray data)
{
	char msg[4096];
	jsize n = data ? (*env)->GetArrayLength(env, data) : 0;
	int head = snprintf(msg, sizeof msg, "%s ", name);
	if (n > (jsize)(sizeof msg - head - 1))
		n = sizeof msg - head - 1;
	if (data)
		(*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *)(msg + head));
	msg[head + n] = 0;
	logi(env, msg);
}

JNIEXPORT void JNICALL FN(nativeInit)(JNIEnv *env, jclass c, jstring lib, jstring media, jstring user, jstring bundle, jint w, jint h, jint bpp)
{
	char a[512], b[512], u[512], d[512], msg[2200];
	snprintf(msg, sizeof msg, "nativeInit %s %s %s %s %d %d %d", str(env, lib, a, sizeof a), str(env, media, b, sizeof b),
			str(env, user, u, sizeof u), str(env, bundle, d, sizeof d), w, h, bpp);
	frames = 0;
	logi(env, msg);
}

JNIEXPORT void JNICALL FN(nativeTouch)(JNIEnv *env, jclass c, jint event, jint id, jfloat x, jfloat y)
{
	char msg[128];
	snprintf(msg, sizeof msg, "nativeTouch %d %d %g %g", event, id, x, y);
	logi(env, msg);
}

JNIEXPORT void JNICALL FN(nativeUpdateAccelerometer)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{
	char msg[128];
	snprintf(msg, sizeof msg, "nativeUpdateAccelerometer %g %g %g", x, y, z);
	logi(env, msg);
}

JNIEXPORT void JNICALL FN(nativeUpdateOrientation)(JNIEnv *env, jclass c, jfloat z, jfloat x, jfloat y)
{
	char msg[128];
	snprintf(msg, sizeof msg, "nativeUpdateOrientation %g %g %g", z, x, y);
	logi(env, msg);
}

JNIEXPORT void JNICALL FN(nativeDone)(JNIEnv *env, jclass c) { logi(env, "nativeDone"); }
JNIEXPORT void JNICALL FN(nativePause)(JNIEnv *env, jclass c) { logi(env, "nativePause"); }
JNIEXPORT void JNICALL FN(nativeResume)(JNIEnv *env, jclass c) { logi(env, "nativeResume"); }
JNIEXPORT void JNICALL FN(nativeOnBackPressed)(JNIEnv *env, jclass c) { logi(env, "nativeOnBackPressed"); }

/* Answers the number of frames rendered since nativeInit. */
JNIEXPORT jint JNICALL FN(nativeRender)(JNIEnv *env, jclass c, jboolean pause)
{
	char msg[64];
	snprintf(msg, sizeof msg, "nativeRender %s", pause ? "true" : "false");
	logi(env, msg);
	return ++frames;
}

JNIEXPORT void JNICALL FN(nativeResize)(JNIEnv *env, jclass c, jint w, jint h, jint orientation)
{
	char msg[96];
	snprintf(msg, sizeof msg, "nativeResize %d %d %d", w, h, orientation);
	logi(env, msg);
}

JNIEXPORT jstring JNICALL FN(nativegetAppInfo)(JNIEnv *env, jclass c, jstring key)
{
	char k[256], name[300], v[1024], msg[600];
	snprintf(name, sizeof name, "engine.appInfo.%s", str(env, key, k, sizeof k));
	const char *value = prop(env, name, v, sizeof v);
	snprintf(msg, sizeof msg, "nativegetAppInfo %s", k);
	logi(env, msg);
	return (*env)->NewStringUTF(env, value ? value : "");
}

JNIEXPORT jboolean JNICALL FN(nativePushCB)(JNIEnv *env, jclass c, jstring arg)
{
	char a[2048], msg[2100];
	snprintf(msg, sizeof msg, "nativePushCB %s", str(env, arg, a, sizeof a));
	logi(env, msg);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(nativeKakaoCB)(JNIEnv *env, jclass c, jstring arg)
{
	char a[4096], msg[4200];
	snprintf(msg, sizeof msg, "nativeKakaoCB %s", str(env, arg, a, sizeof a));
	logi(env, msg);
}

JNIEXPORT void JNICALL FN(nativeSetKakaoToken)(JNIEnv *env, jclass c, jstring token, jstring refresh)
{
	char t[512], r[512], msg[1100];
	snprintf(msg, sizeof msg, "nativeSetKakaoToken %s %s", str(env, token, t, sizeof t), str(env, refresh, r, sizeof r));
	logi(env, msg);
}

JNIEXPORT void JNICALL FN(nativeLog)(JNIEnv *env, jclass c, jbyteArray text) { bytes(env, "nativeLog", text); }
JNIEXPORT void JNICALL FN(nativeWebviewCommandCB)(JNIEnv *env, jclass c, jbyteArray command) { bytes(env, "nativeWebviewCommandCB", command); }

JNIEXPORT jboolean JNICALL FN(isBackgroundRun)(JNIEnv *env, jclass c)
{
	char v[16];
	const char *value = prop(env, "engine.backgroundRun", v, sizeof v);
	return value != NULL && strcmp(value, "true") == 0;
}

JNIEXPORT jint JNICALL FN(getBackgroundRunFrameRate)(JNIEnv *env, jclass c) { return intProp(env, "engine.backgroundFrameRate", 10); }
JNIEXPORT jint JNICALL FN(getBackgroundRunTimeout)(JNIEnv *env, jclass c) { return intProp(env, "engine.backgroundTimeout", 1000); }

JNIEXPORT jstring JNICALL FN(nativegetWord)(JNIEnv *env, jclass c)
{
	logi(env, "nativegetWord");
	return (*env)->NewStringUTF(env, "");
}
