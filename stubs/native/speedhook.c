/*
 * Stand-in for the native speed hook (libLBenHook.so / libaspruntime.so) used by
 * com.obrevex.speedlib.AiShouYou. It hooks nothing: it logs its calls to stderr and keeps
 * the speed factor it is given. The same file is built under both library names; the JVM
 * binds each native method to the first loaded library that exports it, so the second
 * copy is loaded but never called.
 */
#include <jni.h>
#include <stdio.h>

static float g_speed = 1.0f;

JNIEXPORT jint JNICALL
Java_com_obrevex_speedlib_AiShouYou_aiShouYouInit(JNIEnv *env, jclass clazz, jobject context,
                                                  jstring nativeLibPath, jboolean isDayTimeOpen,
                                                  jboolean isClockTimeOpen)
{
    const char *path = nativeLibPath != NULL ? (*env)->GetStringUTFChars(env, nativeLibPath, NULL) : NULL;
    fprintf(stderr, "speedhook: aiShouYouInit(context=%s, nativeLibPath=%s, isDayTimeOpen=%d, isClockTimeOpen=%d)\n",
            context != NULL ? "set" : "null", path != NULL ? path : "null",
            isDayTimeOpen ? 1 : 0, isClockTimeOpen ? 1 : 0);
    if (path != NULL) {
        (*env)->ReleaseStringUTFChars(env, nativeLibPath, path);
    }
    return 0;
}

JNIEXPORT void JNICALL
Java_com_obrevex_speedlib_AiShouYou_aiShouYouSpeed(JNIEnv *env, jclass clazz, jfloat speed)
{
    g_speed = speed;
    fprintf(stderr, "speedhook: aiShouYouSpeed(%.2f), speed factor now %.2f\n", (double) speed, (double) g_speed);
}
