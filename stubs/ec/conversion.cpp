// Engine stand-in (libdjecjni.so), a plain replacement for the missing native engine: the
// conversion controls (NConversion), their global variables (NExpressionVariables), the
// reference counts of the conversion wrappers, and the ConvJob API of conversion.h.
#include "conversion.h"
#include "PrivoVia_ec_NConversion.h"
#include "PrivoVia_ec_NExpressionVariables.h"
#include <sqlite3.h>

Conv::~Conv() {
    if (tx) sqlite3_close(tx);
    dropObj(source);
    dropObj(target);
}

int newControl(bool regular) {
    Conv* c = new Conv();
    c->regular = regular;
    int h = putObj(c);
    resetControl(c);
    return h;
}

void resetControl(Conv* c) {
    dropObj(c->source);
    dropObj(c->target);
    c->p = ConvSettings();
    c->vars.clear();
    c->counts = ConvCounts();
    c->source = c->regular ? putObj(new Spoke()) : 0;
    Spoke* t = new Spoke();
    t->target = true;
    c->target = putObj(t);
}

Spoke* spokeOrThrow(Conv* c, bool target) {
    Spoke* s = c ? (target ? c->trg() : c->src()) : nullptr;
    if (!s) throw EcError(EC_GENERAL, "The conversion has been released");
    return s;
}

static Conv* conv(JNIEnv* env, jobject o) { return self<Conv>(env, o); }

// A control released by its Conversion stays while a wrapper still counts on it. Wrappers are
// finalized on another thread, hence the lock.
static jint countRef(int h, int delta, bool release = false) {
    static std::mutex lock;
    std::lock_guard<std::mutex> l(lock);
    Conv* c = getAs<Conv>(h);
    if (!c) return 0;
    jint n = c->refs += delta;
    if ((c->released |= release) && n <= 0) dropObj(h);
    return n;
}

static VarList* varsOf(int h) {
    HasVars* v = getAs<HasVars>(h);
    return v ? &v->vars : nullptr;
}

// ---- ConvJob ------------------------------------------------------------------------------
ConvJob::ConvJob() : control(newControl(true)), reject(newControl(false)) {}
ConvJob::~ConvJob() { dropObj(control); dropObj(reject); }
void ConvJob::load(const std::string& specFile) {
    loadConversion(conv(), getAs<Conv>(reject), specFile, true);
}
void ConvJob::setSession(int side, const std::string& database) {
    Spoke* s = spokeOrThrow(conv(), side == SIDE_TARGET);
    setSpokeType(s, SPOKES[1]);
    s->s.conn["Database"] = database;
}
void ConvJob::setFilter(int side, const FilterSpec& f) { spokeOrThrow(conv(), side == SIDE_TARGET)->s.filter = f; }
void ConvJob::setSample(int side, const SampleSpec& s) { spokeOrThrow(conv(), side == SIDE_TARGET)->s.sample = s; }
void ConvJob::run(ConvEvents& ev) { runConversion(conv(), getAs<Conv>(reject), ev); }
void ConvJob::abort() { conv()->aborting = true; }
ConvCounts ConvJob::counts() const { return conv()->counts; }

// ---- NConversion --------------------------------------------------------------------------
#define STR_PROP(Name, field) \
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NConversion_get##Name(JNIEnv* env, jobject o) { \
    Conv* c = conv(env, o); return newJStr(env, c ? c->p.field : ""); } \
JNIEXPORT void JNICALL Java_PrivoVia_ec_NConversion_set##Name(JNIEnv* env, jobject o, jstring s) { \
    if (Conv* c = conv(env, o)) c->p.field = jstr(env, s); }
#define INT_PROP(Name, field) \
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NConversion_get##Name(JNIEnv* env, jobject o) { \
    Conv* c = conv(env, o); return c ? c->p.field : 0; } \
JNIEXPORT void JNICALL Java_PrivoVia_ec_NConversion_set##Name(JNIEnv* env, jobject o, jint v) { \
    if (Conv* c = conv(env, o)) c->p.field = v; }
#define COUNT(Name, field) \
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NConversion_get##Name##Count(JNIEnv* env, jobject o) { \
    Conv* c = conv(env, o); return c ? c->counts.field : 0; }

extern "C" {
STR_PROP(Name, name)
STR_PROP(Version, version)
STR_PROP(Author, author)
STR_PROP(Description, description)
STR_PROP(DateModified, dateModified)
INT_PROP(ProgressMonitorFrequency, progressFrequency)
INT_PROP(TruncationHandling, truncation)
INT_PROP(OverflowHandling, overflow)
INT_PROP(NullHandling, nullHandling)
INT_PROP(AutomaticMappingMethod, autoMapping)
COUNT(Read, read)
COUNT(Write, write)
COUNT(Discard, discard)
COUNT(Error, error)
COUNT(Reject, reject)

JNIEXPORT jint JNICALL Java_PrivoVia_ec_NConversion_newCR(JNIEnv*, jobject, jboolean regular) {
    return newControl(regular);
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NConversion_deleteCR(JNIEnv*, jobject, jint h, jboolean) {
    countRef(h, 0, true);
}
// The variables and their values live on the regular control itself (a HasVars).
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NConversion_getVariableInterface(JNIEnv*, jobject, jint h) {
    return h;
}
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NConversion_getExpressionContext(JNIEnv*, jobject, jint h) {
    return h;
}

JNIEXPORT void JNICALL Java_PrivoVia_ec_NConversion_Reset(JNIEnv* env, jobject o) {
    if (Conv* c = conv(env, o)) resetControl(c);
    if (Conv* r = getAs<Conv>(intField(env, o, "pDJRejectControl"))) resetControl(r);
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NConversion_Abort(JNIEnv* env, jobject o) {
    if (Conv* c = conv(env, o)) c->aborting = true;
}

JNIEXPORT void JNICALL Java_PrivoVia_ec_NConversion_AddModule(JNIEnv* env, jobject o, jstring m) {
    if (Conv* c = conv(env, o)) c->p.modules.push_back(jstr(env, m));
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NConversion_RemoveModule(JNIEnv* env, jobject o, jint i) {
    EC_TRY
    if (Conv* c = conv(env, o)) {
        at(c->p.modules, i, "Module");
        c->p.modules.erase(c->p.modules.begin() + i);
    }
    EC_CATCH(env, )
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NConversion_ClearModules(JNIEnv* env, jobject o) {
    if (Conv* c = conv(env, o)) c->p.modules.clear();
}
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NConversion_getModuleCount(JNIEnv* env, jobject o) {
    Conv* c = conv(env, o);
    return c ? (jint)c->p.modules.size() : 0;
}
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NConversion_getModules(JNIEnv* env, jobject o, jint i) {
    EC_TRY
    Conv* c = conv(env, o);
    return newJStr(env, c ? at(c->p.modules, i, "Module") : "");
    EC_CATCH(env, nullptr)
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NConversion_setModules(JNIEnv* env, jobject o, jint i, jstring m) {
    EC_TRY
    if (Conv* c = conv(env, o)) at(c->p.modules, i, "Module") = jstr(env, m);
    EC_CATCH(env, )
}

// ---- NExpressionVariables (the handle is the regular control) -----------------------------
#define VAR_FIELD(Name, field) \
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NExpressionVariables_get##Name##Native(JNIEnv* env, jobject, jint h, jint i) { \
    EC_TRY VarList* v = varsOf(h); return newJStr(env, v ? at(*v, i, "Variable").field : ""); EC_CATCH(env, nullptr) } \
JNIEXPORT void JNICALL Java_PrivoVia_ec_NExpressionVariables_set##Name##Native(JNIEnv* env, jobject, jint h, jint i, jstring s) { \
    EC_TRY if (VarList* v = varsOf(h)) at(*v, i, "Variable").field = jstr(env, s); EC_CATCH(env, ) }

VAR_FIELD(Name, name)
VAR_FIELD(Type, type)
VAR_FIELD(Description, description)

JNIEXPORT jint JNICALL Java_PrivoVia_ec_NExpressionVariables_getCountNative(JNIEnv*, jobject, jint h) {
    VarList* v = varsOf(h);
    return v ? (jint)v->size() : 0;
}
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NExpressionVariables_getValueNative(JNIEnv* env, jobject, jint h, jint, jint i) {
    EC_TRY
    VarList* v = varsOf(h);
    return newJStr(env, v ? at(*v, i, "Variable").value : "");
    EC_CATCH(env, nullptr)
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NExpressionVariables_setValueNative(JNIEnv* env, jobject, jint h, jint, jint i, jstring s) {
    EC_TRY
    if (VarList* v = varsOf(h)) at(*v, i, "Variable").value = jstr(env, s);
    EC_CATCH(env, )
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NExpressionVariables_AddNative(JNIEnv* env, jobject, jint h, jint,
        jstring name, jstring type, jstring desc, jstring value) {
    VarList* v = varsOf(h);
    if (!v) return;
    std::string n = jstr(env, name);
    for (const Variable& x : *v)
        if (x.name == n) return throwEC(env, EC_BAD_VALUE, "Variable already exists: " + n);
    v->push_back({n, jstr(env, type), jstr(env, desc), jstr(env, value)});
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NExpressionVariables_RemoveNative(JNIEnv* env, jobject, jint h, jstring name) {
    VarList* v = varsOf(h);
    if (!v) return;
    std::string n = jstr(env, name);
    for (auto it = v->begin(); it != v->end(); ++it)
        if (it->name == n) { v->erase(it); return; }
    throwEC(env, EC_NOT_FOUND, "No such variable: " + n);
}

// ---- reference counts of the wrappers over a control ----------------------------------------
#define REFS(Cls) \
JNIEXPORT jint JNICALL Java_PrivoVia_ec_##Cls##_IncRefCount(JNIEnv*, jobject, jint h) { \
    return countRef(h, 1); } \
JNIEXPORT jint JNICALL Java_PrivoVia_ec_##Cls##_DecRefCount(JNIEnv*, jobject, jint h) { \
    return countRef(h, -1); }
REFS(NSources)
REFS(NSource)
REFS(NTargets)
REFS(NTarget)
REFS(NConnectionInfo)
REFS(NConnectionRequirements)
REFS(NOptions)
REFS(NOption)
REFS(NOptionAllowableValues)
REFS(NSampleInfo)
REFS(NFilterExpressions)
REFS(NMapExpressions)
}
