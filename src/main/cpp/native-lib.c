/*
 * Host build of native-lib, the library that MyApplication and Constent_ServiceCall_Module load.
 * The original library and its values (the maker's server addresses and the error mail's sender,
 * password and recipient) are not part of this project. Each native method here returns the value
 * of one environment variable, or "" when it is unset; README.md names them.
 */
#include <jni.h>
#include <stdlib.h>

static jstring setting(JNIEnv *env, const char *name) {
    const char *value = getenv(name);
    return (*env)->NewStringUTF(env, value ? value : "");
}

#define NATIVE(method, variable) \
    JNIEXPORT jstring JNICALL \
    Java_com_MelbeZa_PosterPhotoMaker_Service_1call_Constent_1ServiceCall_1Module_##method(JNIEnv *env, jclass cls) { \
        return setting(env, variable); \
    }

NATIVE(GetIp, "POSTER_IP_URL")
NATIVE(GetSender, "POSTER_MAIL_SENDER")
NATIVE(GetRecipiant, "POSTER_MAIL_RECIPIENT")
NATIVE(GetPass, "POSTER_MAIL_PASSWORD")
NATIVE(AddLogRecordDetail, "POSTER_ADD_LOG_URL")
NATIVE(version, "POSTER_VERSION_URL")
NATIVE(user, "POSTER_USER_URL")
NATIVE(more, "POSTER_MORE_APPS_URL")
NATIVE(more_1Icon, "POSTER_MORE_APPS_ICON_URL")
