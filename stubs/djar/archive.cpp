// Archive stand-in (libdjutil.so): a plain replacement for the missing native archive library.
// archive.cpp opens, changes and saves an archive through libzip (the DJarFile natives).
#include "archive.h"
#include <cstdlib>
#include <cstring>
#include <fstream>
#include <memory>
#include <sstream>
#include <sys/stat.h>

// Maps a libzip error to a DJarFile code (dflt when none fits) and throws it.
void zipFail(int dflt, zip_error_t* err, const std::string& what) {
    int code = dflt;
    switch (zip_error_code_zip(err)) {
    case ZIP_ER_NOENT: code = DJ(NOFILE); break;
    case ZIP_ER_NOZIP: case ZIP_ER_INCONS: code = DJ(NOTZIP); break;
    case ZIP_ER_NOPASSWD: case ZIP_ER_WRONGPASSWD: code = DJ(PASSWORD); break;
    case ZIP_ER_CRC: code = DJ(CRC); break;
    case ZIP_ER_COMPNOTSUPP: code = DJ(COMPRESS); break;
    case ZIP_ER_ENCRNOTSUPP: code = DJ(CRYPT); break;
    case ZIP_ER_CHANGED: throw DjError(dflt, what + ": it has unsaved changes; save() first");
    }
    throw DjError(code, what + ": " + zip_error_strerror(err));
}

Archive* needArchive(int h) {
    Archive* a = djAs<Archive>(h);
    if (!a) throw DjError(DJ(GENERIC), "the archive is closed");
    return a;
}

Archive::~Archive() {
    if (za) zip_discard(za);
    djDrop(man);
}

void Archive::open(int flags) {
    int ze = 0;
    za = zip_open(path.c_str(), flags, &ze);
    if (!za) {
        zip_error_t err;
        zip_error_init_with_code(&err, ze);
        zipFail(DJ(CANTOPEN), &err, path);
    }
    index();
}

void Archive::index() {
    live.clear();
    reads.clear();
    zip_stat_t st;
    zip_int64_t n = zip_get_num_entries(za, 0);
    for (zip_int64_t i = 0; i < n; i++)
        if (zip_stat_index(za, i, 0, &st) == 0) live.push_back(i);
}

bool Archive::stat(int pos, zip_stat_t& st) {
    return has(pos) && zip_stat_index(za, live[pos], 0, &st) == 0;
}

// The whole entry; an encrypted one needs its password ("" reads as none).
std::string Archive::read(int pos, const std::string& password) {
    std::string what = "entry " + std::to_string(pos);
    zip_file_t* f = has(pos) ? zip_fopen_index_encrypted(za, live[pos], 0,
                                   password.empty() ? nullptr : password.c_str()) : nullptr;
    if (!f) zipFail(DJ(READERR), zip_get_error(za), what);
    std::string data;
    char buf[8192];
    zip_int64_t n;
    while ((n = zip_fread(f, buf, sizeof buf)) > 0) data.append(buf, n);
    if (n < 0) {
        zip_error_t err;
        zip_error_init_with_code(&err, zip_error_code_zip(zip_file_get_error(f)));
        zip_fclose(f);
        zip_stat_t st;   // PKWARE's one check byte passes about 1 wrong password in 256
        if (!password.empty() && stat(pos, st) && st.encryption_method != ZIP_EM_NONE)
            throw DjError(DJ(PASSWORD), what + ": wrong password");
        zipFail(DJ(READERR), &err, what);
    }
    zip_fclose(f);
    return data;
}

// Writes the manifest when it changed, lets libzip write the archive, and opens it again.
void Archive::save() {
    Manifest* m = manifest();
    std::string text = m ? m->text() : "";
    if (m && text != m->saved) {
        void* buf = malloc(text.size());
        memcpy(buf, text.data(), text.size());
        zip_source_t* src = zip_source_buffer(za, buf, text.size(), 1);
        if (!src || zip_file_add(za, MANIFEST_NAME, src, ZIP_FL_OVERWRITE | ZIP_FL_ENC_UTF_8) < 0) {
            zip_source_free(src);
            zipFail(DJ(SAVE), zip_get_error(za), MANIFEST_NAME);
        }
    }
    if (zip_close(za) < 0) zipFail(DJ(SAVE), zip_get_error(za), path);
    za = nullptr;
    if (m) m->saved = text;
    open(ZIP_CREATE);   // libzip removes an archive left empty
}

Manifest* Archive::needManifest() {
    if (!manifest()) man = djPut(new Manifest());
    return manifest();
}

static std::string readFile(const std::string& file) {
    std::ifstream in(file, std::ios::binary);
    std::ostringstream s;
    s << in.rdbuf();
    return s.str();
}

extern "C" {

JNIEXPORT jint JNICALL Java_PrivoVia_djar_DJarFile_findZipFile(JNIEnv* env, jobject, jstring jname,
                                                               jboolean create) {
    DJ_TRY
    struct stat sb;
    std::unique_ptr<Archive> a(new Archive());
    a->path = jstr(env, jname);
    bool exists = ::stat(a->path.c_str(), &sb) == 0;
    if (!exists && !create) throw DjError(DJ(NOFILE), a->path + ": no such file");
    a->open(create ? ZIP_CREATE : 0);
    zip_int64_t i = zip_name_locate(a->za, MANIFEST_NAME, 0);
    if (i >= 0) {   // just opened: positions are libzip indices
        a->needManifest()->parse(a->read(i, ""));
        a->manifest()->saved = a->manifest()->text();
    } else if (!exists) {
        a->needManifest()->set("", "Manifest-Version", "1.0");
    }
    return djPut(a.release());
    DJ_CATCH(env, 0)
}

JNIEXPORT void JNICALL Java_PrivoVia_djar_DJarFile_nRelease(JNIEnv*, jobject, jint h) {
    djDrop(h);
}

JNIEXPORT jint JNICALL Java_PrivoVia_djar_DJarFile_nSize(JNIEnv*, jobject, jint h) {
    Archive* a = djAs<Archive>(h);
    return a ? a->live.size() : 0;
}

JNIEXPORT jint JNICALL Java_PrivoVia_djar_DJarFile_nGetIsSealed(JNIEnv*, jobject, jint h) {
    Archive* a = djAs<Archive>(h);
    return a && a->sealed();
}

JNIEXPORT jboolean JNICALL Java_PrivoVia_djar_DJarFile_nHasManifest(JNIEnv*, jobject, jint h) {
    Archive* a = djAs<Archive>(h);
    return a && a->manifest();
}

// save() may add the manifest entry, so the DJarFile's entry array is grown as addEntry would.
JNIEXPORT void JNICALL Java_PrivoVia_djar_DJarFile_nSave(JNIEnv* env, jobject self, jint h) {
    DJ_TRY
    needArchive(h)->save();
    env->CallVoidMethod(self, env->GetMethodID(env->GetObjectClass(self), "buildEntries", "()V"));
    DJ_CATCH(env, )
}

// Adds a file, or a folder entry ("name/") for a folder, and returns its position.
JNIEXPORT jint JNICALL Java_PrivoVia_djar_DJarFile_nAddEntry(JNIEnv* env, jobject, jint h, jstring jname,
                                                             jstring jfile, jint method, jstring jpw) {
    DJ_TRY
    Archive* a = needArchive(h);
    std::string name = jstr(env, jname), file = jstr(env, jfile), pw = jstr(env, jpw);
    if (a->sealed()) throw DjError(DJ(SEALED), "the archive is sealed");
    if (!zip_compression_method_supported(method, 1))
        throw DjError(DJ(COMPRESS), "compression method " + std::to_string(method) + " is not supported");
    struct stat sb;
    bool dir = ::stat(file.c_str(), &sb) == 0 && S_ISDIR(sb.st_mode);
    zip_int64_t i;
    if (dir) {
        i = zip_name_locate(a->za, (name + "/").c_str(), 0);
        if (i < 0) i = zip_dir_add(a->za, name.c_str(), ZIP_FL_ENC_UTF_8);
    } else {
        zip_source_t* src = zip_source_file(a->za, file.c_str(), 0, 0);
        i = src ? zip_file_add(a->za, name.c_str(), src, ZIP_FL_OVERWRITE | ZIP_FL_ENC_UTF_8) : -1;
        if (src && i < 0) zip_source_free(src);
        if (i >= 0 && (zip_set_file_compression(a->za, i, method, 0) < 0 ||
                       (!pw.empty() && zip_file_set_encryption(a->za, i, ZIP_EM_TRAD_PKWARE, pw.c_str()) < 0)))
            zipFail(DJ(NEWENTRY), zip_get_error(a->za), name);
    }
    if (i < 0) zipFail(DJ(NEWENTRY), zip_get_error(a->za), name);
    if (name == MANIFEST_NAME) a->needManifest()->parse(readFile(file));
    a->index();
    for (size_t p = 0; p < a->live.size(); p++)
        if (a->live[p] == (zip_uint64_t)i) return p;
    return 0;
    DJ_CATCH(env, 0)
}

JNIEXPORT void JNICALL Java_PrivoVia_djar_DJarFile_nRemoveEntry(JNIEnv* env, jobject, jint h, jstring jname) {
    DJ_TRY
    Archive* a = needArchive(h);
    std::string name = jstr(env, jname);
    if (a->sealed()) throw DjError(DJ(SEALED), "the archive is sealed");
    zip_int64_t i = zip_name_locate(a->za, name.c_str(), 0);
    if (i < 0 || zip_delete(a->za, i) < 0) zipFail(DJ(GENERIC), zip_get_error(a->za), name);
    if (name == MANIFEST_NAME) {
        djDrop(a->man);
        a->man = 0;
    }
    a->index();
    DJ_CATCH(env, )
}

}
