// Engine stand-in (libdjecjni.so): the conversion data model, part of the plain replacement for
// the missing native engine (see core.h). conversion.cpp, spokes.cpp, convxml.cpp and run.cpp
// share it; the end of this file is the small API a project's conversion step calls.
#pragma once
#include "core.h"
#include <istream>
struct sqlite3;

// ---- numbers (README, "Conversions") ------------------------------------------------------
enum { OPT_TEXT = 0, OPT_INTEGER = 1, OPT_BOOLEAN = 2 };            // option data types
enum { OPT_FREE = 0, OPT_LIST = 1 };                                // option types
enum { SAMPLE_ALL = 0, SAMPLE_RANGE = 1, SAMPLE_EVERY = 2 };         // sample types
enum { OUT_REPLACE = 0, OUT_APPEND = 1, OUT_UPDATE = 2 };            // target output modes
enum { SUP_TRANSACTIONS = 1, SUP_QUERY = 2, SUP_TABLES = 4, SUP_ESTIMATE = 8 };   // Supports bits
enum { LAYOUT_ERROR = 0, LAYOUT_IGNORE = 1 };                       // layout mismatch options
enum { UM_FIRST = 1, UM_EVERY = 2, UM_DISCARD = 4 };                // UPDATE_MODE
enum { SIDE_SOURCE = 0, SIDE_TARGET = 1 };

// ---- options (NOptions, NOption, NOptionAllowableValues) ----------------------------------
struct Allowed { std::string name, value, description; };
struct OptionDef {
    std::string name, description, def;
    int datatype;
    std::vector<Allowed> allowed;       // empty: any value
};
// Whatever an options wrapper's getCPtr() names derives from HasOptions (a spoke here; a
// session or step elsewhere), so the option natives read and set its options.
struct HasOptions {
    virtual ~HasOptions() {}
    virtual const std::vector<OptionDef>& optionDefs() const = 0;
    virtual std::map<std::string, std::string>& optionValues() = 0;   // set values by name
    std::string option(const std::string& name);                      // value, or the default
};

// ---- samples and filters ------------------------------------------------------------------
struct SampleSpec { int type = SAMPLE_ALL, start = 0, count = 0; };
struct FilterSpec { std::vector<std::string> exprs; int recordLimit = 0; };
// A project's conversion step object derives from this too: NSampleInfo / NFilterExpressions
// built on its pConvStep (getSrcTrg() 0 source, 1 target) reach these overrides.
struct ConvOverrides {
    virtual ~ConvOverrides() {}
    SampleSpec sample[2];
    FilterSpec filter[2];
};

// ---- spokes (a source, a target or the reject target) -------------------------------------
extern const std::vector<std::string> CONN_FIELDS;   // connection field names, in field-id order
struct SpokeSettings {
    std::string type;                                  // a name of SPOKES, or "" until set
    std::map<std::string, std::string> conn;          // connection fields by name
    std::map<std::string, std::string> options;       // option values by name
    SampleSpec sample;
    FilterSpec filter;
    std::vector<std::pair<std::string, std::string>> maps;   // target field, expression
    std::vector<std::string> updateFields;
    bool updReplaceFull = false, updNull = false, updAddMismatch = false;
    int updateMode = UM_FIRST, outputMode = OUT_REPLACE, layoutMismatch = LAYOUT_ERROR;
};
struct Spoke : Obj, HasOptions {
    SpokeSettings s;
    bool target = false, connected = false;
    const std::vector<OptionDef>& optionDefs() const override;
    std::map<std::string, std::string>& optionValues() override { return s.options; }
    std::string conn(const char* field) const;         // the field with macros expanded
    bool isSqlite() const { return s.type == SPOKES[1]; }
    int supports() const;                              // SUP_ bits of the spoke type
    char separator() { return option("FieldSeparator")[0]; }   // ASCII options
    bool header() { return option("Header") == "True"; }
    bool supportsMode(int mode) const;
};

// ---- a conversion control (NConversion's regular or reject control) -----------------------
struct ConvSettings {
    std::string name, author, description, version, dateModified;
    int truncation = 0, overflow = 0, nullHandling = 0, autoMapping = 0, progressFrequency = 0;
    std::vector<std::string> modules;
};
struct ConvCounts { int read = 0, write = 0, discard = 0, error = 0, reject = 0; };
struct Conv : HasVars {          // vars: the global variables (regular control)
    bool regular = true;
    int refs = 0;                // the wrappers (IncRefCount/DecRefCount) that count on it
    bool released = false;       // deleteCR: dropped once refs is back at 0
    ConvSettings p;
    int source = 0, target = 0;  // spoke handles (a reject control uses only target)
    ConvCounts counts;
    std::atomic<bool> aborting{false};
    sqlite3* tx = nullptr;       // the target database while a transaction is open
    Spoke* src() const { return getAs<Spoke>(source); }
    Spoke* trg() const { return getAs<Spoke>(target); }
    ~Conv();
};
int newControl(bool regular);                          // a control with fresh spokes
void resetControl(Conv* c);                            // back to a fresh conversion's settings
Spoke* spokeOrThrow(Conv* c, bool target);
void setSpokeType(Spoke* s, const std::string& type);  // EcError for an unknown name

// spokes.cpp helpers the run shares
sqlite3* openDb(const std::string& path, bool create);   // EcError when it cannot
std::string quoteId(const std::string& name);                    // "name" for SQL
// Reads one delimited record (quotes "..." with "" inside); false at the end of the input.
bool readRecord(std::istream& in, char sep, std::vector<std::string>& out);
// run.cpp: runs sql as given; rows (when given) counts the rows it returns. EcError(EC_IO) on failure.
void execSql(sqlite3* db, const std::string& sql, int* rows = nullptr);

// convxml.cpp: the stand-in's XML of a conversion (regular control with its reject control)
void saveConversion(Conv* reg, Conv* rej, const std::string& path);
void loadConversion(Conv* reg, Conv* rej, const std::string& text, bool isFile);

// run.cpp
struct ConvEvents {              // what a run reports; override what you forward
    virtual ~ConvEvents() {}
    virtual void progress(int ret, int records, int errors) {}
    virtual void error(int code, int record, const std::string& message) {}
};
void runConversion(Conv* reg, Conv* rej, ConvEvents& ev);   // EcError when it cannot run

// ---- API for a project's conversion step ----------------------------------------------------
// ConvJob job; job.load(spec); job.setSession(SIDE_TARGET, dbPath); job.setFilter(...);
// job.run(events); job.counts(). Every failure is an EcError.
struct ConvJob {
    int control, reject;         // handles of the regular and the reject control
    ConvJob();
    ConvJob(const ConvJob&) = delete;
    ~ConvJob();
    Conv* conv() const { return getAs<Conv>(control); }
    void load(const std::string& specFile);
    void setSession(int side, const std::string& database);   // an SQLite database file
    void setFilter(int side, const FilterSpec& f);
    void setSample(int side, const SampleSpec& s);
    void run(ConvEvents& ev);
    void abort();                // from another thread or an event: stops after the record
    ConvCounts counts() const;
};
