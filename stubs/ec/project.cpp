// Engine stand-in (libdjecjni.so), a plain replacement for the missing native engine: the
// project definition (NProject): properties and flags, steps by name, Validate, designs, and the
// property helpers the step and session natives share. The run is in projrun.cpp.
#include "project.h"
#include "PrivoVia_ec_NProject.h"
#include <algorithm>

const std::vector<std::string> VALIDATORS = {"XML", "XML Schema"};

std::string Props::get(const std::string& k) const {
    auto it = p.find(k);
    return it == p.end() ? "" : it->second;
}

void eraseHandle(std::vector<int>& v, int h) {
    for (size_t i = 0; i < v.size(); i++)
        if (v[i] == h) v.erase(v.begin() + i--);
}

void removeHandle(std::vector<int>& v, int h) {
    eraseHandle(v, h);
    dropObj(h);
}

Project::~Project() {
    aborted = true;
    if (worker.joinable()) worker.join();
    clear();
    dropObj(result);
}

void Project::clear() {
    for (std::vector<int>* v : {&steps, &sessions, &queues}) {
        for (int h : *v) dropObj(h);
        v->clear();
    }
    notes.clear();
    vars.clear();
    p.clear();
    *getAs<Result>(result) = Result();
}

Step* Project::step(const std::string& name) const {
    for (int h : steps)
        if (Step* s = getAs<Step>(h))
            if (s->name == name) return s;
    return nullptr;
}

Step* Project::stepOrThrow(const std::string& name) const {
    Step* s = step(name);
    if (!s) throw EcError(EC_NOT_FOUND, "The project has no step named '" + name + "'");
    return s;
}

std::string Project::resolve(const std::string& path) const {
    std::string s = expandMacros(path);
    if (s.empty() || s[0] == '/' || dataInits.empty()) return s;
    return dataInits + "/" + s;
}

Project* projectOf(JNIEnv* env, jobject o) { return self<Project>(env, o); }

static Props* propsOf(JNIEnv* env, jobject o) { return dynamic_cast<Props*>(getObj(callInt(env, o, "getCPtr"))); }

jstring getText(JNIEnv* env, jobject o, const char* key) {
    Props* p = propsOf(env, o);
    return newJStr(env, p ? p->get(key) : "");
}
void setText(JNIEnv* env, jobject o, const char* key, jstring v) {
    if (Props* p = propsOf(env, o)) p->p[key] = jstr(env, v);
}
jint getNum(JNIEnv* env, jobject o, const char* key) {
    Props* p = propsOf(env, o);
    return p ? p->num(key) : 0;
}
void setNum(JNIEnv* env, jobject o, const char* key, jint v) {
    if (Props* p = propsOf(env, o)) p->p[key] = std::to_string(v);
}

int addStep(Project* prj, const std::string& name, int type) {
    if (type < 0 || type > ST_VALIDATOR)
        throw EcError(EC_BAD_VALUE, "Unknown step type: " + std::to_string(type));
    if (name.empty()) throw EcError(EC_BAD_VALUE, "A step needs a name");
    if (prj->step(name)) throw EcError(EC_BAD_VALUE, "A step named '" + name + "' already exists");
    Step* s = new Step();
    s->name = name;
    s->type = type;
    int h = putObj(s);
    prj->steps.push_back(h);
    return h;
}

// ---- Validate -----------------------------------------------------------------------------
// An expression parses when it runs on a copy of the project's variables.
static std::string parseFault(Project* prj, const std::string& text) {
    VarList vars = prj->vars;
    std::map<std::string, std::string> locals;
    ExprScope scope;
    scope.vars = &vars;
    scope.locals = &locals;
    try {
        evalExpr(text, scope);
    } catch (const EcError& e) {
        return e.msg;
    }
    return "";
}

static std::vector<std::string> needs(Project* prj, Step* s) {
    std::vector<std::string> f;
    auto need = [&](const char* key, const char* what) {
        if (s->get(key).empty()) f.push_back(std::string("no ") + what);
    };
    auto expression = [&]() {
        if (!s->get("OverrideExprFile").empty()) return;
        need("Expression", "expression");
        std::string e = s->get("Expression");
        if (!e.empty() && !(e = parseFault(prj, e)).empty()) f.push_back("expression: " + e);
    };
    std::string sess = s->get("Session");
    switch (s->type) {
    case ST_APPLICATION: need("CommandLine", "command line"); break;
    case ST_DECISION: expression(); break;
    case ST_SQL:
        if (s->get("OverrideSqlFile").empty()) need("QueryStatement", "query");
        if (!prj->session(sess)) f.push_back("no resource session '" + sess + "'");
        break;
    case ST_DTS:
        if (s->num("PackageLocation") >= DTS_STORAGEFILE) need("File", "package file");
        else if (s->get("PackageId").empty()) need("PackageName", "package name or id");
        break;
    case ST_CONVERSION:
    case ST_PROJECT: need("SpecFile", "spec file"); break;
    case ST_SEND:
    case ST_RECEIVE:
        need("MessageName", "message name");
        need("QueueName", "queue name");
        if (!prj->queue(sess)) f.push_back("no queue session '" + sess + "'");
        break;
    case ST_VALIDATOR: {
        std::string t = s->get("ValidatorType");
        if (std::find(VALIDATORS.begin(), VALIDATORS.end(), t) == VALIDATORS.end())
            f.push_back("unknown validator type '" + t + "'");
        need("ConnectInfo", "document (connect info)");
        if (t == VALIDATORS[1] && s->option("SchemaFile").empty()) f.push_back("no SchemaFile option");
        break;
    }
    default: expression();
    }
    for (const Pred& p : s->preds)
        if (!prj->step(p.step)) f.push_back("predecessor '" + p.step + "' names no step");
    return f;
}

std::string validate(Project* prj) {
    std::string out;
    for (int h : prj->steps)
        if (Step* s = getAs<Step>(h))
            for (const std::string& f : needs(prj, s))
                out += "Step '" + s->name + "': " + f + "\n";
    return out;
}

// ---- NProject -----------------------------------------------------------------------------
extern "C" {
TEXT_PROP(NProject, Creator)
TEXT_PROP(NProject, DateCreated)
TEXT_PROP(NProject, Author)
TEXT_PROP(NProject, DateModified)
TEXT_PROP(NProject, Description)
TEXT_PROP(NProject, Version)
FLAG_PROP(NProject, EnableLogging)
FLAG_PROP(NProject, ClearLogBeforeRun)
FLAG_PROP(NProject, BreakOnError)
FLAG_PROP(NProject, UseNTEventLog)

TEXT_ACCESS(NProject, getName, setPName, "Name")
JNIEXPORT void JNICALL Java_PrivoVia_ec_NProject_setMaxConcurrentThreads(JNIEnv* env, jobject o, jint v) {
    setNum(env, o, "MaxConcurrentThreads", v);
}

JNIEXPORT jboolean JNICALL Java_PrivoVia_ec_NProject_getTransactional(JNIEnv* env, jobject o) {
    if (Project* prj = projectOf(env, o))
        for (int h : prj->sessions)
            if (ResSession* s = getAs<ResSession>(h))
                if (s->flag("Transactional")) return true;
    return false;
}

JNIEXPORT jint JNICALL Java_PrivoVia_ec_NProject_ResultPtr(JNIEnv* env, jobject o) {
    Project* prj = projectOf(env, o);
    return prj ? prj->result : 0;
}

JNIEXPORT jint JNICALL Java_PrivoVia_ec_NProject_newProject(JNIEnv*, jobject) {
    return (new Project())->handle;
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NProject_deleteProject(JNIEnv*, jobject, jint h) {
    if (getAs<Project>(h)) dropObj(h);
}

JNIEXPORT void JNICALL Java_PrivoVia_ec_NProject_Load(JNIEnv* env, jobject o, jstring file, jstring inits) {
    EC_TRY
    if (Project* prj = projectOf(env, o)) loadProject(prj, jstr(env, file), "", jstr(env, inits));
    EC_CATCH(env, )
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NProject_nSave(JNIEnv* env, jobject o, jstring file, jstring name) {
    EC_TRY
    if (Project* prj = projectOf(env, o)) saveProject(prj, jstr(env, file), jstr(env, name));
    EC_CATCH(env, )
}

// Reset: every result back to "Not Run" (the definition stays).
JNIEXPORT void JNICALL Java_PrivoVia_ec_NProject_Reset(JNIEnv* env, jobject o) {
    EC_TRY
    Project* prj = projectOf(env, o);
    if (!prj) return;
    if (prj->running) throw EcError(EC_GENERAL, "The project is running");
    std::lock_guard<std::recursive_mutex> l(g_lock);
    for (int h : prj->steps)
        if (Step* s = getAs<Step>(h)) *s->res() = Result();
    *getAs<Result>(prj->result) = Result();
    prj->aborted = false;
    EC_CATCH(env, )
}

JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NProject_Validate(JNIEnv* env, jobject o) {
    Project* prj = projectOf(env, o);
    return newJStr(env, prj ? validate(prj) : "");
}

JNIEXPORT jint JNICALL Java_PrivoVia_ec_NProject_getStepCount(JNIEnv* env, jobject o) {
    Project* prj = projectOf(env, o);
    return prj ? (jint)prj->steps.size() : 0;
}

JNIEXPORT jobjectArray JNICALL Java_PrivoVia_ec_NProject_getDesigns(JNIEnv* env, jobject o) {
    std::vector<std::string> v;
    if (Project* prj = projectOf(env, o))
        for (int h : prj->steps)
            if (Step* s = getAs<Step>(h))
                if ((s->type == ST_CONVERSION || s->type == ST_PROJECT) && !s->get("SpecFile").empty())
                    v.push_back(prj->resolve(s->get("SpecFile")));
    return newJStrArray(env, v);
}

JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NProject_getStepName(JNIEnv* env, jobject o, jint i) {
    Project* prj = projectOf(env, o);
    if (!prj || i < 0 || i >= (jint)prj->steps.size()) return nullptr;
    Step* s = getAs<Step>(prj->steps[i]);
    return s ? newJStr(env, s->name) : nullptr;
}
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NProject_getStepType(JNIEnv* env, jobject o, jstring name) {
    Project* prj = projectOf(env, o);
    Step* s = prj ? prj->step(jstr(env, name)) : nullptr;
    return s ? s->type : -1;
}
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NProject_getStepPtr(JNIEnv* env, jobject o, jstring name) {
    Project* prj = projectOf(env, o);
    std::string n = jstr(env, name);
    if (prj)
        for (int h : prj->steps)
            if (Step* s = getAs<Step>(h))
                if (s->name == n) return h;
    return 0;
}
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NProject_AddStepHelper(JNIEnv* env, jobject o, jstring name, jint type) {
    EC_TRY
    Project* prj = projectOf(env, o);
    return prj ? addStep(prj, jstr(env, name), type) : 0;
    EC_CATCH(env, 0)
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NProject_RemoveStepHelper(JNIEnv* env, jobject o, jstring name) {
    Project* prj = projectOf(env, o);
    jint h = prj ? Java_PrivoVia_ec_NProject_getStepPtr(env, o, name) : 0;
    if (h) removeHandle(prj->steps, h);
}
}
