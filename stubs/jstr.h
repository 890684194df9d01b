// Java strings as standard UTF-8, for both stand-ins: the Makefile builds jstr.cpp into
// libdjecjni.so and libdjutil.so. JNI's own "UTF" functions use modified UTF-8, which splits a
// character outside the BMP into two 3-byte halves.
#pragma once
#include <jni.h>
#include <string>

std::string jstr(JNIEnv* env, jstring s);           // null reads as ""
jstring newJStr(JNIEnv* env, const std::string& s);
