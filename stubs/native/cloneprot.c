/*
 * Stand-in for the native engine library "cloneprot" that com.ixrarel.Core loads. The engine and
 * its renderer are not rebuilt here: each native method prints its name and arguments on standard
 * output and does nothing more.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(const char *format, ...)
{
	va_list args;
	va_start(args, format);
	vprintf(format, args);
	va_end(args);
	putchar('\n');
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_ixrarel_Core_init(JNIEnv *env, jclass cls, jfloat ratio, jint width, jint height)
{
	say("init %f %d %d", ratio, width, height);
}

JNIEXPORT void JNICALL Java_com_ixrarel_Core_undo(JNIEnv *env, jclass cls)
{
	say("undo");
}

JNIEXPORT void JNICALL Java_com_ixrarel_Core_reset(JNIEnv *env, jclass cls)
{
	say("reset");
}

JNIEXPORT void JNICALL Java_com_ixrarel_Core_clear(JNIEnv *env, jclass cls)
{
	say("clear");
}

JNIEXPORT void JNICALL Java_com_ixrarel_Core_tapstart(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
	say("tapstart %f %f", x, y);
}

JNIEXPORT void JNICALL Java_com_ixrarel_Core_tapend(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
	say("tapend %f %f", x, y);
}

JNIEXPORT void JNICALL Java_com_ixrarel_Core_doubletap(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
	say("doubletap %f %f", x, y);
}

JNIEXPORT jboolean JNICALL Java_com_ixrarel_Core_draw(JNIEnv *env, jclass cls, jboolean colorize, jboolean merge,
		jboolean showBelts, jboolean use_afz, jfloat proptHeightRatio)
{
	say("draw %d %d %d %d %f", colorize, merge, showBelts, use_afz, proptHeightRatio);
	return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_ixrarel_Core_save(JNIEnv *env, jclass cls, jstring fn, jboolean includeInvis)
{
	const char *name = (*env)->GetStringUTFChars(env, fn, NULL);
	say("save %s %d", name, includeInvis);
	(*env)->ReleaseStringUTFChars(env, fn, name);
}

JNIEXPORT jfloatArray JNICALL Java_com_ixrarel_Core_load(JNIEnv *env, jclass cls, jbyteArray bytes, jint bytes_length,
		jfloatArray trackList, jfloatArray timeList, jboolean showBelts, jboolean use_afz, jboolean colorize, jboolean merge)
{
	say("load %d %d %d %d %d", bytes_length, showBelts, use_afz, colorize, merge);
	return NULL;
}

JNIEXPORT void JNICALL Java_com_ixrarel_Core_initsel(JNIEnv *env, jclass cls)
{
	say("initsel");
}

JNIEXPORT void JNICALL Java_com_ixrarel_Core_previewall(JNIEnv *env, jclass cls)
{
	say("previewall");
}

JNIEXPORT void JNICALL Java_com_ixrarel_Core_unpreviewall(JNIEnv *env, jclass cls)
{
	say("unpreviewall");
}
