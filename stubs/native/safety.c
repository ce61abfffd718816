/*
 * Stand-in for the app's native "safety" library, whose source is not in this project. The real one
 * holds the service ids and keys; this one holds none. Each id and key is read at run time from a
 * Java system property (safety.*, see README), and each sign is the md5 that the matching service
 * checks, computed with the JVM's java.security.MessageDigest.
 */
#include <jni.h>
#include <stdio.h>

/* The system property `name`, or null when it is not set. */
static jstring property(JNIEnv *env, const char *name) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
                                              "(Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name));
}

/* Lower-case hex md5 of the UTF-8 bytes of the given strings joined; a null part counts as empty. */
static jstring md5(JNIEnv *env, jstring parts[], int count) {
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID concat = (*env)->GetMethodID(env, stringClass, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
    jmethodID getBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B");
    jstring joined = (*env)->NewStringUTF(env, "");
    for (int i = 0; i < count; i++) {
        if (parts[i]) {
            joined = (jstring) (*env)->CallObjectMethod(env, joined, concat, parts[i]);
        }
    }
    jobject input = (*env)->CallObjectMethod(env, joined, getBytes, (*env)->NewStringUTF(env, "UTF-8"));

    jclass digestClass = (*env)->FindClass(env, "java/security/MessageDigest");
    jmethodID getInstance = (*env)->GetStaticMethodID(env, digestClass, "getInstance",
                                                      "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jmethodID digestMethod = (*env)->GetMethodID(env, digestClass, "digest", "([B)[B");
    jobject digest = (*env)->CallStaticObjectMethod(env, digestClass, getInstance, (*env)->NewStringUTF(env, "MD5"));
    jbyteArray hash = (jbyteArray) (*env)->CallObjectMethod(env, digest, digestMethod, input);

    jbyte bytes[16];
    (*env)->GetByteArrayRegion(env, hash, 0, 16, bytes);
    char hex[33];
    for (int i = 0; i < 16; i++) {
        sprintf(hex + 2 * i, "%02x", (unsigned char) bytes[i]);
    }
    return (*env)->NewStringUTF(env, hex);
}

#define SAFETY(name) Java_com_drarenor_screentranslation_safety_Safety_##name

JNIEXPORT jstring JNICALL SAFETY(freeBackAppId)(JNIEnv *env, jclass cls) {
    return property(env, "safety.leancloud.id");
}

JNIEXPORT jstring JNICALL SAFETY(freeBackSign)(JNIEnv *env, jclass cls, jstring timestamp) {
    jstring parts[] = {timestamp, property(env, "safety.leancloud.key")};
    return md5(env, parts, 2);
}

JNIEXPORT jstring JNICALL SAFETY(umengAppId)(JNIEnv *env, jclass cls) {
    return property(env, "safety.umeng.id");
}

JNIEXPORT jstring JNICALL SAFETY(buglyAppId)(JNIEnv *env, jclass cls) {
    return property(env, "safety.bugly.id");
}

JNIEXPORT jstring JNICALL SAFETY(youdaoTransAppId)(JNIEnv *env, jclass cls) {
    return property(env, "safety.youdao.id");
}

JNIEXPORT jstring JNICALL SAFETY(youdaoTransSign)(JNIEnv *env, jclass cls, jstring query, jstring salt) {
    jstring parts[] = {property(env, "safety.youdao.id"), query, salt, property(env, "safety.youdao.key")};
    return md5(env, parts, 4);
}

JNIEXPORT jstring JNICALL SAFETY(baiduTransAppId)(JNIEnv *env, jclass cls) {
    return property(env, "safety.baidu.id");
}

JNIEXPORT jstring JNICALL SAFETY(baiduTransSign)(JNIEnv *env, jclass cls, jstring query, jstring salt) {
    jstring parts[] = {property(env, "safety.baidu.id"), query, salt, property(env, "safety.baidu.key")};
    return md5(env, parts, 4);
}
