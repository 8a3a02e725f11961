/*
 * Stand-in for the native library "server" that Server.java loads (the real one is missing).
 * It answers the DouDou server's address and its path names, pointing at the server stand-in.
 */
#include <jni.h>
#include <stdio.h>

static const char *sources[] = {
	"image", "album", "challenge", "competition", "contact", "log",
	"lover", "ranking", "sina", "user", "ads", "version"
};

JNIEXPORT jstring JNICALL
Java_com_zensaro_doudou_youth_server_Server_invokeNativeFunctionProject(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "http://server.example");
}

JNIEXPORT jstring JNICALL
Java_com_zensaro_doudou_youth_server_Server_invokeNativeFunctionI(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_com_zensaro_doudou_youth_server_Server_invokeNativeFunctionSource(JNIEnv *env, jobject self, jint source)
{
	if (source < 0 || source >= (jint) (sizeof(sources) / sizeof(sources[0])))
		return (*env)->NewStringUTF(env, "");
	return (*env)->NewStringUTF(env, sources[source]);
}

JNIEXPORT jstring JNICALL
Java_com_zensaro_doudou_youth_server_Server_invokeNativeFunctionAction(JNIEnv *env, jobject self, jint source, jint action)
{
	char text[16];
	snprintf(text, sizeof(text), "%d", (int) action);
	return (*env)->NewStringUTF(env, text);
}
