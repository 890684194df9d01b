// Engine stand-in (libdjecjni.so), a plain replacement for the missing native engine: the
// source and targets of a conversion (NSource, NTarget) over the two spokes, with their
// connection fields, requirements, options, sample, filters, maps and update settings.
#include "conversion.h"
#include "PrivoVia_ec_NSource.h"
#include "PrivoVia_ec_NTarget.h"
#include "PrivoVia_ec_NConnectionInfo.h"
#include "PrivoVia_ec_NConnectionRequirements.h"
#include "PrivoVia_ec_NOptions.h"
#include "PrivoVia_ec_NOption.h"
#include "PrivoVia_ec_NOptionAllowableValues.h"
#include "PrivoVia_ec_NSampleInfo.h"
#include "PrivoVia_ec_NFilterExpressions.h"
#include "PrivoVia_ec_NMapExpressions.h"
#include <sqlite3.h>
#include <fstream>
#include <functional>
#include <sys/stat.h>

// Field ids of ConnectionRequirements.getField are 1 + the index here.
const std::vector<std::string> CONN_FIELDS = {"File", "Database", "Server", "UserId", "Password",
    "Table", "QueryStatement", "ConnectionString", "Extra", "BrowserTypeName", "BrowserFile",
    "BrowserRecordName"};
enum { REQ_FIELDS = 7 };   // the first seven are the connection requirements

static const std::vector<OptionDef> ASCII_OPTIONS = {
    {"FieldSeparator", "Character between fields", ",", OPT_TEXT,
     {{"comma", ",", "Comma"}, {"tab", "\t", "Tab"}, {"semicolon", ";", "Semicolon"},
      {"pipe", "|", "Vertical bar"}}},
    {"Header", "The first line holds the field names", "True", OPT_BOOLEAN,
     {{"True", "True", "Field names in the first line"}, {"False", "False", "No header line"}}}};
static const std::vector<OptionDef> NO_OPTIONS;

std::string HasOptions::option(const std::string& name) {
    auto& v = optionValues();
    auto it = v.find(name);
    if (it != v.end()) return it->second;
    for (const OptionDef& d : optionDefs())
        if (d.name == name) return d.def;
    return "";
}

const std::vector<OptionDef>& Spoke::optionDefs() const {
    return s.type == SPOKES[0] ? ASCII_OPTIONS : NO_OPTIONS;
}

std::string Spoke::conn(const char* field) const {
    auto it = s.conn.find(field);
    return it == s.conn.end() ? "" : expandMacros(it->second);
}

int Spoke::supports() const {
    if (isSqlite()) return SUP_TRANSACTIONS | SUP_QUERY | SUP_TABLES | SUP_ESTIMATE;
    return s.type.empty() ? 0 : SUP_ESTIMATE;
}

bool Spoke::supportsMode(int mode) const {
    return mode == OUT_REPLACE || mode == OUT_APPEND || (mode == OUT_UPDATE && isSqlite());
}

void setSpokeType(Spoke* s, const std::string& type) {
    bool known = false;
    for (const std::string& n : SPOKES) known = known || n == type;
    if (!known) throw EcError(EC_NOT_FOUND, "Unknown spoke type: " + type);
    if (s->s.type != type) s->s.options.clear();
    s->s.type = type;
}

sqlite3* openDb(const std::string& path, bool create) {
    sqlite3* db = nullptr;
    int flags = SQLITE_OPEN_READWRITE | (create ? SQLITE_OPEN_CREATE : 0);
    if (path.empty() || sqlite3_open_v2(path.c_str(), &db, flags, nullptr) != SQLITE_OK) {
        std::string msg = db ? sqlite3_errmsg(db) : "no database given";
        sqlite3_close(db);
        throw EcError(EC_NOT_FOUND, "Cannot open database '" + path + "': " + msg);
    }
    return db;
}

std::string quoteId(const std::string& name) {
    std::string r = "\"";
    for (char c : name) r += c == '"' ? std::string("\"\"") : std::string(1, c);
    return r + "\"";
}

bool readRecord(std::istream& in, char sep, std::vector<std::string>& out) {
    out.clear();
    std::string f;
    bool quoted = false, any = false;
    for (int c; (c = in.get()) != EOF; ) {
        any = true;
        if (quoted) {
            if (c != '"') f += (char)c;
            else if (in.peek() == '"') f += (char)in.get();
            else quoted = false;
        } else if (c == '"') quoted = true;
        else if (c == sep) { out.push_back(f); f.clear(); }
        else if (c == '\n') break;
        else if (c != '\r') f += (char)c;
    }
    if (any) out.push_back(f);
    return any;
}

// ---- finding the spoke --------------------------------------------------------------------
static Spoke* srcOf(JNIEnv* env, jobject o) {
    Conv* c = self<Conv>(env, o);
    return c ? c->src() : nullptr;
}
static Spoke* trgOf(JNIEnv* env, jobject o) {
    Conv* c = self<Conv>(env, o);
    return c ? c->trg() : nullptr;
}
static Spoke* spokeOf(JNIEnv* env, jobject o) { return self<Spoke>(env, o); }   // getCPtr: spoke

static SampleSpec* sampleOf(JNIEnv* env, jobject o) {
    if (Spoke* s = spokeOf(env, o)) return &s->s.sample;
    ConvOverrides* c = getAs<ConvOverrides>(intField(env, o, "pConvStep"));
    return c ? &c->sample[callInt(env, o, "getSrcTrg") == 1] : nullptr;
}
static FilterSpec* filterOf(JNIEnv* env, jobject o) {
    if (Spoke* s = spokeOf(env, o)) return &s->s.filter;
    ConvOverrides* c = getAs<ConvOverrides>(intField(env, o, "pConvStep"));
    return c ? &c->filter[callInt(env, o, "getSrcTrg") == 1] : nullptr;
}

// ---- connect, tables, databases, count ----------------------------------------------------
static std::string baseName(const std::string& p) { return p.substr(p.find_last_of('/') + 1); }

static void connect(Spoke* s) {
    struct stat st;
    if (s->s.type.empty()) throw EcError(EC_GENERAL, "No spoke type set");
    if (s->isSqlite()) sqlite3_close(openDb(s->conn("Database"), false));
    else if (stat(s->conn("File").c_str(), &st) != 0)
        throw EcError(EC_NOT_FOUND, "No such file: " + s->conn("File"));
    s->connected = true;
}

// Runs fixed SQL (no values) on the spoke's database and collects column 0 of each row.
static std::vector<std::string> dbList(Spoke* s, const std::string& sql) {
    std::vector<std::string> r;
    if (!s->isSqlite()) return r;
    sqlite3* db = openDb(s->conn("Database"), false);
    sqlite3_stmt* st = nullptr;
    int rc = sqlite3_prepare_v2(db, sql.c_str(), -1, &st, nullptr);
    while (rc == SQLITE_OK && sqlite3_step(st) == SQLITE_ROW) {
        const unsigned char* t = sqlite3_column_text(st, 0);
        r.push_back(t ? (const char*)t : "");
    }
    std::string err = sqlite3_errmsg(db);
    sqlite3_finalize(st);
    sqlite3_close(db);
    if (rc != SQLITE_OK) throw EcError(EC_IO, err);
    return r;
}

static std::vector<std::string> tables(Spoke* s) {
    if (s->isSqlite())
        return dbList(s, "SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name");
    if (s->conn("File").empty()) return {};
    return {baseName(s->conn("File"))};
}

static std::vector<std::string> databases(Spoke* s) {
    return dbList(s, "SELECT name FROM pragma_database_list");
}

static int estimatedCount(Spoke* s) {
    if (s->isSqlite()) {
        std::string q = s->conn("QueryStatement");
        std::string from = q.empty() ? quoteId(s->conn("Table")) : "(" + q + ")";
        return std::stoi(dbList(s, "SELECT COUNT(*) FROM " + from).at(0));
    }
    std::ifstream in(s->conn("File"));
    if (!in) throw EcError(EC_NOT_FOUND, "No such file: " + s->conn("File"));
    int n = s->header() ? -1 : 0;
    std::vector<std::string> rec;
    while (readRecord(in, s->separator(), rec)) n++;
    return n < 0 ? 0 : n;
}

// ---- natives shared by NSource and NTarget ------------------------------------------------
#define SIDE(Cls, of) \
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_##Cls##_getSpokeTypeName(JNIEnv* env, jobject o) { \
    Spoke* s = of(env, o); return newJStr(env, s ? s->s.type : ""); } \
JNIEXPORT void JNICALL Java_PrivoVia_ec_##Cls##_setSpokeTypeName(JNIEnv* env, jobject o, jstring t) { \
    EC_TRY if (Spoke* s = of(env, o)) setSpokeType(s, jstr(env, t)); EC_CATCH(env, ) } \
JNIEXPORT jint JNICALL Java_PrivoVia_ec_##Cls##_getDatabaseCount(JNIEnv* env, jobject o) { \
    EC_TRY Spoke* s = of(env, o); return s ? (jint)databases(s).size() : 0; EC_CATCH(env, 0) } \
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_##Cls##_getDatabases(JNIEnv* env, jobject o, jint i) { \
    EC_TRY Spoke* s = of(env, o); if (!s) return newJStr(env, ""); \
    auto v = databases(s); return newJStr(env, at(v, i, "Database")); EC_CATCH(env, nullptr) } \
JNIEXPORT jint JNICALL Java_PrivoVia_ec_##Cls##_getTableCount(JNIEnv* env, jobject o) { \
    EC_TRY Spoke* s = of(env, o); return s ? (jint)tables(s).size() : 0; EC_CATCH(env, 0) } \
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_##Cls##_getTables(JNIEnv* env, jobject o, jint i) { \
    EC_TRY Spoke* s = of(env, o); if (!s) return newJStr(env, ""); \
    auto v = tables(s); return newJStr(env, at(v, i, "Table")); EC_CATCH(env, nullptr) } \
JNIEXPORT jboolean JNICALL Java_PrivoVia_ec_##Cls##_Supports(JNIEnv* env, jobject o, jint mask) { \
    Spoke* s = of(env, o); return s && mask && (s->supports() & mask) == mask; } \
JNIEXPORT void JNICALL Java_PrivoVia_ec_##Cls##_Connect(JNIEnv* env, jobject o) { \
    EC_TRY if (Spoke* s = of(env, o)) connect(s); EC_CATCH(env, ) } \
JNIEXPORT void JNICALL Java_PrivoVia_ec_##Cls##_Disconnect(JNIEnv* env, jobject o) { \
    if (Spoke* s = of(env, o)) s->connected = false; }

extern "C" {
SIDE(NSource, srcOf)
SIDE(NTarget, trgOf)

// Every interface kind (connection, sample, filter) is the spoke itself.
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NSource_getImportControl(JNIEnv* env, jobject o, jint) {
    Conv* c = self<Conv>(env, o);
    return c ? c->source : 0;
}
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NTarget_getCtrlInterface(JNIEnv* env, jobject o, jint) {
    Conv* c = self<Conv>(env, o);
    return c ? c->target : 0;
}
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NSource_getEstimatedCount(JNIEnv* env, jobject o) {
    EC_TRY
    Spoke* s = srcOf(env, o);
    return s && !s->s.type.empty() ? estimatedCount(s) : 0;
    EC_CATCH(env, 0)
}
JNIEXPORT jboolean JNICALL Java_PrivoVia_ec_NTarget_SupportsMode(JNIEnv* env, jobject o, jint mode) {
    Spoke* s = trgOf(env, o);
    return s && s->supportsMode(mode);
}

// ---- target update settings and modes -----------------------------------------------------
#define TRG_FLAG(Name, field) \
JNIEXPORT jboolean JNICALL Java_PrivoVia_ec_NTarget_get##Name(JNIEnv* env, jobject o) { \
    Spoke* s = trgOf(env, o); return s && s->s.field; } \
JNIEXPORT void JNICALL Java_PrivoVia_ec_NTarget_set##Name(JNIEnv* env, jobject o, jboolean b) { \
    if (Spoke* s = trgOf(env, o)) s->s.field = b; }
#define TRG_MODE(Name, field, ok) \
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NTarget_get##Name(JNIEnv* env, jobject o) { \
    Spoke* s = trgOf(env, o); return s ? s->s.field : 0; } \
JNIEXPORT void JNICALL Java_PrivoVia_ec_NTarget_set##Name(JNIEnv* env, jobject o, jint v) { \
    if (!(ok)) return throwEC(env, EC_BAD_VALUE, "Unknown " #Name " value: " + std::to_string(v)); \
    if (Spoke* s = trgOf(env, o)) s->s.field = v; }
TRG_FLAG(UpdateReplaceFullRecord, updReplaceFull)
TRG_FLAG(UpdateNullFields, updNull)
TRG_FLAG(UpdateAddMismatchRecords, updAddMismatch)
TRG_MODE(UpdateModeN, updateMode, v == UM_FIRST || v == UM_EVERY || v == UM_DISCARD)
TRG_MODE(OutputModeN, outputMode, v >= OUT_REPLACE && v <= OUT_UPDATE)
TRG_MODE(LayoutMismatchN, layoutMismatch, v == LAYOUT_ERROR || v == LAYOUT_IGNORE)

JNIEXPORT void JNICALL Java_PrivoVia_ec_NTarget_AddUpdateField(JNIEnv* env, jobject o, jstring f) {
    if (Spoke* s = trgOf(env, o)) s->s.updateFields.push_back(jstr(env, f));
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NTarget_ClearUpdateFields(JNIEnv* env, jobject o) {
    if (Spoke* s = trgOf(env, o)) s->s.updateFields.clear();
}
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NTarget_getUpdateFieldCount(JNIEnv* env, jobject o) {
    Spoke* s = trgOf(env, o);
    return s ? (jint)s->s.updateFields.size() : 0;
}
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NTarget_getUpdateFields(JNIEnv* env, jobject o, jint i) {
    EC_TRY
    Spoke* s = trgOf(env, o);
    return newJStr(env, s ? at(s->s.updateFields, i, "Update field") : "");
    EC_CATCH(env, nullptr)
}

// ---- NConnectionInfo (getCPtr: the spoke) -------------------------------------------------
#define CONN(Name) \
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NConnectionInfo_get##Name(JNIEnv* env, jobject o) { \
    Spoke* s = spokeOf(env, o); return newJStr(env, s ? s->s.conn[#Name] : ""); } \
JNIEXPORT void JNICALL Java_PrivoVia_ec_NConnectionInfo_set##Name(JNIEnv* env, jobject o, jstring v) { \
    if (Spoke* s = spokeOf(env, o)) s->s.conn[#Name] = jstr(env, v); }
CONN(BrowserRecordName)
CONN(BrowserFile)
CONN(BrowserTypeName)
CONN(QueryStatement)
CONN(Table)
CONN(Password)
CONN(UserId)
CONN(Server)
CONN(Database)
CONN(File)
CONN(ConnectionString)
CONN(Extra)

// Parts in ConnectionInfo's order: driver, attributes, file, database, server, user, password.
JNIEXPORT void JNICALL Java_PrivoVia_ec_NConnectionInfo_BuildConnectionString(JNIEnv* env, jobject o,
        jstring drv, jstring attr, jstring file, jstring db, jstring srv, jstring user, jstring pwd) {
    Spoke* s = spokeOf(env, o);
    if (!s) return;
    static const char* keys[] = {"Driver", "Attributes", "File", "Database", "Server", "UserId", "Password"};
    jstring parts[] = {drv, attr, file, db, srv, user, pwd};
    std::string cs;
    for (int i = 0; i < 7; i++) {
        std::string v = jstr(env, parts[i]);
        if (i >= 2) s->s.conn[keys[i]] = v;
        if (!v.empty()) cs += (cs.empty() ? "" : ";") + std::string(keys[i]) + "=" + v;
    }
    s->s.conn["ConnectionString"] = cs;
}

// ---- NConnectionRequirements: the first REQ_FIELDS connection fields ----------------------
// Required: File (ASCII) or Database (SQLite); Table and QueryStatement are optional on SQLite;
// the rest are gray (not used). Priority 1 required, 2 optional, 3 gray; type OPT_TEXT.
static int reqLevel(Spoke* s, int i) {
    if (i < 0 || i >= REQ_FIELDS) throw EcError(EC_BAD_VALUE, "Index out of range: " + std::to_string(i));
    const std::string& f = CONN_FIELDS[i];
    if (s->isSqlite()) return f == "Database" ? 1 : (f == "Table" || f == "QueryStatement") ? 2 : 3;
    return f == "File" ? 1 : 3;
}
#define REQ(Name, jtype, expr) \
JNIEXPORT jtype JNICALL Java_PrivoVia_ec_NConnectionRequirements_get##Name(JNIEnv* env, jobject o, jint i) { \
    EC_TRY Spoke* s = spokeOf(env, o); if (!s) return 0; int lvl = reqLevel(s, i); (void)lvl; \
    return expr; EC_CATCH(env, 0) }
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NConnectionRequirements_getCount(JNIEnv* env, jobject o) {
    return spokeOf(env, o) ? REQ_FIELDS : 0;
}
REQ(Gray, jboolean, lvl == 3)
REQ(Required, jboolean, lvl == 1)
REQ(Priority, jint, lvl)
REQ(Field, jint, i + 1)
REQ(Type, jint, OPT_TEXT)
REQ(Prompt, jstring, newJStr(env, CONN_FIELDS[i]))
REQ(Prototype, jstring, newJStr(env, CONN_FIELDS[i] == "File" ? "/path/data.csv" :
                                     CONN_FIELDS[i] == "Database" ? "/path/data.db" : ""))

// ---- options (getCPtr: anything deriving from HasOptions) ---------------------------------
static HasOptions* optsOf(JNIEnv* env, jobject o) { return self<HasOptions>(env, o); }
static const OptionDef& defOf(JNIEnv* env, jobject o, int i) {
    HasOptions* h = optsOf(env, o);
    if (!h) throw EcError(EC_GENERAL, "The options have been released");
    const auto& defs = h->optionDefs();
    if (i < 0 || i >= (int)defs.size()) throw EcError(EC_BAD_VALUE, "Option index out of range: " + std::to_string(i));
    return defs[i];
}
#define OPT(Name, jtype, expr) \
JNIEXPORT jtype JNICALL Java_PrivoVia_ec_NOption_get##Name(JNIEnv* env, jobject o, jint i) { \
    EC_TRY const OptionDef& d = defOf(env, o, i); (void)d; return expr; EC_CATCH(env, 0) }
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NOptions_getCount(JNIEnv* env, jobject o) {
    HasOptions* h = optsOf(env, o);
    return h ? (jint)h->optionDefs().size() : 0;
}
OPT(Name, jstring, newJStr(env, d.name))
OPT(Value, jstring, newJStr(env, optsOf(env, o)->option(d.name)))
OPT(DefaultValue, jstring, newJStr(env, d.def))
OPT(MaxValue, jstring, newJStr(env, ""))
OPT(MinValue, jstring, newJStr(env, ""))
OPT(Alias, jstring, newJStr(env, d.name))
OPT(Description, jstring, newJStr(env, d.description))
OPT(Type, jint, d.allowed.empty() ? OPT_FREE : OPT_LIST)
OPT(Datatype, jint, d.datatype)
OPT(Flags, jint, 7)
OPT(Savable, jboolean, true)
OPT(Settable, jboolean, true)
OPT(Visible, jboolean, true)

JNIEXPORT void JNICALL Java_PrivoVia_ec_NOption_setValue(JNIEnv* env, jobject o, jint i, jstring v) {
    EC_TRY
    const OptionDef& d = defOf(env, o, i);
    std::string val = jstr(env, v);
    bool ok = d.allowed.empty();
    for (const Allowed& a : d.allowed) ok = ok || a.value == val;
    if (!ok) throw EcError(EC_BAD_VALUE, "'" + val + "' is not an allowable value of " + d.name);
    optsOf(env, o)->optionValues()[d.name] = val;
    EC_CATCH(env, )
}

#define ALLOWED(Name, field) \
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NOptionAllowableValues_get##Name(JNIEnv* env, jobject o, jint i, jint j) { \
    EC_TRY auto v = defOf(env, o, i).allowed; return newJStr(env, at(v, j, "Allowable value").field); EC_CATCH(env, nullptr) }
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NOptionAllowableValues_getCount(JNIEnv* env, jobject o, jint i) {
    EC_TRY
    return (jint)defOf(env, o, i).allowed.size();
    EC_CATCH(env, 0)
}
ALLOWED(Name, name)
ALLOWED(Value, value)
ALLOWED(Description, description)

// ---- NSampleInfo ---------------------------------------------------------------------------
#define SAMPLE(Name, field) \
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NSampleInfo_get##Name(JNIEnv* env, jobject o) { \
    SampleSpec* s = sampleOf(env, o); return s ? s->field : 0; } \
JNIEXPORT void JNICALL Java_PrivoVia_ec_NSampleInfo_set##Name(JNIEnv* env, jobject o, jint v) { \
    if (SampleSpec* s = sampleOf(env, o)) s->field = v; }
SAMPLE(Start, start)
SAMPLE(Count, count)
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NSampleInfo_getType(JNIEnv* env, jobject o) {
    SampleSpec* s = sampleOf(env, o);
    return s ? s->type : 0;
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NSampleInfo_setType(JNIEnv* env, jobject o, jint v) {
    if (v < SAMPLE_ALL || v > SAMPLE_EVERY)
        return throwEC(env, EC_BAD_VALUE, "Unknown sample type: " + std::to_string(v));
    if (SampleSpec* s = sampleOf(env, o)) s->type = v;
}

// ---- NFilterExpressions --------------------------------------------------------------------
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NFilterExpressions_getCount(JNIEnv* env, jobject o) {
    FilterSpec* f = filterOf(env, o);
    return f ? (jint)f->exprs.size() : 0;
}
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NFilterExpressions_getItem(JNIEnv* env, jobject o, jint i) {
    EC_TRY
    FilterSpec* f = filterOf(env, o);
    return newJStr(env, f ? at(f->exprs, i, "Filter") : "");
    EC_CATCH(env, nullptr)
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NFilterExpressions_setItem(JNIEnv* env, jobject o, jint i, jstring v) {
    EC_TRY
    if (FilterSpec* f = filterOf(env, o)) at(f->exprs, i, "Filter") = jstr(env, v);
    EC_CATCH(env, )
}
// Inserts before index i; an index at or past the end (or below 0) appends.
JNIEXPORT void JNICALL Java_PrivoVia_ec_NFilterExpressions_Add(JNIEnv* env, jobject o, jstring v, jint i) {
    FilterSpec* f = filterOf(env, o);
    if (!f) return;
    if (i < 0 || i > (int)f->exprs.size()) i = (int)f->exprs.size();
    f->exprs.insert(f->exprs.begin() + i, jstr(env, v));
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NFilterExpressions_Remove(JNIEnv* env, jobject o, jint i) {
    EC_TRY
    if (FilterSpec* f = filterOf(env, o)) {
        at(f->exprs, i, "Filter");
        f->exprs.erase(f->exprs.begin() + i);
    }
    EC_CATCH(env, )
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NFilterExpressions_Clear(JNIEnv* env, jobject o) {
    if (FilterSpec* f = filterOf(env, o)) f->exprs.clear();
}
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NFilterExpressions_getRecordLimit(JNIEnv* env, jobject o) {
    FilterSpec* f = filterOf(env, o);
    return f ? f->recordLimit : 0;
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NFilterExpressions_setRecordLimit(JNIEnv* env, jobject o, jint v) {
    if (FilterSpec* f = filterOf(env, o)) f->recordLimit = v;
}

// ---- NMapExpressions: target fields in order, each with its expression ---------------------
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NMapExpressions_getCount(JNIEnv* env, jobject o) {
    Spoke* s = spokeOf(env, o);
    return s ? (jint)s->s.maps.size() : 0;
}
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NMapExpressions_getItem(JNIEnv* env, jobject o, jint i) {
    EC_TRY
    Spoke* s = spokeOf(env, o);
    return newJStr(env, s ? at(s->s.maps, i, "Map expression").second : "");
    EC_CATCH(env, nullptr)
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NMapExpressions_setItem(JNIEnv* env, jobject o, jint i, jstring v) {
    EC_TRY
    if (Spoke* s = spokeOf(env, o)) at(s->s.maps, i, "Map expression").second = jstr(env, v);
    EC_CATCH(env, )
}
JNIEXPORT jstring JNICALL Java_PrivoVia_ec_NMapExpressions_getItemOfName(JNIEnv* env, jobject o, jstring n) {
    Spoke* s = spokeOf(env, o);
    std::string name = jstr(env, n);
    if (!s) return newJStr(env, "");
    for (auto& m : s->s.maps)
        if (m.first == name) return newJStr(env, m.second);
    throwEC(env, EC_NOT_FOUND, "No map expression for field " + name);
    return nullptr;
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NMapExpressions_setItemOfName(JNIEnv* env, jobject o, jstring n, jstring v) {
    Spoke* s = spokeOf(env, o);
    if (!s) return;
    std::string name = jstr(env, n);
    for (auto& m : s->s.maps)
        if (m.first == name) { m.second = jstr(env, v); return; }
    s->s.maps.push_back({name, jstr(env, v)});
}
}
