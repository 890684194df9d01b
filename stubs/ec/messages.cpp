// Engine stand-in: messages (NMessage and the message natives of NSharedExpressionContext), a
// plain replacement for the missing native engine's messaging. NMessage's static natives work
// on the context the calling thread attached; a message is found by its name there. An unknown
// message reads as empty and ignores writes, except getMessage and setName, which throw.
#include "messages.h"
#include "PrivoVia_ec_NMessage.h"
#include "PrivoVia_ec_NSharedExpressionContext.h"
#include <algorithm>
#include <sstream>

typedef std::lock_guard<std::recursive_mutex> Lock;
constexpr long long ENC_UTF8 = 0, ENC_ISO_8859_1 = 1, ENC_UTF16LE = 2, ENC_ASCII = 3;

static std::shared_ptr<MessageData> findShared(ExprContext* c, const std::string& name) {
    if (c)
        for (auto& e : c->messages)
            if (e.first == name) return e.second;
    return nullptr;
}

MessageData* findMessage(ExprContext* c, const std::string& name) { return findShared(c, name).get(); }

// ---- queue form: "bytes encoding bodyLength\n" body, then per property
// "\ntype nameLength valueLength\n" name value ------------------------------------------------
std::string serialiseMessage(const MessageData& m) {
    std::string out = std::to_string(m.bytes) + " " + std::to_string(m.encoding) + " " +
                      std::to_string(m.body.size()) + "\n" + m.body;
    for (auto& p : m.props)
        out += "\n" + std::to_string(p.second.type) + " " + std::to_string(p.first.size()) + " " +
               std::to_string(p.second.value.size()) + "\n" + p.first + p.second.value;
    return out;
}

static std::string take(std::istream& in, size_t n) {
    std::string s(n, '\0');
    if (!in.read(&s[0], n)) throw EcError(EC_BAD_VALUE, "Bad message data");
    return s;
}

void restoreMessage(ExprContext& c, const std::string& name, const std::string& data) {
    std::istringstream in(data);
    auto m = std::make_shared<MessageData>();
    size_t len, nameLen;
    if (!(in >> m->bytes >> m->encoding >> len) || in.get() != '\n')
        throw EcError(EC_BAD_VALUE, "Bad message data");
    m->body = take(in, len);
    Property p;
    while (in >> p.type >> nameLen >> len && in.get() == '\n') {
        std::string key = take(in, nameLen);
        p.value = take(in, len);
        m->props[key] = p;
    }
    for (auto& e : c.messages)
        if (e.first == name) { e.second = m; return; }
    c.messages.emplace_back(name, m);
}

// ---- text and encodings -------------------------------------------------------------------
static std::u16string jtext(JNIEnv* env, jstring s) {
    if (!s) return u"";
    const jchar* c = env->GetStringChars(s, nullptr);
    std::u16string r((const char16_t*)c, env->GetStringLength(s));
    env->ReleaseStringChars(s, c);
    return r;
}

static jstring newJText(JNIEnv* env, const std::u16string& s) {
    return env->NewString((const jchar*)s.data(), (jsize)s.size());
}

static std::string jbytes(JNIEnv* env, jbyteArray a) {
    std::string r(a ? env->GetArrayLength(a) : 0, '\0');
    if (a) env->GetByteArrayRegion(a, 0, (jsize)r.size(), (jbyte*)&r[0]);
    return r;
}

static jbyteArray newJBytes(JNIEnv* env, const std::string& s) {
    jbyteArray a = env->NewByteArray((jsize)s.size());
    env->SetByteArrayRegion(a, 0, (jsize)s.size(), (const jbyte*)s.data());
    return a;
}

// Bytes in an encoding as UTF-16 text. Bad UTF-8 reads as U+FFFD, non-ASCII bytes as '?'.
static std::u16string decode(const std::string& s, long long enc) {
    std::u16string r;
    for (size_t i = 0; i < s.size();) {
        unsigned char c = s[i];
        if (enc == ENC_ISO_8859_1 || (enc == ENC_ASCII && c < 0x80)) { r += c; i++; continue; }
        if (enc == ENC_ASCII) { r += u'?'; i++; continue; }
        if (enc == ENC_UTF16LE) {
            if (i + 1 < s.size()) r += char16_t(c | (unsigned char)s[i + 1] << 8);
            i += 2;
            continue;
        }
        int n = c < 0x80 ? 0 : (c >> 5) == 6 ? 1 : (c >> 4) == 14 ? 2 : (c >> 3) == 30 ? 3 : -1;
        uint32_t cp = n < 0 ? 0 : c & (0x7F >> (n + (n > 0)));
        size_t j = i + 1;
        bool ok = n >= 0;
        for (int k = 0; ok && k < n; k++, j++)
            if ((ok = j < s.size() && (s[j] & 0xC0) == 0x80)) cp = cp << 6 | (s[j] & 0x3F);
        if (!ok) { r += u'\uFFFD'; i++; continue; }
        i = j;
        if (cp >= 0x10000) {
            r += char16_t(0xD800 + ((cp - 0x10000) >> 10));
            r += char16_t(0xDC00 + (cp & 0x3FF));
        } else
            r += char16_t(cp);
    }
    return r;
}

// UTF-16 text as bytes in an encoding; characters the encoding lacks become '?'.
static std::string encode(const std::u16string& s, long long enc) {
    std::string r;
    for (size_t i = 0; i < s.size(); i++) {
        uint32_t c = s[i];
        if (enc == ENC_UTF16LE) { r += {char(c), char(c >> 8)}; continue; }
        if (c >= 0xD800 && c < 0xDC00 && i + 1 < s.size() && s[i + 1] >= 0xDC00 && s[i + 1] < 0xE000)
            c = 0x10000 + ((c - 0xD800) << 10) + (s[++i] - 0xDC00);
        if (enc != ENC_UTF8) { r += c < (enc == ENC_ASCII ? 0x80u : 0x100u) ? char(c) : '?'; continue; }
        if (c < 0x80) r += char(c);
        else if (c < 0x800) r += {char(0xC0 | c >> 6), char(0x80 | (c & 0x3F))};
        else if (c < 0x10000) r += {char(0xE0 | c >> 12), char(0x80 | (c >> 6 & 0x3F)), char(0x80 | (c & 0x3F))};
        else r += {char(0xF0 | c >> 18), char(0x80 | (c >> 12 & 0x3F)), char(0x80 | (c >> 6 & 0x3F)),
                   char(0x80 | (c & 0x3F))};
    }
    return r;
}

// ---- properties ---------------------------------------------------------------------------
// Locks, finds the named message of the thread's context as m, or returns ret.
#define MSG_OR(ret)                                                   \
    Lock l(g_lock);                                                   \
    MessageData* m = findMessage(threadContext(), jstr(env, name));   \
    if (!m) return ret

static void setProp(JNIEnv* env, jstring name, jstring key, int type, const std::string& value) {
    MSG_OR();
    m->props[jstr(env, key)] = Property{type, value};
}

// The value of a property set as that type, or false (the caller then gives its default).
static bool getProp(JNIEnv* env, jstring name, jstring key, int type, std::string& value) {
    MSG_OR(false);
    auto it = m->props.find(jstr(env, key));
    if (it == m->props.end() || it->second.type != type) return false;
    value = it->second.value;
    return true;
}

// The names of m's attachments that are still messages of the context; the rest are dropped.
static std::vector<std::string> attachmentNames(MessageData* m) {
    std::vector<std::string> names;
    std::vector<std::weak_ptr<MessageData>> kept;
    for (auto& w : m->attachments)
        for (auto& e : threadContext()->messages)
            if (e.second == w.lock()) { names.push_back(e.first); kept.push_back(w); break; }
    m->attachments = kept;
    return names;
}

static MessageData* mustFind(JNIEnv* env, jstring name) {
    MessageData* m = findMessage(threadContext(), jstr(env, name));
    if (!m) throw EcError(EC_NOT_FOUND, "No message named " + jstr(env, name));
    return m;
}

extern "C" {
// ---- NMessage: messages by name -----------------------------------------------------------
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NMessage_newMessage(JNIEnv* env, jclass) {
    static std::atomic<int> next{1};
    Lock l(g_lock);
    ExprContext* c = threadContext();
    if (!c) return nullptr;
    std::string name;
    do name = "Message" + std::to_string(next++); while (findMessage(c, name));
    c->messages.emplace_back(name, std::make_shared<MessageData>());
    return newJStr(env, name);
}
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NMessage_getMessage(JNIEnv* env, jclass, jstring name) {
    EC_TRY
    Lock l(g_lock);
    mustFind(env, name);
    return 1;
    EC_CATCH(env, 0)
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NMessage_setName(JNIEnv* env, jclass, jstring to, jstring name) {
    EC_TRY
    Lock l(g_lock);
    MessageData* m = mustFind(env, name);
    std::string n = jstr(env, to);
    if (findMessage(threadContext(), n) == m) return;
    if (findMessage(threadContext(), n)) throw EcError(EC_BAD_VALUE, "A message is already named " + n);
    for (auto& e : threadContext()->messages)
        if (e.second.get() == m) e.first = n;
    EC_CATCH(env, )
}

// ---- body ---------------------------------------------------------------------------------
JNIEXPORT jbyteArray JNICALL Java_PrivoVia_ec_NMessage_getByteArrayBody(JNIEnv* env, jclass, jstring name) {
    MSG_OR(nullptr);
    return newJBytes(env, m->bytes ? m->body : encode(decode(m->body, ENC_UTF8), m->encoding));
}
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NMessage_getBody(JNIEnv* env, jclass, jstring name) {
    MSG_OR(nullptr);
    return newJText(env, decode(m->body, m->bytes ? m->encoding : ENC_UTF8));
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NMessage_setBody(JNIEnv* env, jclass, jstring name, jstring body) {
    MSG_OR();
    m->body = encode(jtext(env, body), ENC_UTF8);
    m->bytes = false;
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NMessage_setByteArrayBody(JNIEnv* env, jclass, jstring name, jbyteArray body) {
    MSG_OR();
    m->body = jbytes(env, body);
    m->bytes = true;
}
JNIEXPORT jboolean JNICALL Java_PrivoVia_ec_NMessage_isBodyBytes(JNIEnv* env, jclass, jstring name) {
    MSG_OR(false);
    return m->bytes;
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NMessage_setBodyBytesType(JNIEnv* env, jclass, jstring name, jboolean bytes) {
    MSG_OR();
    m->bytes = bytes;
}
JNIEXPORT jlong JNICALL Java_PrivoVia_ec_NMessage_getEncoding(JNIEnv* env, jclass, jstring name) {
    MSG_OR(-1);
    return m->encoding;
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NMessage_setEncoding(JNIEnv* env, jclass, jstring name, jlong enc) {
    MSG_OR();
    if (enc < ENC_UTF8 || enc > ENC_ASCII)
        throwEC(env, EC_BAD_VALUE, "Unknown encoding " + std::to_string(enc));
    else
        m->encoding = enc;
}

// ---- properties (a missing one, or one read as another type: null or 0) -------------------
JNIEXPORT void JNICALL Java_PrivoVia_ec_NMessage_setStringProperty(JNIEnv* env, jclass, jstring name, jstring key, jstring v) {
    setProp(env, name, key, PROP_STRING, jstr(env, v));
}
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NMessage_getStringProperty(JNIEnv* env, jclass, jstring name, jstring key) {
    std::string v;
    return getProp(env, name, key, PROP_STRING, v) ? newJStr(env, v) : nullptr;
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NMessage_setIntProperty(JNIEnv* env, jclass, jstring name, jstring key, jint v) {
    setProp(env, name, key, PROP_INT, std::to_string(v));
}
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NMessage_getIntProperty(JNIEnv* env, jclass, jstring name, jstring key) {
    std::string v;
    return getProp(env, name, key, PROP_INT, v) ? std::stoi(v) : 0;
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NMessage_setLongProperty(JNIEnv* env, jclass, jstring name, jstring key, jlong v) {
    setProp(env, name, key, PROP_LONG, std::to_string(v));
}
JNIEXPORT jlong JNICALL Java_PrivoVia_ec_NMessage_getLongProperty(JNIEnv* env, jclass, jstring name, jstring key) {
    std::string v;
    return getProp(env, name, key, PROP_LONG, v) ? std::stoll(v) : 0;
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NMessage_setDoubleProperty(JNIEnv* env, jclass, jstring name, jstring key, jdouble v) {
    char buf[32];
    snprintf(buf, sizeof buf, "%.17g", v);
    setProp(env, name, key, PROP_DOUBLE, buf);
}
JNIEXPORT jdouble JNICALL Java_PrivoVia_ec_NMessage_getDoubleProperty(JNIEnv* env, jclass, jstring name, jstring key) {
    std::string v;
    return getProp(env, name, key, PROP_DOUBLE, v) ? std::stod(v) : 0;
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NMessage_setByteArrayProperty(JNIEnv* env, jclass, jstring name, jstring key, jbyteArray v) {
    setProp(env, name, key, PROP_BYTES, jbytes(env, v));
}
JNIEXPORT jbyteArray JNICALL Java_PrivoVia_ec_NMessage_getByteArrayProperty(JNIEnv* env, jclass, jstring name, jstring key) {
    std::string v;
    return getProp(env, name, key, PROP_BYTES, v) ? newJBytes(env, v) : nullptr;
}
JNIEXPORT jobjectArray JNICALL Java_PrivoVia_ec_NMessage_getPropertyNames(JNIEnv* env, jclass, jstring name) {
    MSG_OR(nullptr);
    std::vector<std::string> names;
    for (auto& p : m->props) names.push_back(p.first);
    return newJStrArray(env, names);
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NMessage_clearProperties(JNIEnv* env, jclass, jstring name) {
    MSG_OR();
    m->props.clear();
}
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NMessage_getPropertyType(JNIEnv* env, jclass, jstring name, jstring key) {
    MSG_OR(PROP_NONE);
    auto it = m->props.find(jstr(env, key));
    return it == m->props.end() ? PROP_NONE : it->second.type;
}

// ---- attachments --------------------------------------------------------------------------
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NMessage_getAttachmentCount(JNIEnv* env, jclass, jstring name) {
    MSG_OR(0);
    return (jint)attachmentNames(m).size();
}
JNIEXPORT jboolean JNICALL Java_PrivoVia_ec_NMessage_hasAttachment(JNIEnv* env, jclass, jstring name, jstring att) {
    MSG_OR(false);
    auto names = attachmentNames(m);
    return std::find(names.begin(), names.end(), jstr(env, att)) != names.end();
}
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NMessage_getAttachmentName(JNIEnv* env, jclass, jstring name, jint i) {
    MSG_OR(nullptr);
    auto names = attachmentNames(m);
    return i >= 0 && i < (jint)names.size() ? newJStr(env, names[i]) : nullptr;
}
JNIEXPORT jboolean JNICALL Java_PrivoVia_ec_NMessage_addAttachment(JNIEnv* env, jclass, jstring name, jstring att) {
    MSG_OR(false);
    auto a = findShared(threadContext(), jstr(env, att));
    if (!a) return false;
    m->attachments.push_back(a);
    return true;
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NMessage_removeAttachment(JNIEnv* env, jclass, jstring name, jstring att) {
    MSG_OR();
    auto a = findShared(threadContext(), jstr(env, att));
    auto& v = m->attachments;
    v.erase(std::remove_if(v.begin(), v.end(), [&](std::weak_ptr<MessageData>& w) { return w.lock() == a; }), v.end());
}

// ---- NSharedExpressionContext: the messages of a context ----------------------------------
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NSharedExpressionContext_getMessageName(JNIEnv* env, jobject, jint h, jint i) {
    Lock l(g_lock);
    ExprContext* c = getAs<ExprContext>(h);
    return c && i >= 0 && i < (jint)c->messages.size() ? newJStr(env, c->messages[i].first) : nullptr;
}
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NSharedExpressionContext_getMessageCount(JNIEnv*, jobject, jint h) {
    Lock l(g_lock);
    ExprContext* c = getAs<ExprContext>(h);
    return c ? (jint)c->messages.size() : 0;
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NSharedExpressionContext_removeMessages(JNIEnv*, jobject, jint h) {
    Lock l(g_lock);
    if (ExprContext* c = getAs<ExprContext>(h)) c->messages.clear();
}
JNIEXPORT jboolean JNICALL Java_PrivoVia_ec_NSharedExpressionContext_removeMessage(JNIEnv* env, jobject, jint h, jstring name) {
    Lock l(g_lock);
    ExprContext* c = getAs<ExprContext>(h);
    if (!c) return false;
    std::string n = jstr(env, name);
    for (auto it = c->messages.begin(); it != c->messages.end(); ++it)
        if (it->first == n) { c->messages.erase(it); return true; }
    return false;
}
}
