/*
 * Stand-in for the NMSS security engine (a device-side native library from outside, not rebuilt
 * here): the JNI functions that nmss.app.NmssMid declares. Init keeps the user id and asks Java
 * for the installed packages; a package whose name holds a known cheat tool's name is reported
 * back through NmssMid.DetectCallBack, from the engine's own thread, before init returns. The
 * certificate value is a hash of the token and the user id.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <strings.h>

static const char *cheat_tools[] = { "gamecih", "game_cih", "gamekiller", "game_killer", "gameguardian", NULL };
static JavaVM *vm;
static char user_id[256];
static char detected[256];
static int initialized;
static int paused;
static int packages;

static int contains_ignore_case(const char *text, const char *word) {
	size_t n = strlen(word);
	for (; *text; text++) {
		if (strncasecmp(text, word, n) == 0) return 1;
	}
	return 0;
}

static void *report_detection(void *inst) {
	JNIEnv *env;
	if ((*vm)->AttachCurrentThread(vm, (void **)&env, NULL) != JNI_OK) return NULL;
	jmethodID callback = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, inst), "DetectCallBack", "(ILjava/lang/String;)V");
	(*env)->CallVoidMethod(env, inst, callback, 101, (*env)->NewStringUTF(env, detected));
	if ((*env)->ExceptionCheck(env)) (*env)->ExceptionDescribe(env);
	(*env)->DeleteGlobalRef(env, inst);
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

JNIEXPORT void JNICALL Java_nmss_app_NmssMid_nmssNativeInit(JNIEnv *env, jobject self, jobject activity, jobject inst, jstring strUserId) {
	const char *id = strUserId ? (*env)->GetStringUTFChars(env, strUserId, NULL) : NULL;
	snprintf(user_id, sizeof user_id, "%s", id ? id : "");
	if (id) (*env)->ReleaseStringUTFChars(env, strUserId, id);
	initialized = 1;
	packages = 0;
	detected[0] = 0;
	(*env)->GetJavaVM(env, &vm);
	jmethodID callback = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, inst), "SetApkInfoCallBack", "()V");
	(*env)->CallVoidMethod(env, inst, callback);
	if ((*env)->ExceptionCheck(env)) return;
	if (detected[0]) {
		pthread_t thread;
		if (pthread_create(&thread, NULL, report_detection, (*env)->NewGlobalRef(env, inst)) == 0) pthread_join(thread, NULL);
	}
}

JNIEXPORT void JNICALL Java_nmss_app_NmssMid_nmssNativeSetPkgInfo(JNIEnv *env, jobject self, jstring strPkgName, jstring strSourceDir, jstring strDataDir, jboolean bUserApk) {
	const char *name = (*env)->GetStringUTFChars(env, strPkgName, NULL);
	packages++;
	for (int i = 0; cheat_tools[i] && !detected[0]; i++) {
		if (contains_ignore_case(name, cheat_tools[i])) snprintf(detected, sizeof detected, "%s", name);
	}
	(*env)->ReleaseStringUTFChars(env, strPkgName, name);
}

JNIEXPORT void JNICALL Java_nmss_app_NmssMid_nmssNativeResume(JNIEnv *env, jobject self) {
	paused = 0;
}

JNIEXPORT void JNICALL Java_nmss_app_NmssMid_nmssNativePause(JNIEnv *env, jobject self) {
	paused = 1;
}

/* One line on the JVM's standard output, in order with the app's own lines. */
JNIEXPORT void JNICALL Java_nmss_app_NmssMid_nmssNativeSendLogApkIntgError(JNIEnv *env, jobject self) {
	char line[400];
	snprintf(line, sizeof line, "NMSS apk integrity log sent: user=%s packages=%d state=%s", initialized ? user_id : "(none)", packages, paused ? "paused" : "running");
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system, (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT jstring JNICALL Java_nmss_app_NmssMid_nmssNativeGetCertValue(JNIEnv *env, jobject self, jobject activity, jstring strInData) {
	if (!initialized || strInData == NULL) return NULL;
	const char *token = (*env)->GetStringUTFChars(env, strInData, NULL);
	uint64_t hash = 1469598103934665603ULL; /* FNV-1a over token, ':' and user id */
	for (const char *p = token; *p; p++) hash = (hash ^ (unsigned char)*p) * 1099511628211ULL;
	hash = (hash ^ ':') * 1099511628211ULL;
	for (const char *p = user_id; *p; p++) hash = (hash ^ (unsigned char)*p) * 1099511628211ULL;
	(*env)->ReleaseStringUTFChars(env, strInData, token);
	char value[32];
	snprintf(value, sizeof value, "NMSS-%016llx", (unsigned long long)hash);
	return (*env)->NewStringUTF(env, value);
}
