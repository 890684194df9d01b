// Archive stand-in (libdjutil.so): a plain replacement for the missing native archive library,
// written from the PrivoVia.djar callers over Debian's libzip (see ../../README.md).
// djar.h holds the handle table and the error helper its sources share.
#pragma once
#include <jni.h>
#include "../jstr.h"
#include <map>
#include <string>

// Java holds archives, manifests and attribute sets as int handles (small positive numbers).
struct DjObj { virtual ~DjObj() {} };
int djPut(DjObj* o);
DjObj* djGet(int h);
void djDrop(int h);
template <class T> T* djAs(int h) { return dynamic_cast<T*>(djGet(h)); }

// Thrown inside a native body; DJ_TRY/DJ_CATCH turn it into a Java DJarException whose code
// is one of the DJarFile constants.
struct DjError {
    int code;
    std::string msg;
    DjError(int c, std::string m) : code(c), msg(std::move(m)) {}
};
void throwDJ(JNIEnv* env, int code, const std::string& msg);
#define DJ_TRY try {
#define DJ_CATCH(env, ret) } catch (const DjError& e) { throwDJ(env, e.code, e.msg); return ret; }
