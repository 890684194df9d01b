// Archive stand-in (libdjutil.so): the handle table and helpers; see djar.h.
#include "djar.h"
#include <mutex>

static std::mutex g_djLock;
static std::map<int, DjObj*> g_djTable;
static int g_djNext = 1;

int djPut(DjObj* o) {
    std::lock_guard<std::mutex> l(g_djLock);
    g_djTable[g_djNext] = o;
    return g_djNext++;
}

DjObj* djGet(int h) {
    std::lock_guard<std::mutex> l(g_djLock);
    auto it = g_djTable.find(h);
    return it == g_djTable.end() ? nullptr : it->second;
}

void djDrop(int h) {
    DjObj* o = nullptr;
    {
        std::lock_guard<std::mutex> l(g_djLock);
        auto it = g_djTable.find(h);
        if (it == g_djTable.end()) return;
        o = it->second;
        g_djTable.erase(it);
    }
    delete o;
}

void throwDJ(JNIEnv* env, int code, const std::string& msg) {
    jclass c = env->FindClass("PrivoVia/djar/DJarException");
    jmethodID ctor = env->GetMethodID(c, "<init>", "(ILjava/lang/String;)V");
    env->Throw((jthrowable)env->NewObject(c, ctor, (jint)code, newJStr(env, msg)));
}
