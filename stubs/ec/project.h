// Engine stand-in (libdjecjni.so): the project data model, part of the plain replacement for the
// missing native engine (see core.h). project.cpp, steps.cpp, sessions.cpp and projxml.cpp
// share it; the numbers are in the README ("Projects").
#pragma once
#include "conversion.h"
#include <thread>

// ---- numbers (README, "Projects") ---------------------------------------------------------
// Step types; 0, 1 and 2 are expression steps.
enum { ST_APPLICATION = 3, ST_DECISION = 4, ST_SQL = 5, ST_DTS = 6, ST_CONVERSION = 7, ST_PROJECT = 8,
       ST_SEND = 9, ST_RECEIVE = 10, ST_VALIDATOR = 11 };
enum { COND_COMPLETION = 0, COND_SUCCESS = 1, COND_FAILURE = 2, COND_TRUE = 3, COND_FALSE = 4 };
enum { DTS_STORAGEFILE = 2 };               // DTS package locations from here on are files
extern const std::vector<std::string> VALIDATORS;   // "XML", "XML Schema"

// ---- named text properties ----------------------------------------------------------------
// Steps, sessions and projects keep their settings as text by property name (numbers and flags
// as decimal text), so the natives, Save and Load treat them alike.
struct Props {
    virtual ~Props() {}
    std::map<std::string, std::string> p;
    std::string get(const std::string& k) const;
    int num(const std::string& k) const { return atoi(get(k).c_str()); }
    bool flag(const std::string& k) const { return num(k) != 0; }
};

// The outcome of a step or a project (NResult).
struct Result : Obj {
    std::string status = "Not Run", message;
    int code = 0, errors = 0, rejects = 0, output = 0;
};

struct Pred { std::string step; int cond; };

// A step; a document validator step has options (SchemaFile) and a conversion step overrides.
struct Step : Obj, Props, HasOptions, ConvOverrides {
    std::string name;
    int type = 0;
    std::vector<Pred> preds;
    VarList vars;
    std::vector<std::string> notes;       // annotations
    int result = putObj(new Result());
    std::map<std::string, std::string> options;
    ~Step() { dropObj(result); }
    Result* res() const { return getAs<Result>(result); }
    const std::vector<OptionDef>& optionDefs() const override;
    std::map<std::string, std::string>& optionValues() override { return options; }
};

// Sessions: standalone, or owned by the project whose handle is owner.
struct Session : Obj, Props {              // Name, Type, Server, UserId, Password, Transactional
    int owner = 0;
    virtual bool established() const = 0;
    virtual void start() = 0;              // EcError when it cannot
    virtual void end() = 0;
};
struct ResSession : Session {              // and Database: an SQLite file, open while established
    struct sqlite3* db = nullptr;
    ~ResSession() { end(); }
    bool established() const override { return db; }
    void start() override;
    void end() override;
};
struct QueueSession : Session, HasOptions {   // and Queue; Server is a folder, each queue a
    bool open = false;                         // subfolder; option ReceiveTimeout
    std::map<std::string, std::string> options;
    const std::vector<OptionDef>& optionDefs() const override;
    std::map<std::string, std::string>& optionValues() override { return options; }
    bool established() const override { return open; }
    void start() override;
    void end() override { open = false; }
    std::string folder(const std::string& queue) const;
};

struct Project : HasVars, Props {          // Props: Creator, DateCreated, ..., BreakOnError
    int handle = putObj(this);             // a project registers itself: create with new, end with dropObj
    std::vector<int> steps, sessions, queues;   // handles, in order
    std::vector<std::string> notes;
    int result = putObj(new Result());
    std::string dataInits;                 // the folder relative paths resolve against
    std::atomic<bool> running{false}, aborted{false};
    std::thread worker;                    // a background Run
    std::function<void()> onAbort;         // stops the step at work (under g_lock)
    ~Project();
    Step* step(const std::string& name) const;      // by name, or nullptr
    Step* stepOrThrow(const std::string& name) const;
    ResSession* session(const std::string& name) const;
    QueueSession* queue(const std::string& name) const;
    std::string resolve(const std::string& path) const;   // macros expanded, relative to dataInits
    void clear();                          // an empty project
};

// Helpers the natives share (project.cpp)
Project* projectOf(JNIEnv* env, jobject o);         // the wrapper's getCPtr()
// A text, number or flag property of the Props behind the wrapper's getCPtr() (0 reads empty).
jstring getText(JNIEnv* env, jobject o, const char* key);
void setText(JNIEnv* env, jobject o, const char* key, jstring v);
jint getNum(JNIEnv* env, jobject o, const char* key);
void setNum(JNIEnv* env, jobject o, const char* key, jint v);
#define TEXT_ACCESS(Cls, Get, Set, Key) \
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_##Cls##_##Get(JNIEnv* env, jobject o) { \
    return getText(env, o, Key); } \
JNIEXPORT void JNICALL Java_PrivoVia_ec_##Cls##_##Set(JNIEnv* env, jobject o, jstring v) { \
    setText(env, o, Key, v); }
#define TEXT_PROP(Cls, Name) TEXT_ACCESS(Cls, get##Name, set##Name, #Name)
#define NUM_PROP(Cls, Name) \
JNIEXPORT jint JNICALL Java_PrivoVia_ec_##Cls##_get##Name(JNIEnv* env, jobject o) { \
    return getNum(env, o, #Name); } \
JNIEXPORT void JNICALL Java_PrivoVia_ec_##Cls##_set##Name(JNIEnv* env, jobject o, jint v) { \
    setNum(env, o, #Name, v); }
#define FLAG_PROP(Cls, Name) \
JNIEXPORT jboolean JNICALL Java_PrivoVia_ec_##Cls##_get##Name(JNIEnv* env, jobject o) { \
    return getNum(env, o, #Name) != 0; } \
JNIEXPORT void JNICALL Java_PrivoVia_ec_##Cls##_set##Name(JNIEnv* env, jobject o, jboolean v) { \
    setNum(env, o, #Name, v); }
int addStep(Project* prj, const std::string& name, int type);   // EcError on a duplicate
std::string validate(Project* prj);
void eraseHandle(std::vector<int>& v, int h);       // takes h out of v
void removeHandle(std::vector<int>& v, int h);      // takes h out of v and drops its object

// projxml.cpp: the stand-in's project XML (a file holds projects by name)
void saveProject(Project* prj, const std::string& path, const std::string& oldName);
// Loads the project of that name ("" the first) from path into prj; EcError when it cannot.
void loadProject(Project* prj, const std::string& path, const std::string& name,
                 const std::string& dataInits);

// sessions.cpp
// Hands the wrapper's handle to its Java setCPtrs(int, int) as its options and reference count.
jboolean giveOptionPtrs(JNIEnv* env, jobject o);
