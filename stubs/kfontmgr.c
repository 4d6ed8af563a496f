/*
 * Stand-in for libkfontmgr.so, the system's native font hook. It renders nothing: it answers
 * that render config is supported and says on stderr which update it was asked for.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL
Java_com_brinotro_fontmgr_FontConfigProvider_nativeUpdateGlobalFontConfig(JNIEnv *env, jobject self, jint token)
{
	fprintf(stderr, "kfontmgr: font config update, token %d\n", (int) token);
}

JNIEXPORT void JNICALL
Java_com_brinotro_fontmgr_RenderConfigController_nativeUpdateGlobalRenderConfig(JNIEnv *env, jobject self)
{
	fprintf(stderr, "kfontmgr: render config update\n");
}

JNIEXPORT jint JNICALL
Java_com_brinotro_fontmgr_MainActivity_nativeCheckRenderConfigSupport(JNIEnv *env, jobject self)
{
	return 1;
}
