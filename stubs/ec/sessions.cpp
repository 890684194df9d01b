// Engine stand-in (libdjecjni.so), a plain replacement for the missing native engine: resource
// sessions (an SQLite database) and queue sessions (a folder, each queue a subfolder), standalone
// or in a project (NResMgrSession, NSessions, NQueueSession, NQueueSessions).
#include "project.h"
#include "PrivoVia_ec_NResMgrSession.h"
#include "PrivoVia_ec_NSessions.h"
#include "PrivoVia_ec_NQueueSession.h"
#include "PrivoVia_ec_NQueueSessions.h"
#include "PrivoVia_ec_NDocValidatorStep.h"
#include <sqlite3.h>
#include <sys/stat.h>

static const char *RES_TYPE = "SQLite", *QUEUE_TYPE = "Folder";   // the session types

static void checkType(Props* s, const char* type, const char* what) {
    if (s->get("Type") != type)
        throw EcError(EC_BAD_VALUE, std::string("Unknown ") + what + " session type '" + s->get("Type") +
                      "' (the stand-in offers " + type + ")");
}

// A path of a session, relative to its project's data-inits folder.
static std::string pathOf(const Session* s, const char* key) {
    Project* p = getAs<Project>(s->owner);
    return p ? p->resolve(s->get(key)) : expandMacros(s->get(key));
}

void ResSession::start() {
    if (db) return;
    checkType(this, RES_TYPE, "resource");
    db = openDb(pathOf(this, "Database"), false);
}

void ResSession::end() {
    if (db) sqlite3_close(db);
    db = nullptr;
}

static bool isDir(const std::string& path) {
    struct stat st;
    return stat(path.c_str(), &st) == 0 && S_ISDIR(st.st_mode);
}

void QueueSession::start() {
    checkType(this, QUEUE_TYPE, "queue");
    std::string dir = pathOf(this, "Server");
    if (!isDir(dir)) throw EcError(EC_NOT_FOUND, "The queue folder '" + dir + "' does not exist");
    open = true;
}

static const std::vector<OptionDef> QUEUE_OPTIONS = {
    {"ReceiveTimeout", "Seconds a receive step waits for its message", "0", OPT_INTEGER, {}}};
const std::vector<OptionDef>& QueueSession::optionDefs() const { return QUEUE_OPTIONS; }

std::string QueueSession::folder(const std::string& queue) const {
    return pathOf(this, "Server") + "/" + queue;
}

jboolean giveOptionPtrs(JNIEnv* env, jobject o) {
    int h = callInt(env, o, "getCPtr");
    jmethodID m = env->GetMethodID(env->GetObjectClass(o), "setCPtrs", "(II)V");
    env->CallVoidMethod(o, m, (jint)h, (jint)h);
    return h != 0;
}

// ---- sessions of a project (NSessions, NQueueSessions: getCPtr is the project) -------------
template <class T> static std::vector<int>& listOf(Project* p);
template <> std::vector<int>& listOf<ResSession>(Project* p) { return p->sessions; }
template <> std::vector<int>& listOf<QueueSession>(Project* p) { return p->queues; }

template <class T> static jint sessionCount(JNIEnv* env, jobject o) {
    Project* p = projectOf(env, o);
    return p ? (jint)listOf<T>(p).size() : 0;
}
template <class T> static jstring sessionName(JNIEnv* env, jobject o, jint i) {
    Project* p = projectOf(env, o);
    if (!p || i < 0 || i >= (jint)listOf<T>(p).size()) return nullptr;
    T* s = getAs<T>(listOf<T>(p)[i]);
    return s ? newJStr(env, s->get("Name")) : nullptr;
}
template <class T> static int handleOf(Project* p, const std::string& name) {
    for (int h : listOf<T>(p))
        if (T* s = getAs<T>(h))
            if (s->get("Name") == name) return h;
    return 0;
}
ResSession* Project::session(const std::string& name) const {
    return getAs<ResSession>(handleOf<ResSession>((Project*)this, name));
}
QueueSession* Project::queue(const std::string& name) const {
    return getAs<QueueSession>(handleOf<QueueSession>((Project*)this, name));
}
// A session of another project moves into this one.
template <class T> static void addSession(JNIEnv* env, jobject o, jint h) {
    EC_TRY
    int ph = callInt(env, o, "getCPtr");
    Project* p = getAs<Project>(ph);
    T* s = getAs<T>(h);
    if (!p || !s || s->owner == ph) return;
    if (handleOf<T>(p, s->get("Name")))
        throw EcError(EC_BAD_VALUE, "A session named '" + s->get("Name") + "' already exists");
    if (Project* old = getAs<Project>(s->owner)) eraseHandle(listOf<T>(old), h);
    listOf<T>(p).push_back(h);
    s->owner = ph;
    EC_CATCH(env, )
}
template <class T> static void removeSession(JNIEnv* env, jobject o, jstring name) {
    EC_TRY
    Project* p = projectOf(env, o);
    std::string n = jstr(env, name);
    int h = p ? handleOf<T>(p, n) : 0;
    if (h) return removeHandle(listOf<T>(p), h);
    if (p) throw EcError(EC_NOT_FOUND, "The project has no session named '" + n + "'");
    EC_CATCH(env, )
}
extern "C" {
// ---- NResMgrSession / NQueueSession --------------------------------------------------------
#define SESSION(Cls, T) \
JNIEXPORT jint JNICALL Java_PrivoVia_ec_##Cls##_newSession(JNIEnv*, jobject) { return putObj(new T()); } \
JNIEXPORT void JNICALL Java_PrivoVia_ec_##Cls##_deleteSession(JNIEnv*, jobject, jint h) { \
    if (getAs<T>(h)) dropObj(h); } \
JNIEXPORT jint JNICALL Java_PrivoVia_ec_##Cls##_SessionPtr(JNIEnv* env, jobject, jint prj, jstring name) { \
    Project* p = getAs<Project>(prj); \
    return p ? handleOf<T>(p, jstr(env, name)) : 0; } \
TEXT_PROP(Cls, Name) \
TEXT_PROP(Cls, Type) \
TEXT_PROP(Cls, Server) \
TEXT_PROP(Cls, UserId) \
TEXT_PROP(Cls, Password) \
FLAG_PROP(Cls, Transactional) \
JNIEXPORT jboolean JNICALL Java_PrivoVia_ec_##Cls##_getEstablished(JNIEnv* env, jobject o) { \
    T* s = self<T>(env, o); \
    return s && s->established(); } \
JNIEXPORT void JNICALL Java_PrivoVia_ec_##Cls##_Start(JNIEnv* env, jobject o) { \
    EC_TRY if (T* s = self<T>(env, o)) s->start(); EC_CATCH(env, ) } \
JNIEXPORT void JNICALL Java_PrivoVia_ec_##Cls##_End(JNIEnv* env, jobject o) { \
    if (T* s = self<T>(env, o)) s->end(); }
SESSION(NResMgrSession, ResSession)
SESSION(NQueueSession, QueueSession)
TEXT_PROP(NResMgrSession, Database)
TEXT_PROP(NQueueSession, Queue)

JNIEXPORT jboolean JNICALL Java_PrivoVia_ec_NQueueSession_setCPtrs(JNIEnv* env, jobject o) {
    return giveOptionPtrs(env, o);
}
JNIEXPORT jboolean JNICALL Java_PrivoVia_ec_NDocValidatorStep_setCPtrs(JNIEnv* env, jobject o) {
    return giveOptionPtrs(env, o);
}

// ---- NSessions / NQueueSessions -----------------------------------------------------------
#define SESSIONS(Cls, T) \
JNIEXPORT jint JNICALL Java_PrivoVia_ec_##Cls##_getCount(JNIEnv* env, jobject o) { \
    return sessionCount<T>(env, o); } \
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_##Cls##_getName(JNIEnv* env, jobject o, jint i) { \
    return sessionName<T>(env, o, i); } \
JNIEXPORT void JNICALL Java_PrivoVia_ec_##Cls##_AddItem(JNIEnv* env, jobject o, jint h) { \
    addSession<T>(env, o, h); } \
JNIEXPORT void JNICALL Java_PrivoVia_ec_##Cls##_RemoveItem(JNIEnv* env, jobject o, jstring n) { \
    removeSession<T>(env, o, n); }
SESSIONS(NSessions, ResSession)
SESSIONS(NQueueSessions, QueueSession)
}
