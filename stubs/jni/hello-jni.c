/*
 * Stand-in for the maker's native library hello-jni, which can't be had: only what the Java calls.
 * SetParam/GetParam keep the app's parameters in a thread-safe in-memory store ("" for an unknown
 * key). InitQuanxian, the membership (licence) check, always refuses with "StatusError".
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

struct param {
    char *key;
    char *value;
    struct param *next;
};

static struct param *params = NULL;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT void JNICALL
Java_com_mivimex_taoxiaoxia_taoxoaoxia_Lib19_CommonUse_SetParam(JNIEnv *env, jclass cls, jstring key, jstring value) {
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    const char *v = value == NULL ? "" : (*env)->GetStringUTFChars(env, value, NULL);
    pthread_mutex_lock(&lock);
    struct param *p = params;
    while (p != NULL && strcmp(p->key, k) != 0) {
        p = p->next;
    }
    if (p == NULL) {
        p = malloc(sizeof(struct param));
        p->key = strdup(k);
        p->next = params;
        params = p;
    } else {
        free(p->value);
    }
    p->value = strdup(v);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, key, k);
    if (value != NULL) {
        (*env)->ReleaseStringUTFChars(env, value, v);
    }
}

JNIEXPORT jstring JNICALL
Java_com_mivimex_taoxiaoxia_taoxoaoxia_Lib19_CommonUse_GetParam(JNIEnv *env, jclass cls, jstring key) {
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    jstring r;
    pthread_mutex_lock(&lock);
    struct param *p = params;
    while (p != NULL && strcmp(p->key, k) != 0) {
        p = p->next;
    }
    r = (*env)->NewStringUTF(env, p == NULL ? "" : p->value);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, key, k);
    return r;
}

JNIEXPORT jstring JNICALL
Java_com_mivimex_taoxiaoxia_taoxoaoxia_Lib19_CommonUse_InitQuanxian(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "StatusError");
}
