// Engine stand-in (libdjecjni.so): the handle table, JNI helpers and the Engine natives.
// A plain replacement for the missing native engine; see core.h.
#include "core.h"

std::recursive_mutex g_lock;
static std::map<int, Obj*> g_table;
static int g_next = 1;

int putObj(Obj* o) {
    std::lock_guard<std::recursive_mutex> l(g_lock);
    int h = g_next++;
    g_table[h] = o;
    return h;
}

Obj* getObj(int h) {
    std::lock_guard<std::recursive_mutex> l(g_lock);
    auto it = g_table.find(h);
    return it == g_table.end() ? nullptr : it->second;
}

void dropObj(int h) {
    Obj* o = nullptr;
    {
        std::lock_guard<std::recursive_mutex> l(g_lock);
        auto it = g_table.find(h);
        if (it == g_table.end()) return;
        o = it->second;
        g_table.erase(it);
    }
    delete o;
}

int findObj(const std::function<bool(Obj*)>& match) {
    std::lock_guard<std::recursive_mutex> l(g_lock);
    for (auto& e : g_table)
        if (match(e.second)) return e.first;
    return 0;
}

std::string g_lastError;

void throwEC(JNIEnv* env, int code, const std::string& msg) {
    g_lastError = msg;
    jclass c = env->FindClass("PrivoVia/ec/ECException");
    jmethodID ctor = env->GetMethodID(c, "<init>", "(ILjava/lang/String;)V");
    jobject ex = env->NewObject(c, ctor, (jint)code, newJStr(env, msg));
    env->Throw((jthrowable)ex);
}

JavaVM* g_vm = nullptr;

extern "C" JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM* vm, void*) {
    g_vm = vm;
    return JNI_VERSION_1_8;
}

JNIEnv* threadEnv() {
    JNIEnv* env = nullptr;
    if (g_vm->GetEnv((void**)&env, JNI_VERSION_1_8) != JNI_OK)
        g_vm->AttachCurrentThread((void**)&env, nullptr);
    return env;
}

jobjectArray newJStrArray(JNIEnv* env, const std::vector<std::string>& v) {
    jobjectArray a = env->NewObjectArray((jsize)v.size(), env->FindClass("java/lang/String"), nullptr);
    for (size_t i = 0; i < v.size(); i++) {
        jstring s = newJStr(env, v[i]);
        env->SetObjectArrayElement(a, (jsize)i, s);
        env->DeleteLocalRef(s);
    }
    return a;
}

int callInt(JNIEnv* env, jobject o, const char* method) {
    jmethodID m = env->GetMethodID(env->GetObjectClass(o), method, "()I");
    return m ? env->CallIntMethod(o, m) : 0;
}

bool callBool(JNIEnv* env, jobject o, const char* method) {
    jmethodID m = env->GetMethodID(env->GetObjectClass(o), method, "()Z");
    return m ? env->CallBooleanMethod(o, m) : false;
}

int intField(JNIEnv* env, jobject o, const char* field) {
    jfieldID f = env->GetFieldID(env->GetObjectClass(o), field, "I");
    return f ? env->GetIntField(o, f) : 0;
}

static thread_local int t_context = 0;
ExprContext* threadContext() { return getAs<ExprContext>(t_context); }
void setThreadContext(int handle) { t_context = handle; }

// ---- Engine -------------------------------------------------------------------------------
const std::vector<std::string> SPOKES = {"ASCII (Delimited)", "SQLite"};
static std::string g_initFile;

static jstring spokeName(JNIEnv* env, int i) {
    if (i < 0 || i >= (int)SPOKES.size()) {
        throwEC(env, EC_BAD_VALUE, "Spoke type index out of range: " + std::to_string(i));
        return nullptr;
    }
    return newJStr(env, SPOKES[i]);
}

extern "C" {
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NEngine_getInitializationFile(JNIEnv* env, jobject) {
    return newJStr(env, g_initFile);
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NEngine_setInitializationFile(JNIEnv* env, jobject, jstring s) {
    g_initFile = jstr(env, s);
}
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NEngine_getSourceSpokeTypeCount(JNIEnv*, jobject) {
    return (jint)SPOKES.size();
}
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NEngine_getTargetSpokeTypeCount(JNIEnv*, jobject) {
    return (jint)SPOKES.size();
}
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NEngine_getSourceSpokeTypeNames(JNIEnv* env, jobject, jint i) {
    return spokeName(env, i);
}
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NEngine_getTargetSpokeTypeNames(JNIEnv* env, jobject, jint i) {
    return spokeName(env, i);
}
}
