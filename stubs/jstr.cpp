// Java strings as standard UTF-8 for both stand-ins; see jstr.h.
#include "jstr.h"
#include <cstdint>

std::string jstr(JNIEnv* env, jstring s) {
    if (!s) return "";
    std::u16string u(env->GetStringLength(s), 0);
    env->GetStringRegion(s, 0, u.size(), (jchar*)u.data());
    std::string r;
    for (size_t i = 0; i < u.size(); i++) {
        uint32_t c = u[i];
        if (c >= 0xD800 && c < 0xDC00 && i + 1 < u.size() && u[i + 1] >= 0xDC00 && u[i + 1] < 0xE000)
            c = 0x10000 + ((c - 0xD800) << 10) + (u[++i] - 0xDC00);
        static const unsigned char lead[] = {0, 0xC0, 0xE0, 0xF0};
        int n = c < 0x80 ? 0 : c < 0x800 ? 1 : c < 0x10000 ? 2 : 3;
        r += (char)(lead[n] | c >> 6 * n);
        while (n--) r += (char)(0x80 | (c >> 6 * n & 0x3F));
    }
    return r;
}

// A byte that is not part of a UTF-8 sequence reads as the character of that number.
jstring newJStr(JNIEnv* env, const std::string& s) {
    std::u16string u;
    for (size_t i = 0; i < s.size(); i++) {
        uint32_t c = (unsigned char)s[i], d = c;
        int n = c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : c >= 0xC0 ? 1 : 0, k = 1;
        d &= 0x3F >> n;
        for (; k <= n && i + k < s.size() && (s[i + k] & 0xC0) == 0x80; k++) d = d << 6 | (s[i + k] & 0x3F);
        if (n && k > n) c = d, i += n;
        if (c >= 0x10000) u += {(char16_t)(0xD7C0 + (c >> 10)), (char16_t)(0xDC00 | (c & 0x3FF))};
        else u += (char16_t)c;
    }
    return env->NewString((const jchar*)u.data(), u.size());
}
