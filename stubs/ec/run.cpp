// Engine stand-in (libdjecjni.so), a plain replacement for the missing native engine: the
// conversion run (NConversion.Run and Abort) over the two spokes, and the conversion's
// transaction on an SQLite target (Transaction's *CnvTx natives).
// A record goes: read (source record limit) -> source sample -> source filters -> map
// expressions (none: every source field is copied) -> target filters -> target sample ->
// written in the output mode (target record limit). A failing expression or write routes the
// source record to the reject target. read = write + discard + error.
#include "conversion.h"
#include "PrivoVia_ec_NConversion.h"
#include "PrivoVia_ec_Transaction.h"
#include <sqlite3.h>
#include <algorithm>
#include <fstream>

typedef std::vector<std::string> Row;

void execSql(sqlite3* db, const std::string& sql, int* rows) {
    char* err = nullptr;
    auto count = [](void* n, int, char**, char**) { ++*(int*)n; return 0; };
    int ignored = 0;
    if (sqlite3_exec(db, sql.c_str(), count, rows ? rows : &ignored, &err) != SQLITE_OK) {
        std::string m = "SQL failed: " + std::string(err ? err : sqlite3_errmsg(db));
        sqlite3_free(err);
        throw EcError(EC_IO, m);
    }
}

// A prepared statement; values bind as text, an empty value as NULL.
struct Stmt {
    sqlite3* db;
    sqlite3_stmt* st = nullptr;
    Stmt(sqlite3* d, const std::string& sql) : db(d) {
        if (sqlite3_prepare_v2(db, sql.c_str(), -1, &st, nullptr) != SQLITE_OK)
            throw EcError(EC_IO, sqlite3_errmsg(db));
    }
    ~Stmt() { sqlite3_finalize(st); }
    void bind(const Row& vals) {
        sqlite3_reset(st);
        for (size_t i = 0; i < vals.size(); i++)
            if (vals[i].empty()) sqlite3_bind_null(st, (int)i + 1);
            else sqlite3_bind_text(st, (int)i + 1, vals[i].c_str(), -1, SQLITE_TRANSIENT);
    }
    bool step() {
        int rc = sqlite3_step(st);
        if (rc != SQLITE_ROW && rc != SQLITE_DONE) throw EcError(EC_IO, sqlite3_errmsg(db));
        return rc == SQLITE_ROW;
    }
    std::string text(int i) {
        const unsigned char* t = sqlite3_column_text(st, i);
        return t ? (const char*)t : "";
    }
};

static std::string join(const Row& r, const std::string& sep, const std::string& each = "%") {
    std::string s;
    for (size_t i = 0; i < r.size(); i++) {
        size_t at = each.find('%');
        s += (i ? sep : "") + (at == std::string::npos ? each : each.substr(0, at) + r[i] + each.substr(at + 1));
    }
    return s;
}

static Row quoted(const Row& names) {
    Row q;
    for (auto& n : names) q.push_back(quoteId(n));
    return q;
}

// ---- readers ------------------------------------------------------------------------------
struct Reader {
    Row names;
    virtual ~Reader() {}
    virtual bool next(Row& vals) = 0;
};

struct CsvReader : Reader {
    std::ifstream in;
    char sep;
    Row first;
    bool pending = false;
    explicit CsvReader(Spoke* s) : in(s->conn("File")), sep(s->separator()) {
        if (!in) throw EcError(EC_NOT_FOUND, "No such file: " + s->conn("File"));
        pending = record(first);
        if (s->header()) { names = first; pending = false; }
        else for (size_t i = 0; i < first.size(); i++) names.push_back("Field" + std::to_string(i + 1));
    }
    bool record(Row& r) {
        while (readRecord(in, sep, r))
            if (r.size() > 1 || !r[0].empty()) return true;   // blank lines are skipped
        return false;
    }
    bool next(Row& vals) override {
        if (pending) { vals = first; pending = false; }
        else if (!record(vals)) return false;
        vals.resize(names.size());
        return true;
    }
};

struct SqlReader : Reader {
    sqlite3* db;
    Stmt* st;
    explicit SqlReader(Spoke* s) : db(openDb(s->conn("Database"), false)) {
        std::string q = s->conn("QueryStatement");
        try {
            st = new Stmt(db, q.empty() ? "SELECT * FROM " + quoteId(s->conn("Table")) : q);
        } catch (...) { sqlite3_close(db); throw; }
        for (int i = 0; i < sqlite3_column_count(st->st); i++) names.push_back(sqlite3_column_name(st->st, i));
    }
    ~SqlReader() { delete st; sqlite3_close(db); }
    bool next(Row& vals) override {
        if (!st->step()) return false;
        vals.clear();
        for (size_t i = 0; i < names.size(); i++) vals.push_back(st->text((int)i));
        return true;
    }
};

// ---- writers: write() returns false for a record the update mode discards ------------------
struct Writer {
    virtual ~Writer() {}
    virtual bool write(const Row& vals) = 0;
    virtual void finish() {}
};

struct CsvWriter : Writer {
    std::ofstream out;
    char sep;
    CsvWriter(Spoke* s, const Row& names, int mode) : sep(s->separator()) {
        std::string f = s->conn("File");
        std::ifstream old(f);
        bool empty = mode == OUT_REPLACE || !old || old.peek() == EOF;
        out.open(f, mode == OUT_REPLACE ? std::ios::trunc : std::ios::app);
        if (!out) throw EcError(EC_IO, "Cannot write " + f);
        if (empty && s->header()) write(names);
    }
    bool write(const Row& vals) override {
        for (size_t i = 0; i < vals.size(); i++) {
            const std::string& v = vals[i];
            if (i) out << sep;
            if (v.find_first_of(std::string(1, sep) + "\"\r\n") == std::string::npos) out << v;
            else {
                out << '"';
                for (char c : v) out << (c == '"' ? "\"\"" : std::string(1, c));
                out << '"';
            }
        }
        out << '\n';
        if (!out) throw EcError(EC_IO, "Cannot write the target file");
        return true;
    }
};

struct SqlWriter : Writer {
    Spoke* s;
    sqlite3* db;
    bool own;                    // own connection (not the conversion's transaction)
    std::string table;
    Row names;                   // record fields, in order
    std::vector<int> keep;       // record field indexes the table has
    Row keys, cols;              // update fields; the table's columns
    Stmt* insert = nullptr;
    SqlWriter(Spoke* sp, sqlite3* tx, const Row& fields, int mode)
        : s(sp), db(tx ? tx : openDb(sp->conn("Database"), true)), own(!tx), table(sp->conn("Table")), names(fields) {
        if (own) execSql(db, "BEGIN");
        try { open(mode); } catch (...) { close(false); throw; }
    }
    void open(int mode) {
        if (table.empty()) throw EcError(EC_BAD_VALUE, "No target table given");
        if (mode == OUT_REPLACE) execSql(db, "DROP TABLE IF EXISTS " + quoteId(table));
        execSql(db, "CREATE TABLE IF NOT EXISTS " + quoteId(table) + " (" + join(quoted(names), ", ") + ")");
        Stmt ti(db, "SELECT name FROM pragma_table_info(?)");
        ti.bind({table});
        while (ti.step()) cols.push_back(ti.text(0));
        Row kept;
        for (size_t i = 0; i < names.size(); i++)
            if (std::find(cols.begin(), cols.end(), names[i]) != cols.end()) { keep.push_back((int)i); kept.push_back(names[i]); }
            else if (s->s.layoutMismatch == LAYOUT_ERROR)
                throw EcError(EC_BAD_VALUE, "Table " + table + " has no field " + names[i]);
        insert = new Stmt(db, "INSERT INTO " + quoteId(table) + " (" + join(quoted(kept), ", ") + ") VALUES ("
                              + join(kept, ", ", "?") + ")");
        if (mode != OUT_UPDATE) return;
        keys = s->s.updateFields;
        if (keys.empty()) throw EcError(EC_BAD_VALUE, "Update output needs update fields");
        for (auto& k : keys)
            if (std::find(kept.begin(), kept.end(), k) == kept.end())
                throw EcError(EC_BAD_VALUE, "Update field " + k + " is not a field of the record and table");
        names = kept;
    }
    Row pick(const Row& vals) {
        Row r;
        for (int i : keep) r.push_back(vals[i]);
        return r;
    }
    bool write(const Row& all) override {
        Row vals = pick(all);
        if (keys.empty()) return add(vals);
        Row keyVals;
        for (auto& k : keys) keyVals.push_back(vals[std::find(names.begin(), names.end(), k) - names.begin()]);
        Stmt find(db, "SELECT rowid FROM " + quoteId(table) + " WHERE " + join(quoted(keys), " AND ", "% = ?")
                      + " ORDER BY rowid");
        find.bind(keyVals);
        std::vector<sqlite3_int64> rows;
        while (find.step()) rows.push_back(sqlite3_column_int64(find.st, 0));
        int mode = s->s.updateMode;
        if (rows.empty()) return s->s.updAddMismatch && add(vals);
        if (rows.size() > 1 && mode == UM_DISCARD) return false;
        if (mode != UM_EVERY) rows.resize(1);
        Row set, setVals;
        for (auto& c : cols) {
            auto f = std::find(names.begin(), names.end(), c);
            std::string v = f == names.end() ? "" : vals[f - names.begin()];
            if (f == names.end() ? s->s.updReplaceFull : (!v.empty() || s->s.updNull)) {
                set.push_back(quoteId(c));
                setVals.push_back(v);
            }
        }
        if (set.empty()) return true;
        Stmt upd(db, "UPDATE " + quoteId(table) + " SET " + join(set, ", ", "% = ?") + " WHERE rowid = ?");
        for (auto r : rows) {
            upd.bind(setVals);
            sqlite3_bind_int64(upd.st, (int)setVals.size() + 1, r);
            upd.step();
        }
        return true;
    }
    bool add(const Row& vals) {
        insert->bind(vals);
        insert->step();
        return true;
    }
    void close(bool commit) {
        delete insert;
        insert = nullptr;
        if (own) {
            own = false;
            bool ok = sqlite3_exec(db, commit ? "COMMIT" : "ROLLBACK", nullptr, nullptr, nullptr) == SQLITE_OK;
            std::string err = sqlite3_errmsg(db);
            sqlite3_close(db);   // rolls back a commit that failed
            if (commit && !ok) throw EcError(EC_IO, "SQL failed: " + err);
        }
    }
    void finish() override { close(true); }
    ~SqlWriter() { close(false); }
};

static Reader* openReader(Spoke* s) {
    if (s->s.type.empty()) throw EcError(EC_GENERAL, "The source has no spoke type");
    if (s->isSqlite()) return new SqlReader(s);
    return new CsvReader(s);
}

static Writer* openWriter(Spoke* s, sqlite3* tx, const Row& names, int mode) {
    if (s->isSqlite()) return new SqlWriter(s, tx, names, mode);
    return new CsvWriter(s, names, mode);
}

// Whether record n (from 1) is in the sample; *last is set on the last record a range takes.
static bool inSample(const SampleSpec& s, int n, bool* last) {
    int start = std::max(s.start, 1);
    if (s.type == SAMPLE_RANGE) {
        *last = s.count > 0 && n >= start + s.count - 1;
        return n >= start && (s.count <= 0 || n < start + s.count);
    }
    if (s.type == SAMPLE_EVERY) return n >= start && (n - start) % std::max(s.count, 1) == 0;
    return true;
}

static bool passes(const FilterSpec& f, ExprScope& scope) {
    for (auto& e : f.exprs)
        if (!exprTrue(evalExpr(e, scope))) return false;
    return true;
}

static std::map<std::string, std::string> fieldMap(const Row& names, const Row& vals) {
    std::map<std::string, std::string> m;
    for (size_t i = 0; i < names.size(); i++) m[names[i]] = vals[i];
    return m;
}

void runConversion(Conv* reg, Conv* rej, ConvEvents& ev) {
    Spoke* src = spokeOrThrow(reg, false);
    Spoke* trg = spokeOrThrow(reg, true);
    Spoke* rjt = rej ? rej->trg() : nullptr;
    ConvCounts& n = reg->counts;
    n = ConvCounts();
    reg->aborting = false;
    std::string title = "Conversion '" + reg->p.name + "'";
    try {
        if (trg->s.type.empty()) throw EcError(EC_GENERAL, "The target has no spoke type");
        if (!trg->supportsMode(trg->s.outputMode))
            throw EcError(EC_UNSUPPORTED, "The " + trg->s.type + " spoke does not support output mode "
                                          + std::to_string(trg->s.outputMode));
        logMessage(LOG_INFO, title + " started");
        std::unique_ptr<Reader> in(openReader(src));
        Row outNames;
        for (auto& m : trg->s.maps) outNames.push_back(m.first);
        if (outNames.empty()) outNames = in->names;
        std::unique_ptr<Writer> out(openWriter(trg, trg->isSqlite() ? reg->tx : nullptr, outNames, trg->s.outputMode));
        std::unique_ptr<Writer> rejects;
        std::map<std::string, std::string> locals;
        Row vals;
        bool last = false, tLast = false;
        int reached = 0;            // records that reached the target sample
        const int freq = reg->p.progressFrequency, srcLimit = src->s.filter.recordLimit;
        const int trgLimit = trg->s.filter.recordLimit;
        while (!last && !(srcLimit > 0 && n.read >= srcLimit) && !(trgLimit > 0 && n.write >= trgLimit)
               && !reg->aborting && in->next(vals)) {
            int rec = ++n.read;
            auto fields = fieldMap(in->names, vals);
            try {
                ExprScope scope;
                scope.fields = &fields;
                scope.vars = &reg->vars;
                scope.locals = &locals;
                bool keep = inSample(src->s.sample, rec, &last) && passes(src->s.filter, scope);
                if (keep) {
                    Row outVals = vals;
                    if (!trg->s.maps.empty()) {
                        outVals.clear();
                        for (auto& m : trg->s.maps) outVals.push_back(m.second.empty() ? "" : evalExpr(m.second, scope));
                    }
                    auto outFields = fieldMap(outNames, outVals);
                    scope.fields = &outFields;
                    keep = passes(trg->s.filter, scope) && inSample(trg->s.sample, ++reached, &tLast)
                           && out->write(outVals);
                }
                (keep ? n.write : n.discard)++;
                last = last || tLast;
            } catch (const EcError& e) {
                n.error++;
                logMessage(LOG_ERROR, title + ", record " + std::to_string(rec) + ": " + e.msg);
                if (rjt && !rjt->s.type.empty() && !rjt->conn(rjt->isSqlite() ? "Database" : "File").empty()) {
                    // A reject table in the target's database goes through the target's connection.
                    bool same = rjt->isSqlite() && trg->isSqlite() && rjt->conn("Database") == trg->conn("Database");
                    sqlite3* db = same ? static_cast<SqlWriter*>(out.get())->db : nullptr;
                    if (!rejects) rejects.reset(openWriter(rjt, db, in->names, OUT_REPLACE));
                    rejects->write(vals);
                    n.reject++;
                }
                ev.error(e.code, rec, e.msg);
            }
            if (freq > 0 && rec % freq == 0) ev.progress(0, n.read, n.error);
        }
        in.reset();                 // the source's read lock would keep a target in its file from committing
        if (rejects) rejects->finish();
        out->finish();
    } catch (const EcError& e) {
        logMessage(LOG_ERROR, title + " failed: " + e.msg);
        throw;
    }
    bool aborted = reg->aborting;
    ev.progress(aborted ? EC_ABORTED : 0, n.read, n.error);
    logMessage(LOG_INFO, title + (aborted ? " aborted" : " ended") + ": read " + std::to_string(n.read)
               + ", written " + std::to_string(n.write) + ", discarded " + std::to_string(n.discard)
               + ", errors " + std::to_string(n.error) + ", rejected " + std::to_string(n.reject));
}

// ---- natives ------------------------------------------------------------------------------
// Forwards the run's events to NConversion's fire…Event methods; a listener's exception stops
// the run and reaches the caller.
struct JavaEvents : ConvEvents {
    JNIEnv* env;
    jobject o;
    Conv* c;
    jmethodID onProgress, onError;
    JavaEvents(JNIEnv* e, jobject obj, Conv* cv) : env(e), o(obj), c(cv) {
        jclass k = env->GetObjectClass(o);
        onProgress = env->GetMethodID(k, "fireConversionProgressEvent", "(III)V");
        onError = env->GetMethodID(k, "fireConversionErrorEvent", "(IILjava/lang/String;)V");
        env->DeleteLocalRef(k);
    }
    void call(jmethodID m, const jvalue* args) {
        if (env->ExceptionCheck()) return;
        env->CallVoidMethodA(o, m, args);
        if (env->ExceptionCheck()) c->aborting = true;
    }
    void progress(int ret, int records, int errors) override {
        jvalue a[3];
        a[0].i = ret; a[1].i = records; a[2].i = errors;
        call(onProgress, a);
    }
    void error(int code, int record, const std::string& message) override {
        jvalue a[3];
        a[0].i = code; a[1].i = record; a[2].l = newJStr(env, message);
        call(onError, a);
        env->DeleteLocalRef(a[2].l);
    }
};

static Conv* txConv(JNIEnv* env, jobject o) {
    Conv* c = self<Conv>(env, o);
    if (!c) throw EcError(EC_GENERAL, "The conversion has been released");
    return c;
}
static Conv* openTx(JNIEnv* env, jobject o) {
    Conv* c = txConv(env, o);
    if (!c->tx) throw EcError(EC_GENERAL, "No transaction has been started");
    return c;
}

extern "C" {
JNIEXPORT void JNICALL Java_PrivoVia_ec_NConversion_Run(JNIEnv* env, jobject o) {
    Conv* c = self<Conv>(env, o);
    if (!c) return;
    JavaEvents ev(env, o, c);
    try {
        runConversion(c, getAs<Conv>(intField(env, o, "pDJRejectControl")), ev);
    } catch (const EcError& e) {
        if (!env->ExceptionCheck()) throwEC(env, e.code, e.msg);
    }
}

JNIEXPORT jboolean JNICALL Java_PrivoVia_ec_Transaction_CnvSupportsTx(JNIEnv* env, jobject o) {
    Conv* c = self<Conv>(env, o);
    return c && c->trg() && (c->trg()->supports() & SUP_TRANSACTIONS);
}
// Start opens the target database and begins; Run writes through it; End closes it (a
// transaction still open is rolled back).
JNIEXPORT void JNICALL Java_PrivoVia_ec_Transaction_StartCnvTx(JNIEnv* env, jobject o) {
    EC_TRY
    Conv* c = txConv(env, o);
    if (!c->tx) c->tx = openDb(spokeOrThrow(c, true)->conn("Database"), true);
    execSql(c->tx, "BEGIN");
    EC_CATCH(env, )
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_Transaction_PrepareCnvTx(JNIEnv* env, jobject o) {
    EC_TRY
    openTx(env, o);
    EC_CATCH(env, )
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_Transaction_CommitCnvTx(JNIEnv* env, jobject o) {
    EC_TRY
    execSql(openTx(env, o)->tx, "COMMIT");
    EC_CATCH(env, )
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_Transaction_RollbackCnvTx(JNIEnv* env, jobject o) {
    EC_TRY
    execSql(openTx(env, o)->tx, "ROLLBACK");
    EC_CATCH(env, )
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_Transaction_EndCnvTx(JNIEnv* env, jobject o) {
    EC_TRY
    Conv* c = openTx(env, o);
    if (!sqlite3_get_autocommit(c->tx)) execSql(c->tx, "ROLLBACK");
    sqlite3_close(c->tx);
    c->tx = nullptr;
    EC_CATCH(env, )
}
}
