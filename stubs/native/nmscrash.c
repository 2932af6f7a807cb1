/*
 * Stand-in for libnmscrash64-v2.so, the Crash Report SDK's native (NDK) crash handler, which can't be had here.
 * The real library catches native crash signals and writes their dump under the folder it is given, which
 * CrashReportNDKSupport reads at the next start. This one only keeps that folder and returns: it catches nothing.
 */
#include <jni.h>
#include <string.h>

static char output_path[4096];

JNIEXPORT jboolean JNICALL
Java_net_zalvovan_crash_impl_CrashReportNDKSupport_RegisterForNativeCrash(JNIEnv *env, jobject self, jstring path)
{
    const char *chars;

    if (path == NULL) {
        return JNI_FALSE;
    }
    chars = (*env)->GetStringUTFChars(env, path, NULL);
    strncpy(output_path, chars, sizeof(output_path) - 1);
    (*env)->ReleaseStringUTFChars(env, path, chars);
    return JNI_TRUE;
}
