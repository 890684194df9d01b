// Engine stand-in (libdjecjni.so), a plain replacement for the missing native engine: a
// conversion's Save, Load and LoadString in the stand-in's own XML (libxml2), e.g.
//   <conversion name=".." ... progressFrequency="10"> <module name=".."/>
//     <variable name type description value/> <source type="..">..</source> <target ..>
//     <reject ..> </conversion>
// where each spoke holds <connection File=".." ../>, <option name value/>, <sample ../>,
// <filters recordLimit><filter>..</filter></filters>, <map field>..</map> and <update ..>.
#include "conversion.h"
#include "PrivoVia_ec_NConversion.h"
#include "xml.h"
#include <unistd.h>

static int getInt(xmlNodePtr n, const char* k) {
    std::string v = attr(n, k);
    try { return v.empty() ? 0 : std::stoi(v); }
    catch (...) { throw EcError(EC_BAD_VALUE, std::string("Not a number in ") + k + ": " + v); }
}

// The plain settings, by attribute name (the same tables save and load).
static const std::pair<const char*, std::string ConvSettings::*> CONV_TEXTS[] = {
    {"name", &ConvSettings::name}, {"author", &ConvSettings::author},
    {"description", &ConvSettings::description}, {"version", &ConvSettings::version},
    {"dateModified", &ConvSettings::dateModified}};
static const std::pair<const char*, int ConvSettings::*> CONV_INTS[] = {
    {"truncation", &ConvSettings::truncation}, {"overflow", &ConvSettings::overflow},
    {"nullHandling", &ConvSettings::nullHandling}, {"autoMapping", &ConvSettings::autoMapping},
    {"progressFrequency", &ConvSettings::progressFrequency}};
static const std::pair<const char*, int SpokeSettings::*> UPDATE_INTS[] = {
    {"mode", &SpokeSettings::updateMode}, {"outputMode", &SpokeSettings::outputMode},
    {"layoutMismatch", &SpokeSettings::layoutMismatch}};
static const std::pair<const char*, bool SpokeSettings::*> UPDATE_FLAGS[] = {
    {"replaceFullRecord", &SpokeSettings::updReplaceFull}, {"nullFields", &SpokeSettings::updNull},
    {"addMismatchRecords", &SpokeSettings::updAddMismatch}};

#define EACH(c, parent) for (xmlNodePtr c = (parent)->children; c; c = c->next)

// ---- save ---------------------------------------------------------------------------------
static void saveSpoke(xmlNodePtr root, const char* name, const SpokeSettings& s) {
    xmlNodePtr n = add(root, name);
    setAttr(n, "type", s.type);
    xmlNodePtr c = add(n, "connection");
    for (auto& f : s.conn) setAttr(c, f.first.c_str(), f.second);
    for (auto& o : s.options) {
        xmlNodePtr x = add(n, "option");
        setAttr(x, "name", o.first);
        setAttr(x, "value", o.second);
    }
    xmlNodePtr sm = add(n, "sample");
    setAttr(sm, "type", s.sample.type);
    setAttr(sm, "start", s.sample.start);
    setAttr(sm, "count", s.sample.count);
    xmlNodePtr fs = add(n, "filters");
    setAttr(fs, "recordLimit", s.filter.recordLimit);
    for (auto& f : s.filter.exprs) add(fs, "filter", f);
    for (auto& m : s.maps) setAttr(add(n, "map", m.second), "field", m.first);
    xmlNodePtr u = add(n, "update");
    for (auto& f : UPDATE_INTS) setAttr(u, f.first, s.*f.second);
    for (auto& f : UPDATE_FLAGS) setAttr(u, f.first, s.*f.second);
    for (auto& f : s.updateFields) add(u, "field", f);
}

void saveConversion(Conv* reg, Conv* rej, const std::string& path) {
    xmlDocPtr doc = xmlNewDoc(BAD_CAST "1.0");
    xmlNodePtr r = xmlNewNode(nullptr, BAD_CAST "conversion");
    xmlDocSetRootElement(doc, r);
    const ConvSettings& p = reg->p;
    for (auto& f : CONV_TEXTS) setAttr(r, f.first, p.*f.second);
    for (auto& f : CONV_INTS) setAttr(r, f.first, p.*f.second);
    for (auto& m : p.modules) setAttr(add(r, "module"), "name", m);
    for (auto& v : reg->vars) {
        xmlNodePtr n = add(r, "variable");
        setAttr(n, "name", v.name);
        setAttr(n, "type", v.type);
        setAttr(n, "description", v.description);
        setAttr(n, "value", v.value);
    }
    saveSpoke(r, "source", reg->src()->s);
    saveSpoke(r, "target", reg->trg()->s);
    if (rej) saveSpoke(r, "reject", rej->trg()->s);
    int rc = xmlSaveFormatFileEnc(path.c_str(), doc, "UTF-8", 1);
    xmlFreeDoc(doc);
    if (rc < 0) throw EcError(EC_IO, "Cannot write " + path);
}

// ---- load ---------------------------------------------------------------------------------
static SpokeSettings loadSpoke(xmlNodePtr n) {
    SpokeSettings s;
    s.type = attr(n, "type");
    bool known = s.type.empty();
    for (auto& t : SPOKES) known = known || t == s.type;
    if (!known) throw EcError(EC_NOT_FOUND, "Unknown spoke type: " + s.type);
    EACH(c, n) {
        if (is(c, "connection")) {
            for (xmlAttrPtr a = c->properties; a; a = a->next)
                s.conn[(const char*)a->name] = attr(c, (const char*)a->name);
        } else if (is(c, "option")) s.options[attr(c, "name")] = attr(c, "value");
        else if (is(c, "sample")) s.sample = {getInt(c, "type"), getInt(c, "start"), getInt(c, "count")};
        else if (is(c, "filters")) {
            s.filter.recordLimit = getInt(c, "recordLimit");
            EACH(f, c) if (is(f, "filter")) s.filter.exprs.push_back(text(f));
        } else if (is(c, "map")) s.maps.push_back({attr(c, "field"), text(c)});
        else if (is(c, "update")) {
            for (auto& f : UPDATE_INTS) s.*f.second = getInt(c, f.first);
            for (auto& f : UPDATE_FLAGS) s.*f.second = getInt(c, f.first);
            EACH(f, c) if (is(f, "field")) s.updateFields.push_back(text(f));
        }
    }
    return s;
}

static void load(Conv* reg, Conv* rej, xmlDocPtr doc) {
    xmlNodePtr r = xmlDocGetRootElement(doc);
    if (!r || !is(r, "conversion")) throw EcError(EC_BAD_VALUE, "Not a conversion");
    ConvSettings p;
    for (auto& f : CONV_TEXTS) p.*f.second = attr(r, f.first);
    for (auto& f : CONV_INTS) p.*f.second = getInt(r, f.first);
    VarList vars;
    SpokeSettings src, trg, rjt;
    EACH(c, r) {
        if (is(c, "module")) p.modules.push_back(attr(c, "name"));
        else if (is(c, "variable"))
            vars.push_back({attr(c, "name"), attr(c, "type"), attr(c, "description"), attr(c, "value")});
        else if (is(c, "source")) src = loadSpoke(c);
        else if (is(c, "target")) trg = loadSpoke(c);
        else if (is(c, "reject")) rjt = loadSpoke(c);
    }
    reg->p = p;
    reg->vars = vars;
    reg->counts = ConvCounts();
    reg->src()->s = src;
    reg->trg()->s = trg;
    if (rej) rej->trg()->s = rjt;
}

void loadConversion(Conv* reg, Conv* rej, const std::string& text, bool isFile) {
    if (!reg) throw EcError(EC_GENERAL, "The conversion has been released");
    xmlDocPtr doc = isFile ? xmlReadFile(text.c_str(), nullptr, XML_PARSE_NONET | XML_PARSE_NOERROR | XML_PARSE_NOWARNING)
                           : xmlReadMemory(text.data(), (int)text.size(), "conversion.xml", nullptr,
                                           XML_PARSE_NONET | XML_PARSE_NOERROR | XML_PARSE_NOWARNING);
    if (!doc && isFile && access(text.c_str(), R_OK) != 0)
        throw EcError(EC_NOT_FOUND, "Cannot read conversion file " + text);
    if (!doc) throw EcError(EC_BAD_VALUE, "Not a conversion (malformed XML)");
    try {
        load(reg, rej, doc);
    } catch (...) {
        xmlFreeDoc(doc);
        throw;
    }
    xmlFreeDoc(doc);
}

// ---- natives ------------------------------------------------------------------------------
static Conv* reject(JNIEnv* env, jobject o) { return getAs<Conv>(intField(env, o, "pDJRejectControl")); }

static void fire(JNIEnv* env, jobject o, const char* method, const char* sig, jvalue arg) {
    jmethodID m = env->GetMethodID(env->GetObjectClass(o), method, sig);
    env->CallVoidMethodA(o, m, &arg);
}

static void loadNative(JNIEnv* env, jobject o, jstring s, bool isFile) {
    std::string text = jstr(env, s);
    jvalue v;
    v.l = newJStr(env, isFile ? "Loading " + text : "Loading from a string");
    fire(env, o, "fireConversionLoadingEvent", "(Ljava/lang/String;)V", v);
    if (env->ExceptionCheck()) return;
    try {
        loadConversion(self<Conv>(env, o), reject(env, o), text, isFile);
        v.z = JNI_TRUE;
        fire(env, o, "fireConversionLoadedEvent", "(Z)V", v);
    } catch (const EcError& e) {
        v.z = JNI_FALSE;
        fire(env, o, "fireConversionLoadedEvent", "(Z)V", v);
        if (!env->ExceptionCheck()) throwEC(env, e.code, e.msg);
    }
}

extern "C" {
JNIEXPORT void JNICALL Java_PrivoVia_ec_NConversion_Load(JNIEnv* env, jobject o, jstring path) {
    loadNative(env, o, path, true);
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NConversion_LoadString(JNIEnv* env, jobject o, jstring text) {
    loadNative(env, o, text, false);
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NConversion_Save(JNIEnv* env, jobject o, jstring path) {
    EC_TRY
    Conv* c = self<Conv>(env, o);
    if (c) saveConversion(c, reject(env, o), jstr(env, path));
    EC_CATCH(env, )
}
}
