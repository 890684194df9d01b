// Archive stand-in (libdjutil.so): a plain replacement for the missing native archive library.
// entry.cpp describes, reads and extracts one entry by its position (the DJarEntry natives).
#include "archive.h"
#include "PrivoVia_djar_DJarEntry.h"
#include <cstring>
#include <ctime>
#include <filesystem>
#include <fstream>

// The entry at a position of an open archive; false for a closed archive or a spare slot.
static bool entryStat(jint h, jint pos, zip_stat_t& st) {
    Archive* a = djAs<Archive>(h);
    return a && a->stat(pos, st);
}

static bool isDir(const zip_stat_t& st) {
    size_t n = strlen(st.name);
    return n && st.name[n - 1] == '/';
}

extern "C" {

JNIEXPORT jstring JNICALL Java_PrivoVia_djar_DJarEntry_nGetName(JNIEnv* env, jobject, jint h, jint i) {
    zip_stat_t st;
    return entryStat(h, i, st) ? newJStr(env, st.name) : nullptr;
}

// Local time, "yyyy-MM-dd HH:mm:ss".
JNIEXPORT jstring JNICALL Java_PrivoVia_djar_DJarEntry_nGetDate(JNIEnv* env, jobject, jint h, jint i) {
    zip_stat_t st;
    if (!entryStat(h, i, st) || !(st.valid & ZIP_STAT_MTIME)) return nullptr;
    char buf[32];
    struct tm tm;
    strftime(buf, sizeof buf, "%Y-%m-%d %H:%M:%S", localtime_r(&st.mtime, &tm));
    return newJStr(env, buf);
}

// The name of the DJarFile compression constant, e.g. "DEFLATED".
JNIEXPORT jstring JNICALL Java_PrivoVia_djar_DJarEntry_nGetMethod(JNIEnv* env, jobject, jint h, jint i) {
    static const char* names[] = {"STORED", "SHRUNK", "REDUCED1", "REDUCED2", "REDUCED3", "REDUCED4",
                                  "IMPLODED", "TOKENIZED", "DEFLATED", "ENHDEFLATED", "DCLIMPLODED"};
    zip_stat_t st;
    if (!entryStat(h, i, st) || !(st.valid & ZIP_STAT_COMP_METHOD)) return nullptr;
    return newJStr(env, st.comp_method <= 10 ? names[st.comp_method] : std::to_string(st.comp_method));
}

JNIEXPORT jint JNICALL Java_PrivoVia_djar_DJarEntry_nGetSize(JNIEnv*, jobject, jint h, jint i) {
    zip_stat_t st;
    return entryStat(h, i, st) && (st.valid & ZIP_STAT_COMP_SIZE) ? st.comp_size : 0;
}

JNIEXPORT jint JNICALL Java_PrivoVia_djar_DJarEntry_nGetLength(JNIEnv*, jobject, jint h, jint i) {
    zip_stat_t st;
    return entryStat(h, i, st) && (st.valid & ZIP_STAT_SIZE) ? st.size : 0;
}

JNIEXPORT jint JNICALL Java_PrivoVia_djar_DJarEntry_nGetIsDirectory(JNIEnv*, jobject, jint h, jint i) {
    zip_stat_t st;
    return entryStat(h, i, st) && isDir(st);
}

// Reads the whole entry into the archive; nGetByte then hands it out a byte at a time.
JNIEXPORT void JNICALL Java_PrivoVia_djar_DJarEntry_nSetupRead(JNIEnv* env, jobject, jint h, jint i,
                                                               jstring jpw) {
    DJ_TRY
    Archive* a = needArchive(h);
    a->reads[i] = a->read(i, jstr(env, jpw));
    DJ_CATCH(env, )
}

JNIEXPORT jint JNICALL Java_PrivoVia_djar_DJarEntry_nGetByte(JNIEnv*, jobject, jint h, jint i, jint off) {
    Archive* a = djAs<Archive>(h);
    if (!a || !a->reads.count(i)) return -1;
    const std::string& d = a->reads[i];
    return off >= 0 && off < (jint)d.size() ? (unsigned char)d[off] : -1;
}

// Writes the entry under root (or the working folder), making the folders it needs.
JNIEXPORT void JNICALL Java_PrivoVia_djar_DJarEntry_nExtract(JNIEnv* env, jobject, jint h, jint i,
                                                             jstring jroot, jstring jpw) {
    DJ_TRY
    Archive* a = needArchive(h);
    zip_stat_t st;
    if (!a->stat(i, st)) throw DjError(DJ(EXTRACT), "no entry " + std::to_string(i));
    std::filesystem::path out = std::filesystem::path(jstr(env, jroot)) / st.name;
    std::filesystem::path dir = isDir(st) ? out : out.parent_path();
    std::error_code ec;
    if (!dir.empty()) std::filesystem::create_directories(dir, ec);
    if (isDir(st) && !ec) return;
    std::string data = a->read(i, jstr(env, jpw));
    std::ofstream f(out, std::ios::binary);
    if (ec || !f.write(data.data(), data.size()))
        throw DjError(DJ(EXTRACT), "cannot write " + out.string());
    DJ_CATCH(env, )
}

}
