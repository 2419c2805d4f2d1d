/*
 * Stand-in for the native library jcsdk (not the service's own library): only the native methods of
 * talvimex.sip.utils.INativeInterface that MyCallBack calls. Each one posts its arguments, named
 * after what MyCallBack passes there, through the static Java method
 * INativeInterface.doPost(url, "[name,value];[name,value]...") to <server>/<method name> and
 * returns the reply as it came (null stays null). The server is the system property jcsdk.server,
 * which getUrl2 also returns. A null argument is posted as an empty value, an int as decimal text.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static jstring property(JNIEnv *env, const char *name)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
			"(Ljava/lang/String;)Ljava/lang/String;");
	return (jstring) (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, name));
}

/* Posts n values under their names to <jcsdk.server>/<method>. */
static jstring post(JNIEnv *env, jobject thiz, const char *method, int n, const char **names,
		jstring *values)
{
	const char *chars[8];
	size_t len = 1;
	int i;
	for (i = 0; i < n; i++) {
		chars[i] = values[i] ? (*env)->GetStringUTFChars(env, values[i], NULL) : "";
		len += strlen(names[i]) + strlen(chars[i]) + 4;
	}
	char *info = malloc(len);
	info[0] = '\0';
	for (i = 0; i < n; i++) {
		if (i > 0)
			strcat(info, ";");
		strcat(info, "[");
		strcat(info, names[i]);
		strcat(info, ",");
		strcat(info, chars[i]);
		strcat(info, "]");
		if (values[i])
			(*env)->ReleaseStringUTFChars(env, values[i], chars[i]);
	}

	jstring server = property(env, "jcsdk.server");
	const char *base = server ? (*env)->GetStringUTFChars(env, server, NULL) : "";
	char *url = malloc(strlen(base) + strlen(method) + 2);
	sprintf(url, "%s/%s", base, method);
	if (server)
		(*env)->ReleaseStringUTFChars(env, server, base);

	jclass cls = (*env)->GetObjectClass(env, thiz);
	jmethodID doPost = (*env)->GetStaticMethodID(env, cls, "doPost",
			"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	jstring jurl = (*env)->NewStringUTF(env, url);
	jstring jinfo = (*env)->NewStringUTF(env, info);
	free(url);
	free(info);
	return (jstring) (*env)->CallStaticObjectMethod(env, cls, doPost, jurl, jinfo);
}

#define NAT(m) JNIEXPORT jstring JNICALL Java_talvimex_sip_utils_INativeInterface_##m
#define POST(m, ...) { \
		static const char *names[] = { __VA_ARGS__ }; \
		jstring values[] = { ARGS }; \
		return post(env, thiz, #m, sizeof(names) / sizeof(names[0]), names, values); }

NAT(getUrl2)(JNIEnv *env, jobject thiz, jstring cert_hash)
{
	return property(env, "jcsdk.server");
}

#define ARGS a, b, c
NAT(login2)(JNIEnv *env, jobject thiz, jstring a, jstring b, jstring c)
POST(login2, "number", "password", "cert_hash")
#undef ARGS

#define ARGS a, b, c, d
NAT(makeCall2)(JNIEnv *env, jobject thiz, jstring a, jstring b, jstring c, jstring d)
POST(makeCall2, "caller", "callee", "nonce_hash", "cert_hash")
NAT(recharge2)(JNIEnv *env, jobject thiz, jstring a, jstring b, jstring c, jstring d)
POST(recharge2, "number", "card_no", "card_password", "cert_hash")
NAT(changePassword2)(JNIEnv *env, jobject thiz, jstring a, jstring b, jstring c, jstring d)
POST(changePassword2, "number", "old_password", "new_password", "cert_hash")
#undef ARGS

#define ARGS a, b
NAT(getBalance2)(JNIEnv *env, jobject thiz, jstring a, jstring b)
POST(getBalance2, "number", "cert_hash")
NAT(getCallLogs2)(JNIEnv *env, jobject thiz, jstring a, jstring b)
POST(getCallLogs2, "number", "cert_hash")
NAT(getCallLogsRawData2)(JNIEnv *env, jobject thiz, jstring a, jstring b)
POST(getCallLogsRawData2, "number", "cert_hash")
NAT(getPassword2)(JNIEnv *env, jobject thiz, jstring a, jstring b)
POST(getPassword2, "number", "cert_hash")
NAT(getCode2)(JNIEnv *env, jobject thiz, jstring a, jstring b)
POST(getCode2, "number", "cert_hash")
NAT(getAD2)(JNIEnv *env, jobject thiz, jstring a, jstring b)
POST(getAD2, "number", "cert_hash")
NAT(getLoginAD2)(JNIEnv *env, jobject thiz, jstring a, jstring b)
POST(getLoginAD2, "number", "cert_hash")
NAT(getRegisterAD2)(JNIEnv *env, jobject thiz, jstring a, jstring b)
POST(getRegisterAD2, "number", "cert_hash")
NAT(getChaxunAD2)(JNIEnv *env, jobject thiz, jstring a, jstring b)
POST(getChaxunAD2, "number", "cert_hash")
NAT(getHelpURL2)(JNIEnv *env, jobject thiz, jstring a, jstring b)
POST(getHelpURL2, "number", "cert_hash")
NAT(getAboutURL2)(JNIEnv *env, jobject thiz, jstring a, jstring b)
POST(getAboutURL2, "number", "cert_hash")
NAT(getYouhuiURL2)(JNIEnv *env, jobject thiz, jstring a, jstring b)
POST(getYouhuiURL2, "number", "cert_hash")
NAT(getVerifyCode)(JNIEnv *env, jobject thiz, jstring a, jstring b)
POST(getVerifyCode, "number", "cert_hash")
NAT(queryVerify)(JNIEnv *env, jobject thiz, jstring a, jstring b)
POST(queryVerify, "number", "cert_hash")
#undef ARGS

#define ARGS a, b, c
NAT(queryOrderStatus2)(JNIEnv *env, jobject thiz, jstring a, jstring b, jstring c)
POST(queryOrderStatus2, "number", "order_no", "cert_hash")
NAT(verify)(JNIEnv *env, jobject thiz, jstring a, jstring b, jstring c)
POST(verify, "number", "code", "cert_hash")
#undef ARGS

#define ARGS a
NAT(getUpdate2)(JNIEnv *env, jobject thiz, jstring a)
POST(getUpdate2, "cert_hash")
#undef ARGS

#define ARGS a, b, c, d, e, f
NAT(register2)(JNIEnv *env, jobject thiz, jstring a, jstring b, jstring c, jstring d, jstring e,
		jstring f)
POST(register2, "number", "password", "agent_id", "code", "key_hash", "cert_hash")
NAT(rechargeMobile2)(JNIEnv *env, jobject thiz, jstring a, jstring b, jstring c, jstring d,
		jstring e, jstring f)
POST(rechargeMobile2, "number", "card_no", "card_password", "amount", "charge_type", "cert_hash")
NAT(leaveMessage2)(JNIEnv *env, jobject thiz, jstring a, jstring b, jstring c, jstring d,
		jstring e, jstring f)
POST(leaveMessage2, "name", "email", "qq", "mobile", "content", "cert_hash")
#undef ARGS

NAT(getRechargeAD2)(JNIEnv *env, jobject thiz, jstring a, jint type, jstring c)
{
	char text[16];
	static const char *names[] = { "number", "type", "cert_hash" };
	sprintf(text, "%d", (int) type);
	jstring values[] = { a, (*env)->NewStringUTF(env, text), c };
	return post(env, thiz, "getRechargeAD2", 3, names, values);
}
