// Engine stand-in (libdjecjni.so): a plain replacement for the missing native engine's macro
// store (NMacros, NMacro) and expandMacros. Environment variables are macros of type -1, user
// macros type 1000; a persistent macro lives in the macro file last loaded (README, "Macro file
// format": a "# description" line, then NAME=value).
#include "core.h"
#include "PrivoVia_ec_NMacro.h"
#include "PrivoVia_ec_NMacros.h"
#include <cstring>
#include <fstream>

extern char** environ;

namespace {
enum { ENV_MACRO = -1, USER_MACRO = 1000 };
struct Macro {
    std::string value, description;
    int type = USER_MACRO;
    std::string file;   // the macro file it is written to; "" for environment and in-memory macros
};
std::mutex g_mlock;
std::string g_file;     // the macro file last loaded

// The macros by bare NAME; the environment is read at first use. Callers hold g_mlock.
std::map<std::string, Macro>& macros() {
    static std::map<std::string, Macro> m;
    static bool env = false;
    if (!env) {
        env = true;
        for (char** e = environ; *e; e++) {
            char* eq = strchr(*e, '=');
            if (eq) m[std::string(*e, eq)] = {eq + 1, "", ENV_MACRO, ""};
        }
    }
    return m;
}

std::string bare(const std::string& n) {
    return n.size() > 3 && n.compare(0, 2, "$(") == 0 && n.back() == ')' ? n.substr(2, n.size() - 3) : n;
}

Macro* lookup(JNIEnv* env, jstring name) {
    auto& m = macros();
    auto it = m.find(bare(jstr(env, name)));
    return it == m.end() ? nullptr : &it->second;
}

// A file line "NAME=value" gives its bare name and value; other lines give false.
bool entry(const std::string& line, std::string& name, std::string& value) {
    size_t eq = line.find('=');
    if (line.empty() || line[0] == '#' || eq == std::string::npos) return false;
    name = bare(line.substr(0, eq));
    value = line.substr(eq + 1);
    return true;
}

std::vector<std::string> readLines(const std::string& path) {
    std::vector<std::string> lines;
    std::ifstream in(path);
    for (std::string l; std::getline(in, l);) {
        if (!l.empty() && l.back() == '\r') l.pop_back();
        lines.push_back(l);
    }
    return lines;
}

// Rewrites name's entry (and the description line before it) in its macro file; m == nullptr
// removes it. Other lines of the file stay as they are.
void save(const std::string& name, const std::string& file, const Macro* m) {
    if (file.empty()) return;
    std::vector<std::string> out;
    bool found = false;
    auto put = [&] {
        if (m && !found) {
            if (!m->description.empty()) out.push_back("# " + m->description);
            out.push_back(name + "=" + m->value);
        }
        found = true;
    };
    std::string n, v;
    for (const std::string& l : readLines(file)) {
        if (!entry(l, n, v) || n != name) {
            out.push_back(l);
            continue;
        }
        if (!out.empty() && !out.back().empty() && out.back()[0] == '#') out.pop_back();
        put();
    }
    if (!found) put();
    std::ofstream f(file, std::ios::trunc);
    for (const std::string& l : out) f << l << "\n";
}

jboolean create(JNIEnv* env, jstring name, const std::string& file) {
    std::lock_guard<std::mutex> l(g_mlock);
    std::string given = jstr(env, name), n = bare(given);
    if (n == given || !macros().emplace(n, Macro{"", "", USER_MACRO, file}).second) return false;
    save(n, file, &macros()[n]);
    return true;
}

// Sets the value or the description of a macro, and rewrites its file line.
jboolean change(JNIEnv* env, jstring name, jstring value, std::string Macro::*field) {
    std::lock_guard<std::mutex> l(g_mlock);
    Macro* m = lookup(env, name);
    if (!m) return false;
    m->*field = jstr(env, value);
    save(bare(jstr(env, name)), m->file, m);
    return true;
}

std::string get(JNIEnv* env, jstring name, std::string Macro::*field) {
    std::lock_guard<std::mutex> l(g_mlock);
    Macro* m = lookup(env, name);
    return m ? m->*field : "";
}
}   // namespace

std::string expandMacros(const std::string& s) {
    std::lock_guard<std::mutex> l(g_mlock);
    std::string out;
    size_t p = 0, b, e;
    while ((b = s.find("$(", p)) != std::string::npos && (e = s.find(')', b)) != std::string::npos) {
        auto it = macros().find(s.substr(b + 2, e - b - 2));
        out += s.substr(p, b - p) + (it == macros().end() ? s.substr(b, e + 1 - b) : it->second.value);
        p = e + 1;
    }
    return out + s.substr(p);
}

extern "C" {
JNIEXPORT jobjectArray JNICALL Java_PrivoVia_ec_NMacros_getMacroArray(JNIEnv* env, jclass) {
    std::lock_guard<std::mutex> l(g_mlock);
    std::vector<std::string> names;
    for (auto& m : macros()) names.push_back("$(" + m.first + ")");
    return newJStrArray(env, names);
}
JNIEXPORT jboolean JNICALL Java_PrivoVia_ec_NMacros_createMacro(JNIEnv* env, jclass, jstring name) {
    return create(env, name, g_file);
}
JNIEXPORT jboolean JNICALL Java_PrivoVia_ec_NMacros_createInMemoryMacro(JNIEnv* env, jclass, jstring name) {
    return create(env, name, "");
}
JNIEXPORT jboolean JNICALL Java_PrivoVia_ec_NMacros_deleteMacro(JNIEnv* env, jclass, jstring name) {
    std::lock_guard<std::mutex> l(g_mlock);
    Macro* m = lookup(env, name);
    if (!m) return false;
    std::string n = bare(jstr(env, name));
    save(n, m->file, nullptr);
    macros().erase(n);
    return true;
}
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NMacros_expandMacros(JNIEnv* env, jclass, jstring s) {
    return newJStr(env, expandMacros(jstr(env, s)));
}
JNIEXPORT jboolean JNICALL Java_PrivoVia_ec_NMacros_loadMacroFile(JNIEnv* env, jclass, jstring path,
                                                                   jboolean overrideEnvironment) {
    std::lock_guard<std::mutex> l(g_mlock);
    std::string file = jstr(env, path);
    if (!std::ifstream(file)) return false;
    std::string desc, n, v;
    for (const std::string& line : readLines(file)) {
        if (!line.empty() && line[0] == '#') {
            desc = line.substr(line.compare(0, 2, "# ") == 0 ? 2 : 1);
        } else if (entry(line, n, v)) {
            auto it = macros().find(n);
            if (overrideEnvironment || it == macros().end() || it->second.type != ENV_MACRO)
                macros()[n] = {v, desc, USER_MACRO, file};
            desc.clear();
        } else {
            desc.clear();
        }
    }
    g_file = file;
    return true;
}

JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NMacro_getValue(JNIEnv* env, jobject, jstring name) {
    return newJStr(env, get(env, name, &Macro::value));
}
JNIEXPORT jboolean JNICALL Java_PrivoVia_ec_NMacro_setValue(JNIEnv* env, jobject, jstring name, jstring value) {
    return change(env, name, value, &Macro::value);
}
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NMacro_getDescription(JNIEnv* env, jobject, jstring name) {
    return newJStr(env, get(env, name, &Macro::description));
}
JNIEXPORT jboolean JNICALL Java_PrivoVia_ec_NMacro_setDescription(JNIEnv* env, jobject, jstring name,
                                                                  jstring value) {
    return change(env, name, value, &Macro::description);
}
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NMacro_getType(JNIEnv* env, jobject, jstring name) {
    std::lock_guard<std::mutex> l(g_mlock);
    Macro* m = lookup(env, name);
    return m ? m->type : 0;
}
}
