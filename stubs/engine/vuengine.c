/*
 * Stand-in for the game's native engine: the JNI side of every native method that the Java layer
 * calls. Each call logs one line, its name and arguments, through android.util.Log under the tag
 * "Engine", so a run or a test reads what the engine was told. The engine is not up when the
 * activity is created (isInitialized answers false), and its public key is a placeholder.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void engineLog(JNIEnv *env, const char *format, ...)
{
    char line[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "Engine"), (*env)->NewStringUTF(env, line));
}

/* Copies a Java string into buffer, "null" for null. */
static const char *text(JNIEnv *env, jstring value, char *buffer, size_t size)
{
    if (value == NULL) {
        snprintf(buffer, size, "null");
    } else {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        snprintf(buffer, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
    return buffer;
}

#define TEXT(value) text(env, value, (char[512]){0}, 512)
#define BOOL(value) ((value) ? "true" : "false")
#define CALL0(cls, name) \
    JNIEXPORT void JNICALL Java_com_garlatec_##cls##_##name(JNIEnv *env, jclass c) { engineLog(env, #name "()"); }
#define CALL_S(cls, name) \
    JNIEXPORT void JNICALL Java_com_garlatec_##cls##_##name(JNIEnv *env, jclass c, jstring a) \
    { engineLog(env, #name "(%s)", TEXT(a)); }
#define CALL_Z(cls, name) \
    JNIEXPORT void JNICALL Java_com_garlatec_##cls##_##name(JNIEnv *env, jclass c, jboolean a) \
    { engineLog(env, #name "(%s)", BOOL(a)); }

/* VuOnlineHelper */
JNIEXPORT void JNICALL Java_com_garlatec_VuOnlineHelper_onSignInSuccess(JNIEnv *env, jclass c, jstring id, jstring name)
{
    engineLog(env, "onSignInSuccess(%s, %s)", TEXT(id), TEXT(name));
}
CALL0(VuOnlineHelper, onSignInFailure)
CALL0(VuOnlineHelper, onSignOut)
JNIEXPORT jboolean JNICALL Java_com_garlatec_VuOnlineHelper_isInitialized(JNIEnv *env, jclass c)
{
    engineLog(env, "isInitialized()");
    return JNI_FALSE;
}

/* VuAchievementHelper */
CALL_Z(VuAchievementHelper, onUnlockResult)
JNIEXPORT void JNICALL Java_com_garlatec_VuAchievementHelper_onRefreshAchievementResult(JNIEnv *env, jclass c, jstring id, jboolean unlocked)
{
    engineLog(env, "onRefreshAchievementResult(%s, %s)", TEXT(id), BOOL(unlocked));
}
CALL0(VuAchievementHelper, onRefreshAchievementsDone)

/* VuLeaderboardHelper */
CALL0(VuLeaderboardHelper, onGetScoresSuccessBegin)
JNIEXPORT void JNICALL Java_com_garlatec_VuLeaderboardHelper_onGetScoresSuccessAddRow(JNIEnv *env, jclass c, jint rank, jint score, jstring name, jstring id)
{
    engineLog(env, "onGetScoresSuccessAddRow(%d, %d, %s, %s)", rank, score, TEXT(name), TEXT(id));
}
CALL0(VuLeaderboardHelper, onGetScoresSuccessEnd)
CALL0(VuLeaderboardHelper, onGetScoresFailure)

/* VuSysHelper */
JNIEXPORT void JNICALL Java_com_garlatec_VuSysHelper_nativeSetSafeInsets(JNIEnv *env, jclass c, jint left, jint right, jint top, jint bottom)
{
    engineLog(env, "nativeSetSafeInsets(%d, %d, %d, %d)", left, right, top, bottom);
}

/* VuAdHelper */
CALL0(VuAdHelper, nativeInitializationComplete)
CALL_Z(VuAdHelper, nativeOnPreloadFinished)
CALL0(VuAdHelper, nativeOnInterstitialCompleted)
CALL0(VuAdHelper, nativeOnRewardGranted)
CALL0(VuAdHelper, nativeOnRewardDeclined)
CALL0(VuAdHelper, nativeOnRewardUnavailable)

/* VuBillingHelper */
JNIEXPORT jstring JNICALL Java_com_garlatec_VuBillingHelper_getPublicKey(JNIEnv *env, jclass c)
{
    engineLog(env, "getPublicKey()");
    return (*env)->NewStringUTF(env, "PUBLIC_KEY_PLACEHOLDER");
}
JNIEXPORT void JNICALL Java_com_garlatec_VuBillingHelper_verifyPurchase(JNIEnv *env, jclass c, jstring product, jstring receipt, jstring signature, jstring token)
{
    engineLog(env, "verifyPurchase(%s, %s, %s, %s)", TEXT(product), TEXT(receipt), TEXT(signature), TEXT(token));
}
CALL_S(VuBillingHelper, addOwnedItem)
CALL_S(VuBillingHelper, showMessage)
JNIEXPORT void JNICALL Java_com_garlatec_VuBillingHelper_setItemPrice(JNIEnv *env, jclass c, jstring product, jstring price, jstring currency, jdouble value)
{
    engineLog(env, "setItemPrice(%s, %s, %s, %g)", TEXT(product), TEXT(price), TEXT(currency), value);
}
CALL_S(VuBillingHelper, setTransactionId)
CALL_S(VuBillingHelper, finishPurchaseFlow)

/* VuGamePadHelper */
JNIEXPORT void JNICALL Java_com_garlatec_VuGamePadHelper_onMogaButtonEvent(JNIEnv *env, jclass c, jint keyCode, jint deviceId, jboolean down)
{
    engineLog(env, "onMogaButtonEvent(%d, %d, %s)", keyCode, deviceId, BOOL(down));
}
JNIEXPORT void JNICALL Java_com_garlatec_VuGamePadHelper_onMogaAxisEvent(JNIEnv *env, jclass c, jint deviceId, jfloat x, jfloat y, jfloat z, jfloat rz, jfloat ltrigger, jfloat rtrigger)
{
    engineLog(env, "onMogaAxisEvent(%d, %g, %g, %g, %g, %g, %g)", deviceId, x, y, z, rz, ltrigger, rtrigger);
}

/* SecondaryDisplayPresentation (instance methods) */
JNIEXPORT void JNICALL Java_com_garlatec_red_SecondaryDisplayPresentation_surfaceCreated(JNIEnv *env, jobject self, jobject holder)
{
    engineLog(env, "surfaceCreated()");
}
JNIEXPORT void JNICALL Java_com_garlatec_red_SecondaryDisplayPresentation_surfaceChanged(JNIEnv *env, jobject self, jobject holder, jint format, jint width, jint height)
{
    engineLog(env, "surfaceChanged(%d, %d, %d)", format, width, height);
}
JNIEXPORT void JNICALL Java_com_garlatec_red_SecondaryDisplayPresentation_surfaceDestroyed(JNIEnv *env, jobject self, jobject holder)
{
    engineLog(env, "surfaceDestroyed()");
}
