// Engine stand-in (libdjecjni.so), a plain replacement for the missing native engine: the one
// engine-wide message log (NLogManager, and logMessage/clearLog for the other areas).
#include "core.h"
#include "PrivoVia_ec_NLogManager.h"
#include <ctime>
#include <fstream>

static std::string g_logFile;
static int g_logMask = LOG_ERROR | LOG_WARNING | LOG_INFO;

// A line: "2026-12-16 15:04:05 Error: text". Nothing is written while no file is set.
void logMessage(int type, const std::string& text) {
    std::lock_guard<std::recursive_mutex> l(g_lock);
    if (g_logFile.empty() || !(type & g_logMask)) return;
    const char* name = type & LOG_ERROR ? "Error" : type & LOG_WARNING ? "Warning"
                     : type & LOG_INFO ? "Info" : "Debug";
    char when[32];
    time_t now = time(nullptr);
    strftime(when, sizeof when, "%Y-%m-%d %H:%M:%S", localtime(&now));
    std::ofstream(g_logFile, std::ios::app) << when << ' ' << name << ": " << text << '\n';
}

void clearLog() {
    std::lock_guard<std::recursive_mutex> l(g_lock);
    if (!g_logFile.empty()) std::ofstream(g_logFile, std::ios::trunc);
}

extern "C" {
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NLogManager_getFileName(JNIEnv* env, jobject) {
    std::lock_guard<std::recursive_mutex> l(g_lock);
    return newJStr(env, g_logFile);
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NLogManager_setFileName(JNIEnv* env, jobject, jstring s, jint, jint) {
    std::lock_guard<std::recursive_mutex> l(g_lock);
    g_logFile = jstr(env, s);
}
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NLogManager_getMessageTypeMask(JNIEnv*, jobject) {
    return g_logMask;
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NLogManager_setMessageTypeMask(JNIEnv*, jobject, jint mask, jint) {
    g_logMask = mask;
}
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NLogManager_getLastErrorMessage(JNIEnv* env, jobject) {
    return newJStr(env, g_lastError);
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NLogManager_LogMessage(JNIEnv* env, jobject, jint type, jstring text) {
    logMessage(type, jstr(env, text));
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NLogManager_ClearLog(JNIEnv*, jobject) {
    clearLog();
}
}
