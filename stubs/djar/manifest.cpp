// Archive stand-in (libdjutil.so): a plain replacement for the missing native archive library.
// manifest.cpp keeps META-INF/MANIFEST.MF ("Name: value" lines, main attributes, then a blank
// line and "Name: <section>" before each named section) and signs, verifies and seals with it
// (the DJarManifest and DJarAttributes natives, and DJarFile's nSign/nSeal).
#include "archive.h"
#include "PrivoVia_djar_DJarAttributes.h"
#include "PrivoVia_djar_DJarEntry.h"
#include "PrivoVia_djar_DJarManifest.h"
#include <sstream>

#define DIGEST "CRC32-Digest"   // per entry section: "<crc32 in hex>/<length>"

Section* Manifest::find(const std::string& name) {
    for (auto& s : sections)
        if (s.name == name) return &s;
    return nullptr;
}

std::string Manifest::get(const std::string& section, const std::string& key) {
    if (Section* s = find(section))
        for (auto& a : s->attrs)
            if (a.first == key) return a.second;
    return "";
}

// Replaces the value in place or appends the attribute (and the section).
void Manifest::set(const std::string& section, const std::string& key, const std::string& value) {
    Section* s = find(section);
    if (!s) {
        sections.push_back({section, {}});
        s = &sections.back();
    }
    for (auto& a : s->attrs)
        if (a.first == key) {
            a.second = value;
            return;
        }
    s->attrs.push_back({key, value});
}

// Reads "Key: value" lines; a line starting with a space continues the value before it.
void Manifest::parse(const std::string& text) {
    sections.assign(1, Section());
    std::istringstream in(text);
    std::string line, *last = nullptr;
    int cur = 0;   // the section being read, -1 after a blank line
    while (std::getline(in, line)) {
        if (!line.empty() && line.back() == '\r') line.pop_back();
        if (line.empty()) {
            cur = -1;
            last = nullptr;
        } else if (line[0] == ' ' && last) {
            *last += line.substr(1);
        } else {
            size_t c = line.find(": ");
            if (c == std::string::npos) continue;
            std::string key = line.substr(0, c), value = line.substr(c + 2);
            if (cur < 0 && key == "Name") {
                sections.push_back({value, {}});
                cur = sections.size() - 1;
                last = &sections[cur].name;
            } else if (cur >= 0) {
                sections[cur].attrs.push_back({key, value});
                last = &sections[cur].attrs.back().second;
            }
        }
    }
}

std::string Manifest::text() const {
    std::string out;
    for (auto& s : sections) {
        if (!s.name.empty()) out += "Name: " + s.name + "\n";
        for (auto& a : s.attrs) out += a.first + ": " + a.second + "\n";
        out += "\n";
    }
    return out;
}

static std::string digest(const zip_stat_t& st) {
    char buf[40];
    snprintf(buf, sizeof buf, "%08x/%llu", st.crc, (unsigned long long)st.size);
    return buf;
}

// Entries that carry a digest: not folders, not META-INF.
static bool signable(const zip_stat_t& st) {
    std::string name = st.name;
    return name.back() != '/' && name.rfind("META-INF", 0) != 0;
}

// The named section of a manifest handle; nullptr for a stale handle or an unknown name.
static Section* section(JNIEnv* env, jint m, jstring jname) {
    Manifest* man = djAs<Manifest>(m);
    return man ? man->find(jstr(env, jname)) : nullptr;
}

static jstring attr(JNIEnv* env, jint m, jstring jsec, jint i, bool value) {
    Section* s = section(env, m, jsec);
    if (!s || i < 0 || i >= (jint)s->attrs.size()) return nullptr;
    return newJStr(env, value ? s->attrs[i].second : s->attrs[i].first);
}

extern "C" {

JNIEXPORT jint JNICALL Java_PrivoVia_djar_DJarManifest_nGetManifest(JNIEnv*, jobject, jint h) {
    Archive* a = djAs<Archive>(h);
    return a ? a->man : 0;
}

JNIEXPORT jobjectArray JNICALL Java_PrivoVia_djar_DJarManifest_nGetSections(JNIEnv* env, jobject, jint m) {
    Manifest* man = djAs<Manifest>(m);
    if (!man) return nullptr;
    jobjectArray r = env->NewObjectArray(man->sections.size() - 1, env->FindClass("java/lang/String"), nullptr);
    for (size_t i = 1; i < man->sections.size(); i++)
        env->SetObjectArrayElement(r, i - 1, newJStr(env, man->sections[i].name));
    return r;
}

JNIEXPORT void JNICALL Java_PrivoVia_djar_DJarManifest_nAddSection(JNIEnv* env, jobject, jint m, jstring jname) {
    Manifest* man = djAs<Manifest>(m);
    std::string name = jstr(env, jname);
    if (man && !name.empty() && !man->find(name)) man->sections.push_back({name, {}});
}

JNIEXPORT void JNICALL Java_PrivoVia_djar_DJarManifest_nRemoveSection(JNIEnv* env, jobject, jint m, jstring jname) {
    Manifest* man = djAs<Manifest>(m);
    Section* s = section(env, m, jname);
    if (s && s != &man->sections[0]) man->sections.erase(man->sections.begin() + (s - &man->sections[0]));
}

JNIEXPORT jint JNICALL Java_PrivoVia_djar_DJarAttributes_nGetSize(JNIEnv* env, jobject, jint m, jstring jsec) {
    Section* s = section(env, m, jsec);
    return s ? s->attrs.size() : 0;
}

JNIEXPORT jstring JNICALL Java_PrivoVia_djar_DJarAttributes_nGetName(JNIEnv* env, jobject, jint m, jstring jsec,
                                                                     jint i) {
    return attr(env, m, jsec, i, false);
}

JNIEXPORT jstring JNICALL Java_PrivoVia_djar_DJarAttributes_nGetValueByIndex(JNIEnv* env, jobject, jint m,
                                                                             jstring jsec, jint i) {
    return attr(env, m, jsec, i, true);
}

JNIEXPORT jstring JNICALL Java_PrivoVia_djar_DJarAttributes_nGetValue(JNIEnv* env, jobject, jint m, jstring jsec,
                                                                      jstring jkey) {
    Section* s = section(env, m, jsec);
    std::string key = jstr(env, jkey);
    for (size_t i = 0; s && i < s->attrs.size(); i++)
        if (s->attrs[i].first == key) return newJStr(env, s->attrs[i].second);
    return nullptr;
}

JNIEXPORT void JNICALL Java_PrivoVia_djar_DJarAttributes_nSetValue(JNIEnv* env, jobject, jint m, jstring jsec,
                                                                   jstring jkey, jstring jvalue) {
    Manifest* man = djAs<Manifest>(m);
    if (man) man->set(jstr(env, jsec), jstr(env, jkey), jstr(env, jvalue));
}

JNIEXPORT void JNICALL Java_PrivoVia_djar_DJarAttributes_nRemoveAttribute(JNIEnv* env, jobject, jint m,
                                                                          jstring jsec, jstring jkey) {
    Section* s = section(env, m, jsec);
    std::string key = jstr(env, jkey);
    for (size_t i = 0; s && i < s->attrs.size(); i++)
        if (s->attrs[i].first == key) s->attrs.erase(s->attrs.begin() + i--);
}

// Records the digest of every saved entry in its section, creating the manifest if needed.
JNIEXPORT void JNICALL Java_PrivoVia_djar_DJarFile_nSign(JNIEnv* env, jobject, jint h) {
    DJ_TRY
    Archive* a = needArchive(h);
    zip_stat_t st;
    for (size_t i = 0; i < a->live.size(); i++) {
        if (!a->stat(i, st) || !signable(st)) continue;
        if (!(st.valid & ZIP_STAT_CRC))
            throw DjError(DJ(SIGNATURE), std::string(st.name) + " has unsaved changes; save() before sign()");
        a->needManifest()->set(st.name, DIGEST, digest(st));
    }
    DJ_CATCH(env, )
}

JNIEXPORT void JNICALL Java_PrivoVia_djar_DJarFile_nSeal(JNIEnv* env, jobject, jint h) {
    DJ_TRY
    needArchive(h)->needManifest()->set("", "Sealed", "true");
    DJ_CATCH(env, )
}

// 0: the entry matches its digest; 1: unsigned (no digest); 2: changed since signing.
// The stand-in has no certificates, so check is not used.
JNIEXPORT jint JNICALL Java_PrivoVia_djar_DJarEntry_nVerifySignature(JNIEnv* env, jobject, jint h, jint i,
                                                                     jint check) {
    DJ_TRY
    Archive* a = needArchive(h);
    zip_stat_t st;
    if (!a->stat(i, st)) throw DjError(DJ(SIGNATURE), "no entry " + std::to_string(i));
    std::string d = a->manifest() ? a->manifest()->get(st.name, DIGEST) : "";
    if (d.empty()) return 1;
    return (st.valid & ZIP_STAT_CRC) && d == digest(st) ? 0 : 2;
    DJ_CATCH(env, 0)
}

}
