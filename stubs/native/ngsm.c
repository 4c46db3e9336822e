/*
 * Stands in for the vendor's anti-cheat library libngsm.so: it implements the native methods
 * com.callalin.ngsm.Ngsm declares. Secure values are kept plainly in a table and handed out by
 * handle; init and run call back success (0) on the calling thread; pause and resume do nothing.
 * No abuse is ever detected, except that a test may set the system property ngsm.stub.abuse
 * to "<code>" or "<code>:exit": each run then reports onAbuseDetect(code, message, exit) after
 * onRunComplete.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SLOTS 4096

typedef struct {
    int used;
    jlong l;
    jfloat f;
    jdouble d;
} Slot;

static Slot slots[SLOTS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jobject self;    /* the Ngsm given to init, called back by run */

/* The slot of a handle (1..SLOTS) in use, or NULL; called with the lock held. */
static Slot *slot(jlong id)
{
    if (id < 1 || id > SLOTS || !slots[id - 1].used)
        return NULL;
    return &slots[id - 1];
}

JNIEXPORT jlong JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeCreateSecuData(JNIEnv *env, jobject thiz, jint type)
{
    jlong id = 0;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < SLOTS; i++) {
        if (!slots[i].used) {
            memset(&slots[i], 0, sizeof(Slot));
            slots[i].used = 1;
            id = i + 1;
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    return id;
}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeReleaseSecuData(JNIEnv *env, jobject thiz, jlong id)
{
    pthread_mutex_lock(&lock);
    Slot *s = slot(id);
    if (s)
        s->used = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeReleaseSecuDataAll(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    memset(slots, 0, sizeof(slots));
    pthread_mutex_unlock(&lock);
}

/* set/add/sub on one member of a slot; false for an unknown handle */
#define UPDATE(name, type, member, op) \
JNIEXPORT jboolean JNICALL Java_com_callalin_ngsm_Ngsm_##name(JNIEnv *env, jobject thiz, jlong id, type val) \
{ \
    pthread_mutex_lock(&lock); \
    Slot *s = slot(id); \
    if (s) \
        s->member op val; \
    pthread_mutex_unlock(&lock); \
    return s ? JNI_TRUE : JNI_FALSE; \
}

/* the value of one member of a slot; 0 for an unknown handle */
#define GET(name, type, member) \
JNIEXPORT type JNICALL Java_com_callalin_ngsm_Ngsm_##name(JNIEnv *env, jobject thiz, jlong id) \
{ \
    type val = 0; \
    pthread_mutex_lock(&lock); \
    Slot *s = slot(id); \
    if (s) \
        val = s->member; \
    pthread_mutex_unlock(&lock); \
    return val; \
}

UPDATE(ngsmNativeSetSecuDataDouble, jdouble, d, =)
GET(ngsmNativeGetSecuDataDouble, jdouble, d)
UPDATE(ngsmNativeAddSecuDataDouble, jdouble, d, +=)
UPDATE(ngsmNativeSubSecuDataDouble, jdouble, d, -=)

UPDATE(ngsmNativeSetSecuDataFloat, jfloat, f, =)
GET(ngsmNativeGetSecuDataFloat, jfloat, f)
UPDATE(ngsmNativeAddSecuDataFloat, jfloat, f, +=)
UPDATE(ngsmNativeSubSecuDataFloat, jfloat, f, -=)

UPDATE(ngsmNativeSetSecuData, jlong, l, =)
GET(ngsmNativeGetSecuData, jlong, l)
UPDATE(ngsmNativeAddSecuData, jlong, l, +=)
UPDATE(ngsmNativeSubSecuData, jlong, l, -=)

JNIEXPORT jstring JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeVersion(JNIEnv *env, jobject thiz)
{
    return (*env)->NewStringUTF(env, "2.1.0-stub");
}

static void callback(JNIEnv *env, jobject ngsm, const char *method, jint code)
{
    jclass cls = (*env)->GetObjectClass(env, ngsm);
    jmethodID mid = (*env)->GetMethodID(env, cls, method, "(I)V");
    if (mid)
        (*env)->CallVoidMethod(env, ngsm, mid, code);
}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeInit(JNIEnv *env, jobject thiz, jobject activity, jobject context, jobject ngsm, jint serviceId)
{
    if (self)
        (*env)->DeleteGlobalRef(env, self);
    self = (*env)->NewGlobalRef(env, ngsm);
    callback(env, self, "onInitComplete", 0);
}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeResume(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativePause(JNIEnv *env, jobject thiz)
{
}

/* The test's ngsm.stub.abuse property, copied into buf, or 0 when unset. */
static int abuse_property(JNIEnv *env, char *buf, size_t size)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "ngsm.stub.abuse");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, key);
    if (!value)
        return 0;
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return 1;
}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeRun(JNIEnv *env, jobject thiz, jstring npaCode, jstring npaSN)
{
    jobject ngsm = self ? self : thiz;
    char abuse[64], msg[96];
    callback(env, ngsm, "onRunComplete", 0);
    if ((*env)->ExceptionCheck(env) || !abuse_property(env, abuse, sizeof(abuse)))
        return;
    int code = atoi(abuse);
    jboolean exit = strstr(abuse, ":exit") ? JNI_TRUE : JNI_FALSE;
    snprintf(msg, sizeof(msg), "Abuse detected (code %d).", code);
    jclass cls = (*env)->GetObjectClass(env, ngsm);
    jmethodID mid = (*env)->GetMethodID(env, cls, "onAbuseDetect", "(ILjava/lang/String;Z)V");
    if (mid)
        (*env)->CallVoidMethod(env, ngsm, mid, code, (*env)->NewStringUTF(env, msg), exit);
}
