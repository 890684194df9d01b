// Engine stand-in (libdjecjni.so), a plain replacement for the missing native engine: project
// steps (NStep and the natives of each step type), their predecessors, the variables and
// annotations of a project or a step, and results.
#include "project.h"
#include "PrivoVia_ec_NStep.h"
#include "PrivoVia_ec_NExpressionStep.h"
#include "PrivoVia_ec_NDecisionStep.h"
#include "PrivoVia_ec_NApplicationStep.h"
#include "PrivoVia_ec_NSqlStep.h"
#include "PrivoVia_ec_NDtsStep.h"
#include "PrivoVia_ec_NConversionStep.h"
#include "PrivoVia_ec_NProjectStep.h"
#include "PrivoVia_ec_NMessageStep.h"
#include "PrivoVia_ec_NDocValidatorStep.h"
#include "PrivoVia_ec_NPredecessors.h"
#include "PrivoVia_ec_NVariables.h"
#include "PrivoVia_ec_NAnnotations.h"
#include "PrivoVia_ec_NResult.h"

static const std::vector<OptionDef> VALIDATOR_OPTIONS = {
    {"SchemaFile", "The schema an XML Schema validator checks the document against", "", OPT_TEXT, {}}};
static const std::vector<OptionDef> NO_OPTIONS;
const std::vector<OptionDef>& Step::optionDefs() const { return type == ST_VALIDATOR ? VALIDATOR_OPTIONS : NO_OPTIONS; }

static Step* stepOf(JNIEnv* env, jobject o) { return self<Step>(env, o); }

// The project of a step wrapper: its NStep.nproject.
static Project* stepProject(JNIEnv* env, jobject o) {
    jfieldID f = env->GetFieldID(env->FindClass("PrivoVia/ec/NStep"), "nproject", "LPrivoVia/ec/NProject;");
    jobject prj = env->GetObjectField(o, f);
    return prj ? projectOf(env, prj) : nullptr;
}

// Variables and annotations: the step's when the wrapper is Local(), else the project's.
static VarList* varsOf(JNIEnv* env, jobject o) {
    Step* s = callBool(env, o, "Local") ? stepOf(env, o) : nullptr;
    HasVars* h = s ? nullptr : self<HasVars>(env, o);
    return s ? &s->vars : h ? &h->vars : nullptr;
}

static std::vector<std::string>* notesOf(JNIEnv* env, jobject o) {
    Step* s = callBool(env, o, "Local") ? stepOf(env, o) : nullptr;
    Project* p = s ? nullptr : projectOf(env, o);
    return s ? &s->notes : p ? &p->notes : nullptr;
}

// The entry of v whose key field is name, or nullptr; eraseNamed throws when there is none.
template <class T> static T* named(std::vector<T>& v, const std::string& name, std::string T::*key) {
    for (T& x : v)
        if (x.*key == name) return &x;
    return nullptr;
}
template <class T> static void eraseNamed(std::vector<T>& v, const std::string& name, std::string T::*key,
                                          const char* what) {
    T* x = named(v, name, key);
    if (!x) throw EcError(EC_NOT_FOUND, std::string("No ") + what + " named '" + name + "'");
    v.erase(v.begin() + (x - v.data()));
}

// A variable field by index: read, or written when val is given.
#define VAR_FIELD(Name, field) \
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NVariables_get##Name##Native(JNIEnv* env, jobject o, jint i) { \
    EC_TRY VarList* v = varsOf(env, o); \
    return newJStr(env, v ? at(*v, i, "Variable").field : ""); EC_CATCH(env, nullptr) } \
JNIEXPORT void JNICALL Java_PrivoVia_ec_NVariables_set##Name##Native(JNIEnv* env, jobject o, jint i, jstring s) { \
    EC_TRY if (VarList* v = varsOf(env, o)) at(*v, i, "Variable").field = jstr(env, s); EC_CATCH(env, ) }

extern "C" {
// ---- NStep --------------------------------------------------------------------------------
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NStep_UpCast(JNIEnv*, jobject, jint h, jint) { return h; }

JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NStep_getName(JNIEnv* env, jobject o) {
    Step* s = stepOf(env, o);
    return newJStr(env, s ? s->name : "");
}
// Renaming keeps the predecessors that named the step pointing at it.
JNIEXPORT void JNICALL Java_PrivoVia_ec_NStep_setName(JNIEnv* env, jobject o, jstring v) {
    EC_TRY
    Step* s = stepOf(env, o);
    Project* prj = stepProject(env, o);
    std::string name = jstr(env, v);
    if (!s || !prj || name == s->name) return;
    if (name.empty()) throw EcError(EC_BAD_VALUE, "A step needs a name");
    if (prj->step(name)) throw EcError(EC_BAD_VALUE, "A step named '" + name + "' already exists");
    for (int h : prj->steps)
        if (Step* x = getAs<Step>(h))
            for (Pred& p : x->preds)
                if (p.step == s->name) p.step = name;
    s->name = name;
    EC_CATCH(env, )
}
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NStep_getType(JNIEnv* env, jobject o) {
    Step* s = stepOf(env, o);
    return s ? s->type : 0;
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NStep_setType(JNIEnv* env, jobject o, jint t) {
    EC_TRY
    if (t < 0 || t > ST_VALIDATOR) throw EcError(EC_BAD_VALUE, "Unknown step type: " + std::to_string(t));
    if (Step* s = stepOf(env, o)) s->type = t;
    EC_CATCH(env, )
}
TEXT_PROP(NStep, Description)
NUM_PROP(NStep, Priority)
FLAG_PROP(NStep, IgnoreErrors)
FLAG_PROP(NStep, Disabled)
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NStep_ResultPtr(JNIEnv* env, jobject o) {
    Step* s = stepOf(env, o);
    return s ? s->result : 0;
}

// ---- each step type -----------------------------------------------------------------------
TEXT_PROP(NExpressionStep, Expression)
TEXT_PROP(NExpressionStep, OverrideExprFile)
TEXT_PROP(NDecisionStep, Expression)
TEXT_PROP(NApplicationStep, CommandLine)
TEXT_PROP(NApplicationStep, WorkingDirectory)
NUM_PROP(NApplicationStep, WindowState)
TEXT_PROP(NSqlStep, QueryStatement)
TEXT_PROP(NSqlStep, OverrideSqlFile)
TEXT_PROP(NDtsStep, PackageName)
NUM_PROP(NDtsStep, PackageLocation)
TEXT_PROP(NDtsStep, Server)
TEXT_PROP(NDtsStep, Database)
TEXT_PROP(NDtsStep, File)
TEXT_PROP(NDtsStep, User)
TEXT_PROP(NDtsStep, ServerPassword)
TEXT_PROP(NDtsStep, PackagePassword)
TEXT_PROP(NDtsStep, PackageId)
TEXT_PROP(NDtsStep, PackageVersion)
TEXT_PROP(NConversionStep, SpecFile)
TEXT_PROP(NConversionStep, MapFile)
TEXT_PROP(NConversionStep, ConversionName)
FLAG_PROP(NConversionStep, ExportOverrides)
TEXT_PROP(NProjectStep, SpecFile)
TEXT_PROP(NProjectStep, ProjectName)
FLAG_PROP(NProjectStep, Transactional)
TEXT_PROP(NMessageStep, MessageName)
TEXT_PROP(NMessageStep, QueueName)
TEXT_PROP(NDocValidatorStep, ValidatorType)
TEXT_PROP(NDocValidatorStep, ConnectInfo)

// The session a SQL or message step uses, by name.
TEXT_ACCESS(NSqlStep, getSessionName, setSession, "Session")
TEXT_ACCESS(NMessageStep, getSessionName, setSession, "Session")

// Conversion step settings by side (0 source, 1 target).
static const char* side(jint s) { return s == 1 ? "1" : "0"; }
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NConversionStep_getSessionName(JNIEnv* env, jobject o, jint s) {
    return getText(env, o, (std::string("Session") + side(s)).c_str());
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NConversionStep_setSession(JNIEnv* env, jobject o, jint s, jstring v) {
    setText(env, o, (std::string("Session") + side(s)).c_str(), v);
}
JNIEXPORT jboolean JNICALL Java_PrivoVia_ec_NConversionStep_getUseFilterOverride(JNIEnv* env, jobject o, jint s, jint) {
    return getNum(env, o, (std::string("UseFilterOverride") + side(s)).c_str()) != 0;
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NConversionStep_setUseFilterOverride(JNIEnv* env, jobject o, jint s, jint, jboolean v) {
    setNum(env, o, (std::string("UseFilterOverride") + side(s)).c_str(), v);
}
JNIEXPORT jboolean JNICALL Java_PrivoVia_ec_NConversionStep_getUseSampleOverride(JNIEnv* env, jobject o, jint s, jint) {
    return getNum(env, o, (std::string("UseSampleOverride") + side(s)).c_str()) != 0;
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NConversionStep_setUseSampleOverride(JNIEnv* env, jobject o, jint s, jint, jboolean v) {
    setNum(env, o, (std::string("UseSampleOverride") + side(s)).c_str(), v);
}

JNIEXPORT jint JNICALL Java_PrivoVia_ec_NDocValidatorStep_getInstalledValidatorCount(JNIEnv*, jobject) {
    return (jint)VALIDATORS.size();
}
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NDocValidatorStep_getInstalledValidator(JNIEnv* env, jobject, jint i) {
    EC_TRY
    std::vector<std::string> v = VALIDATORS;
    return newJStr(env, at(v, i, "Validator"));
    EC_CATCH(env, nullptr)
}

// ---- NPredecessors (getCPtr: the step) ----------------------------------------------------
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NPredecessors_getCount(JNIEnv* env, jobject o) {
    Step* s = stepOf(env, o);
    return s ? (jint)s->preds.size() : 0;
}
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NPredecessors_getStepName(JNIEnv* env, jobject o, jint i) {
    EC_TRY
    Step* s = stepOf(env, o);
    return newJStr(env, s ? at(s->preds, i, "Predecessor").step : "");
    EC_CATCH(env, nullptr)
}
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NPredecessors_getCondition(JNIEnv* env, jobject o, jint i) {
    EC_TRY
    Step* s = stepOf(env, o);
    return s ? at(s->preds, i, "Predecessor").cond : 0;
    EC_CATCH(env, 0)
}
static void checkCondition(int c) {
    if (c < COND_COMPLETION || c > COND_FALSE)
        throw EcError(EC_BAD_VALUE, "Unknown predecessor condition: " + std::to_string(c));
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NPredecessors_setCondition(JNIEnv* env, jobject o, jint i, jint c) {
    EC_TRY
    checkCondition(c);
    if (Step* s = stepOf(env, o)) at(s->preds, i, "Predecessor").cond = c;
    EC_CATCH(env, )
}
// Adding a step already listed changes its condition.
JNIEXPORT void JNICALL Java_PrivoVia_ec_NPredecessors_AddStep(JNIEnv* env, jobject o, jstring name, jint c) {
    EC_TRY
    checkCondition(c);
    Step* s = stepOf(env, o);
    std::string n = jstr(env, name);
    if (!s) return;
    if (n == s->name) throw EcError(EC_BAD_VALUE, "A step cannot be its own predecessor");
    if (Pred* p = named(s->preds, n, &Pred::step)) p->cond = c;
    else s->preds.push_back({n, c});
    EC_CATCH(env, )
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NPredecessors_Remove(JNIEnv* env, jobject o, jstring name) {
    EC_TRY
    if (Step* s = stepOf(env, o)) eraseNamed(s->preds, jstr(env, name), &Pred::step, "predecessor");
    EC_CATCH(env, )
}

// ---- NVariables ---------------------------------------------------------------------------
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NVariables_getCountNative(JNIEnv* env, jobject o) {
    VarList* v = varsOf(env, o);
    return v ? (jint)v->size() : 0;
}
VAR_FIELD(Type, type)
VAR_FIELD(Description, description)
VAR_FIELD(Value, value)
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NVariables_getNameNative(JNIEnv* env, jobject o, jint i) {
    EC_TRY
    VarList* v = varsOf(env, o);
    return newJStr(env, v ? at(*v, i, "Variable").name : "");
    EC_CATCH(env, nullptr)
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NVariables_setNameNative(JNIEnv* env, jobject o, jint i, jstring s) {
    EC_TRY
    VarList* v = varsOf(env, o);
    std::string n = jstr(env, s);
    if (!v) return;
    Variable& x = at(*v, i, "Variable");
    Variable* other = named(*v, n, &Variable::name);
    if (other && other != &x) throw EcError(EC_BAD_VALUE, "A variable named '" + n + "' already exists");
    x.name = n;
    EC_CATCH(env, )
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NVariables_AddNative(JNIEnv* env, jobject o, jstring n, jstring t, jstring d, jstring val) {
    EC_TRY
    VarList* v = varsOf(env, o);
    std::string name = jstr(env, n);
    if (!v) return;
    if (name.empty()) throw EcError(EC_BAD_VALUE, "A variable needs a name");
    if (named(*v, name, &Variable::name)) throw EcError(EC_BAD_VALUE, "A variable named '" + name + "' already exists");
    v->push_back({name, jstr(env, t), jstr(env, d), jstr(env, val)});
    EC_CATCH(env, )
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NVariables_RemoveNative(JNIEnv* env, jobject o, jstring n) {
    EC_TRY
    if (VarList* v = varsOf(env, o)) eraseNamed(*v, jstr(env, n), &Variable::name, "variable");
    EC_CATCH(env, )
}

// ---- NAnnotations -------------------------------------------------------------------------
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NAnnotations_getCount(JNIEnv* env, jobject o) {
    std::vector<std::string>* n = notesOf(env, o);
    return n ? (jint)n->size() : 0;
}
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NAnnotations_getText(JNIEnv* env, jobject o, jint i) {
    EC_TRY
    std::vector<std::string>* n = notesOf(env, o);
    return newJStr(env, n ? at(*n, i, "Annotation") : "");
    EC_CATCH(env, nullptr)
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NAnnotations_Add(JNIEnv* env, jobject o, jstring s) {
    if (std::vector<std::string>* n = notesOf(env, o)) n->push_back(jstr(env, s));
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NAnnotations_Remove(JNIEnv* env, jobject o, jint i) {
    EC_TRY
    if (std::vector<std::string>* n = notesOf(env, o)) {
        at(*n, i, "Annotation");
        n->erase(n->begin() + i);
    }
    EC_CATCH(env, )
}

// ---- NResult ------------------------------------------------------------------------------
#define RESULT_NUM(Name, field) \
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NResult_get##Name(JNIEnv* env, jobject o) { \
    std::lock_guard<std::recursive_mutex> l(g_lock); \
    Result* r = self<Result>(env, o); \
    return r ? r->field : 0; }
RESULT_NUM(ReturnCode, code)
RESULT_NUM(ErrorCount, errors)
RESULT_NUM(RejectCount, rejects)
RESULT_NUM(OutputRecordCount, output)
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NResult_getStatus(JNIEnv* env, jobject o) {
    std::lock_guard<std::recursive_mutex> l(g_lock);
    Result* r = self<Result>(env, o);
    return newJStr(env, r ? r->status : "");
}
}
