// Engine stand-in (libdjecjni.so): a plain replacement for the missing native engine's one small
// expression language (README, "Expression syntax"), shared by filters, maps, decision and
// expression steps, and the NSharedExpressionContext natives execute and reset.
#include "core.h"
#include "PrivoVia_ec_NSharedExpressionContext.h"
#include <algorithm>
#include <cctype>
#include <cmath>
#include <cstdlib>
#include <cstring>
#include <strings.h>

namespace {
enum Kind { NUM, STR, NAME, OP, SEP, END };
struct Tok { Kind kind; std::string text; size_t pos; };   // pos: offset in the expanded text
struct Fault { size_t pos; std::string msg; };

bool isNum(const std::string& s, double* d = nullptr) {
    if (s.empty() || !strchr("0123456789.+-", s[0])) return false;
    char* e;
    double v = strtod(s.c_str(), &e);
    if (*e) return false;
    if (d) *d = v;
    return true;
}

std::string numText(double d) {
    char b[40];
    if (d == 0) d = 0;   // no "-0"
    snprintf(b, sizeof b, d == std::floor(d) && std::fabs(d) < 1e15 ? "%.0f" : "%.15g", d);
    return b;
}

std::string logic(bool b) { return b ? "True" : "False"; }

bool isKeyword(const std::string& s) {
    for (const char* k : {"And", "Or", "Not", "True", "False"})
        if (strcasecmp(s.c_str(), k) == 0) return true;
    return false;
}

struct Eval {
    const std::string& s;
    ExprScope& scope;
    std::vector<Tok> toks;
    size_t i = 0;

    [[noreturn]] void fail(size_t pos, const std::string& msg) { throw Fault{pos, msg}; }

    void lex() {
        for (size_t p = 0; p < s.size();) {
            unsigned char c = s[p];
            size_t b = p;
            if (c == ' ' || c == '\t' || c == '\r') {
                p++;
            } else if (c == '\n' || c == ';') {
                toks.push_back({SEP, std::string(1, c), p++});
            } else if (isdigit(c) || (c == '.' && isdigit((unsigned char)s[p + 1]))) {
                while (isdigit((unsigned char)s[p]) || s[p] == '.') p++;
                double d;
                if (!isNum(s.substr(b, p - b), &d)) fail(b, "Bad number " + s.substr(b, p - b));
                toks.push_back({NUM, numText(d), b});
            } else if (isalpha(c) || c == '_') {
                while (isalnum((unsigned char)s[p]) || s[p] == '_') p++;
                toks.push_back({NAME, s.substr(b, p - b), b});
            } else if (c == '"') {
                std::string t;   // "" inside a string is one quote
                for (p++; p < s.size() && s[p] != '\n' && (s[p] != '"' || s[p + 1] == '"'); p++) {
                    if (s[p] == '"') p++;
                    t += s[p];
                }
                if (s[p] != '"') fail(b, "Unterminated string");
                p++;
                toks.push_back({STR, t, b});
            } else if (s.compare(p, 2, "<>") == 0 || s.compare(p, 2, "<=") == 0 || s.compare(p, 2, ">=") == 0) {
                toks.push_back({OP, s.substr(p, 2), b});
                p += 2;
            } else if (strchr("+-*/&=<>()", c)) {
                toks.push_back({OP, std::string(1, c), p++});
            } else {
                fail(b, std::string("Unexpected character '") + (char)c + "'");
            }
        }
        toks.push_back({END, "", s.size()});
    }

    bool op(const char* o) {
        if (toks[i].kind != OP || toks[i].text != o) return false;
        i++;
        return true;
    }
    bool kw(const char* k) {
        if (toks[i].kind != NAME || strcasecmp(toks[i].text.c_str(), k) != 0) return false;
        i++;
        return true;
    }
    double num(const std::string& v, size_t pos, const std::string& o) {
        double d;
        if (!isNum(v, &d)) fail(pos, "'" + o + "' needs numbers, not \"" + v + "\"");
        return d;
    }
    Variable* var(const std::string& n) {
        if (scope.vars)
            for (Variable& v : *scope.vars)
                if (v.name == n) return &v;
        return nullptr;
    }

    // Precedence, lowest first: Or, And, Not, comparison, &, + -, * /, unary -.
    std::string orExpr() {
        std::string v = andExpr();
        while (kw("Or")) {
            std::string r = andExpr();
            v = logic(exprTrue(v) || exprTrue(r));
        }
        return v;
    }
    std::string andExpr() {
        std::string v = notExpr();
        while (kw("And")) {
            std::string r = notExpr();
            v = logic(exprTrue(v) && exprTrue(r));
        }
        return v;
    }
    std::string notExpr() {
        if (kw("Not")) return logic(!exprTrue(notExpr()));
        return compare();
    }
    std::string compare() {
        std::string v = join();
        const Tok& t = toks[i];
        if (t.kind != OP || !strchr("=<>", t.text[0])) return v;
        i++;
        std::string r = join();
        double a, b;
        int c = isNum(v, &a) && isNum(r, &b) ? (a > b) - (a < b) : v.compare(r);
        c = (c > 0) - (c < 0);
        const std::string& o = t.text;
        return logic(o == "=" ? c == 0 : o == "<>" ? c != 0 : o == "<" ? c < 0 : o == ">" ? c > 0
                     : o == "<=" ? c <= 0 : c >= 0);
    }
    std::string join() {
        std::string v = arith(0);
        while (op("&")) v += arith(0);
        return v;
    }
    std::string arith(int level) {   // level 0: + -, level 1: * /
        std::string v = level ? unary() : arith(1);
        while (toks[i].kind == OP && strchr(level ? "*/" : "+-", toks[i].text[0])) {
            const Tok& t = toks[i++];
            std::string r = level ? unary() : arith(1);
            double a = num(v, t.pos, t.text), b = num(r, t.pos, t.text);
            if (t.text == "/" && b == 0) fail(t.pos, "Division by zero");
            v = numText(t.text == "+" ? a + b : t.text == "-" ? a - b : t.text == "*" ? a * b : a / b);
        }
        return v;
    }
    std::string unary() {
        size_t pos = toks[i].pos;
        if (op("-")) return numText(-num(unary(), pos, "-"));
        return primary();
    }
    std::string primary() {
        const Tok& t = toks[i];
        if (t.kind == NUM || t.kind == STR) {
            i++;
            return t.text;
        }
        if (op("(")) {
            std::string v = orExpr();
            if (!op(")")) fail(toks[i].pos, "Expected ')'");
            return v;
        }
        if (kw("True")) return "True";
        if (kw("False")) return "False";
        if (t.kind == NAME && !isKeyword(t.text)) {
            i++;
            if (scope.fields) {
                auto f = scope.fields->find(t.text);
                if (f != scope.fields->end()) return f->second;
            }
            if (Variable* v = var(t.text)) return v->value;
            if (scope.locals) {
                auto l = scope.locals->find(t.text);
                if (l != scope.locals->end()) return l->second;
            }
            fail(t.pos, "Unknown name " + t.text);
        }
        fail(t.pos, t.kind == SEP || t.kind == END ? "Unexpected end of statement"
                                                   : "Unexpected '" + t.text + "'");
    }

    // One statement: `name = expr` assigns, anything else is an expression.
    std::string statement() {
        const Tok& n = toks[i];
        bool assign = n.kind == NAME && !isKeyword(n.text) && toks[i + 1].kind == OP && toks[i + 1].text == "=";
        if (assign) i += 2;
        std::string v = orExpr();
        if (toks[i].kind != SEP && toks[i].kind != END) fail(toks[i].pos, "Unexpected '" + toks[i].text + "'");
        if (assign) {
            if (Variable* x = var(n.text)) x->value = v;
            else if (scope.locals) (*scope.locals)[n.text] = v;
            else fail(n.pos, "Unknown name " + n.text);
        }
        return v;
    }
};

// Expands each $(NAME) on its own, so that at[k] is the offset in s of expanded character k.
std::string expandMapped(const std::string& s, std::vector<size_t>& at) {
    std::string out;
    size_t e;
    for (size_t p = 0; p < s.size();) {
        if (s.compare(p, 2, "$(") == 0 && (e = s.find(')', p)) != std::string::npos) {
            std::string v = expandMacros(s.substr(p, e + 1 - p));
            out += v;
            at.insert(at.end(), v.size(), p);
            p = e + 1;
        } else {
            out += s[p];
            at.push_back(p++);
        }
    }
    at.push_back(s.size());
    return out;
}
}   // namespace

bool exprTrue(const std::string& value) {
    double d;
    return strcasecmp(value.c_str(), "True") == 0 || (isNum(value, &d) && d != 0);
}

std::string evalExpr(const std::string& text, ExprScope& scope, ExprFault* fault) {
    std::vector<size_t> at;
    std::string src = expandMapped(text, at);
    Eval ev{src, scope};
    std::string last;
    try {
        ev.lex();
        while (ev.toks[ev.i].kind != END) {
            if (ev.toks[ev.i].kind == SEP) ev.i++;
            else last = ev.statement();
        }
        return last;
    } catch (const Fault& f) {
        size_t pos = at[f.pos];
        size_t line = 1 + std::count(text.begin(), text.begin() + pos, '\n');
        size_t bol = pos ? text.rfind('\n', pos - 1) : std::string::npos;
        size_t b = pos ? text.find_last_of("\n;", pos - 1) : std::string::npos;
        size_t e = text.find_first_of("\n;", pos);
        bol = bol == std::string::npos ? 0 : bol + 1;
        b = b == std::string::npos ? 0 : b + 1;
        std::string stmt = text.substr(b, (e == std::string::npos ? text.size() : e) - b);
        while (!stmt.empty() && isspace((unsigned char)stmt.back())) stmt.pop_back();
        while (!stmt.empty() && isspace((unsigned char)stmt[0])) stmt.erase(0, 1);
        int col = 1 + std::count_if(text.begin() + bol, text.begin() + pos,   // characters, not bytes
                                    [](char c) { return (c & 0xC0) != 0x80; });
        if (fault) *fault = {(int)line, col, stmt};
        // The message starts "Line L, column C: " (execute reads the plain message after it).
        throw EcError(EC_SYNTAX, "Line " + std::to_string(line) + ", column " + std::to_string(col)
                                     + ": " + f.msg);
    }
}

// ---- NSharedExpressionContext: execute and reset -----------------------------------------
static void setLastError(JNIEnv* env, jobject obj, int id, const ExprFault& f, const std::string& msg) {
    jmethodID m = env->GetMethodID(env->GetObjectClass(obj), "setLastError",
        "(IIILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    std::string plain = msg.substr(msg.find(": ") == std::string::npos ? 0 : msg.find(": ") + 2);
    env->CallVoidMethod(obj, m, (jint)id, (jint)f.line, (jint)f.column, newJStr(env, msg),
                        newJStr(env, plain), newJStr(env, ""), newJStr(env, f.text));
}

extern "C" {
JNIEXPORT void JNICALL Java_PrivoVia_ec_NSharedExpressionContext_reset(JNIEnv*, jobject, jint h) {
    std::lock_guard<std::recursive_mutex> l(g_lock);
    if (ExprContext* c = getAs<ExprContext>(h)) c->locals.clear();
}
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NSharedExpressionContext_execute(JNIEnv* env, jobject obj, jint h,
                                                                            jstring text) {
    std::lock_guard<std::recursive_mutex> l(g_lock);
    ExprContext* c = getAs<ExprContext>(h);
    if (!c) return newJStr(env, "");
    ExprScope scope;
    scope.locals = &c->locals;
    HasVars* hv = getAs<HasVars>(c->conversion);
    if (!hv) hv = getAs<HasVars>(c->project);
    if (hv) scope.vars = &hv->vars;
    ExprFault f;
    try {
        std::string r = evalExpr(jstr(env, text), scope, &f);
        setLastError(env, obj, 0, ExprFault(), "");
        return newJStr(env, r);
    } catch (const EcError& e) {
        setLastError(env, obj, 1, f, e.msg);
        throwEC(env, e.code, e.msg);
        return nullptr;
    }
}
}
