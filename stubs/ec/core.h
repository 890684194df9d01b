// Engine stand-in (libdjecjni.so): a plain replacement for the missing native data-integration
// engine, written from its Java callers (see ../../README.md).
// core.h holds what every source of the stand-in shares: the handle table, JNI helpers,
// errors, and the small types that several areas pass to each other.
#pragma once
#include <jni.h>
#include "../jstr.h"
#include <atomic>
#include <map>
#include <memory>
#include <mutex>
#include <string>
#include <vector>

// ---- handle table -------------------------------------------------------------------------
// Java holds native objects as int handles (small positive numbers, never pointers).
struct Obj { virtual ~Obj() {} };
int putObj(Obj* o);                 // stores o, returns its new handle (> 0)
Obj* getObj(int h);                 // the object, or nullptr for 0 or an unknown handle
void dropObj(int h);                // deletes the object and frees its handle
template <class T> T* getAs(int h) { return dynamic_cast<T*>(getObj(h)); }
extern std::recursive_mutex g_lock; // guards the table; areas may lock it around their own data

// ---- errors -------------------------------------------------------------------------------
// Error codes the stand-in puts in ECException (documented in the README).
enum { EC_GENERAL = 1, EC_NOT_FOUND = 2, EC_BAD_VALUE = 3, EC_IO = 4, EC_SYNTAX = 5,
       EC_UNSUPPORTED = 6, EC_ABORTED = 7 };
// Thrown inside a native body; EC_TRY/EC_CATCH turn it into a Java ECException.
struct EcError {
    int code;
    std::string msg;
    EcError(int c, std::string m) : code(c), msg(std::move(m)) {}
};
void throwEC(JNIEnv* env, int code, const std::string& msg);   // also records the last error
extern std::string g_lastError;     // message of the last ECException (NLogManager)
#define EC_TRY try {
#define EC_CATCH(env, ret) } catch (const EcError& e) { throwEC(env, e.code, e.msg); return ret; }

// ---- JNI helpers --------------------------------------------------------------------------
extern JavaVM* g_vm;
JNIEnv* threadEnv();                                 // attaches the calling thread if needed
jobjectArray newJStrArray(JNIEnv* env, const std::vector<std::string>& v);
int callInt(JNIEnv* env, jobject o, const char* method);     // int method() (getCPtr, ...)
bool callBool(JNIEnv* env, jobject o, const char* method);   // boolean method() (Local, ...)
int intField(JNIEnv* env, jobject o, const char* field);     // an int field (pConvStep, ...)
// The entry at index i; an index out of range throws EcError(EC_BAD_VALUE) naming what.
template <class T> T& at(std::vector<T>& v, int i, const char* what) {
    if (i < 0 || i >= (int)v.size())
        throw EcError(EC_BAD_VALUE, std::string(what) + " index out of range: " + std::to_string(i));
    return v[i];
}
// The object behind the wrapper's own getCPtr() (or another int method), or nullptr.
template <class T> T* self(JNIEnv* env, jobject o, const char* method = "getCPtr") {
    return getAs<T>(callInt(env, o, method));
}

// ---- shared types -------------------------------------------------------------------------
// The two spokes the engine offers, both as source and target.
extern const std::vector<std::string> SPOKES;   // "ASCII (Delimited)", "SQLite"

struct Variable { std::string name, type, description, value; };
typedef std::vector<Variable> VarList;
// Conversions and projects hold their variables here: the object behind a conversion's
// regular control handle and behind a project handle derives from HasVars, so an attached
// expression context reads and writes them by name.
struct HasVars : Obj { VarList vars; };

// A shared expression context (NSharedExpressionContext). Messages are kept by messages.cpp.
struct MessageData;
struct ExprContext : Obj {
    std::map<std::string, std::string> locals;       // assignments to names not attached
    int conversion = 0;                               // attached conversion control handle
    int project = 0;                                  // attached project handle
    std::vector<std::pair<std::string, std::shared_ptr<MessageData>>> messages;  // by name
};
// The context the calling thread attached (NSharedExpressionContext.attachThread), or nullptr.
ExprContext* threadContext();
void setThreadContext(int handle);

// ---- expressions (expr.cpp, area 5) -------------------------------------------------------
// Where names are looked up: record fields first, then attached variables, then locals.
struct ExprScope {
    const std::map<std::string, std::string>* fields = nullptr;  // record fields, read only
    VarList* vars = nullptr;                           // attached variables, read and assigned
    std::map<std::string, std::string>* locals = nullptr;  // assignments to other names
};
struct ExprFault { int line = 0, column = 0; std::string text; };
// Expands macros, runs the statements (split by newline or ';') and returns the last value as
// text (True/False for logic). A syntax error or unknown name fills fault (line and column from
// 1) and throws EcError(EC_SYNTAX, ...).
std::string evalExpr(const std::string& text, ExprScope& scope, ExprFault* fault = nullptr);
bool exprTrue(const std::string& value);             // "True", or a non-zero number

// ---- macros (macros.cpp, area 8) ----------------------------------------------------------
std::string expandMacros(const std::string& s);     // unknown $(NAME) stay as they are

// ---- message log (log.cpp, area 9): one engine-wide log -----------------------------------
enum { LOG_ERROR = 1, LOG_WARNING = 2, LOG_INFO = 4, LOG_DEBUG = 8 };   // type mask bits
void logMessage(int type, const std::string& text);  // appends a line when type passes the mask
void clearLog();

// ---- lookup over the handle table (added for the project run: a project's attached context)
#include <functional>
int findObj(const std::function<bool(Obj*)>& match);   // first handle whose object matches, or 0
