/*
 * Stand-in for the native engine library "cloneprot" that com.ixrarel.Core loads. The engine and
 * its renderer are not rebuilt here: each native method prints its name and arguments on standard
 * output and does nothing more.
 */
#include <jni.h>
#include <stdio.h>

static void say(const char *line)
{
	puts(line);
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_ixrarel_Core_init(JNIEnv *env, jclass cls, jfloat ratio, jint width, jint height)
{
	printf("init %f %d %d\n", ratio, width, height);
	fflush(stdout);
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
	printf("tapstart %f %f\n", x, y);
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_ixrarel_Core_tapend(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
	printf("tapend %f %f\n", x, y);
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_ixrarel_Core_doubletap(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
	printf("doubletap %f %f\n", x, y);
	fflush(stdout);
}

JNIEXPORT jboolean JNICALL Java_com_ixrarel_Core_draw(JNIEnv *env, jclass cls, jboolean colorize, jboolean merge,
		jboolean showBelts, jboolean use_afz, jfloat proptHeightRatio)
{
	printf("draw %d %d %d %d %f\n", colorize, merge, showBelts, use_afz, proptHeightRatio);
	fflush(stdout);
	return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_ixrarel_Core_save(JNIEnv *env, jclass cls, jstring fn, jboolean includeInvis)
{
	const char *name = (*env)->GetStringUTFChars(env, fn, NULL);
	printf("save %s %d\n", name, includeInvis);
	fflush(stdout);
	(*env)->ReleaseStringUTFChars(env, fn, name);
}

JNIEXPORT jfloatArray JNICALL Java_com_ixrarel_Core_load(JNIEnv *env, jclass cls, jbyteArray bytes, jint bytes_length,
		jfloatArray trackList, jfloatArray timeList, jboolean showBelts, jboolean use_afz, jboolean colorize, jboolean merge)
{
	printf("load %d %d %d %d %d\n", bytes_length, showBelts, use_afz, colorize, merge);
	fflush(stdout);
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
