// Engine stand-in (libdjecjni.so), a plain replacement for the missing native engine: the project
// run (NProject Run, RunStep, Abort, getAborted), the work of each step type, the events it
// raises through NProject's fire…Event methods, and project transactions (Transaction …PrjTx).
#include "project.h"
#include "messages.h"
#include "PrivoVia_ec_NProject.h"
#include "PrivoVia_ec_Transaction.h"
#include <libxml/parser.h>
#include <libxml/xmlschemas.h>
#include <sqlite3.h>
#include <chrono>
#include <cstdarg>
#include <fstream>
#include <set>
#include <sstream>
#include <sys/stat.h>
#include <sys/wait.h>
#include <unistd.h>

static const char *RUNNING = "Running", *SUCCESS = "Success",
                  *FAILURE = "Failure", *SKIPPED = "Skipped", *DISABLED = "Disabled", *ABORTED = "Aborted";

// ---- events: NProject's private fire…Event methods --------------------------------------
struct Events {
    JNIEnv* env;
    jobject prj;   // the NProject
    void fire(const char* name, const char* sig, ...) {
        va_list a;
        va_start(a, sig);
        env->CallVoidMethodV(prj, env->GetMethodID(env->GetObjectClass(prj), name, sig), a);
        va_end(a);
        if (env->ExceptionCheck()) env->ExceptionDescribe();   // a listener's fault does not stop the run
    }
    jstring s(const std::string& v) { return newJStr(env, v); }
    struct Frame {     // frees the event's local references
        JNIEnv* env;
        Frame(JNIEnv* e) : env(e) { env->PushLocalFrame(16); }
        ~Frame() { env->PopLocalFrame(nullptr); }
    };
    void status(const std::string& step, const std::string& msg) {
        Frame f(env);
        fire("fireProjectStatusEvent", "(Ljava/lang/String;Ljava/lang/String;)V", s(step), s(msg));
    }
    void result(const std::string& step, const Result& r) {
        Frame f(env);
        fire("fireProjectResultEvent", "(Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;III)V", s(step),
             s(r.status), r.code, s(r.message), r.errors, r.rejects, r.output);
    }
    void progress(const std::string& step, int n, int total) {
        Frame f(env);
        fire("fireProjectProgressEvent", "(Ljava/lang/String;Ljava/lang/String;II)V", s(step),
             s(std::to_string(n) + " of " + std::to_string(total) + " steps"), n, total ? n * 100 / total : 100);
    }
    void error(const std::string& step, const std::string& msg, int code) {
        Frame f(env);
        fire("fireProjectErrorEvent", "(Ljava/lang/String;Ljava/lang/String;I)V", s(step), s(msg), code);
    }
    void loading(const char* what, const std::string& name) {
        Frame f(env);
        fire(what, "(Ljava/lang/String;)V", s(name));
    }
    void loaded(const char* what, bool ok) { fire(what, "(Z)V", (jboolean)ok); }
};

// ---- small helpers ------------------------------------------------------------------------
static std::string readFile(const std::string& path) {
    std::ifstream in(path, std::ios::binary);
    if (!in) throw EcError(EC_NOT_FOUND, "Cannot read '" + path + "'");
    std::stringstream ss;
    ss << in.rdbuf();
    return ss.str();
}

static bool exists(const std::string& path) {
    struct stat st;
    return stat(path.c_str(), &st) == 0;
}

static std::string folderOf(const std::string& path) {
    size_t i = path.rfind('/');
    return i == std::string::npos ? "." : path.substr(0, i);
}

// ---- transactions on a project's transactional SQLite sessions ----------------------------
static std::vector<ResSession*> txSessions(Project* prj) {
    std::vector<ResSession*> v;
    for (int h : prj->sessions)
        if (ResSession* s = getAs<ResSession>(h))
            if (s->flag("Transactional")) v.push_back(s);
    return v;
}
static bool inTx(ResSession* s) { return s->db && !sqlite3_get_autocommit(s->db); }

enum TxOp { TX_START, TX_PREPARE, TX_COMMIT, TX_ROLLBACK, TX_END };
static void transact(Project* prj, TxOp op) {
    std::vector<ResSession*> v = txSessions(prj);
    if (v.empty()) throw EcError(EC_UNSUPPORTED, "The project has no transactional session");
    for (ResSession* s : v) {
        if (op == TX_START) {
            s->start();
            execSql(s->db, "BEGIN");
        } else if (op == TX_END) {
            if (inTx(s)) execSql(s->db, "ROLLBACK");
            s->end();
        } else if (!inTx(s)) {
            throw EcError(EC_GENERAL, "No transaction is open on session '" + s->get("Name") + "'");
        } else if (op != TX_PREPARE) {
            execSql(s->db, op == TX_COMMIT ? "COMMIT" : "ROLLBACK");
        }
    }
}

// ---- the run ------------------------------------------------------------------------------
struct Runner {
    Project* prj;
    Events& ev;
    Runner* parent;   // the run of the project whose project step runs this one
    bool logging = prj->flag("EnableLogging"), failed = false;

    void log(int type, const std::string& text) {
        if (logging) logMessage(type, "Project '" + prj->get("Name") + "': " + text);
    }
    void setResult(Step* s, const Result& r) {
        std::lock_guard<std::recursive_mutex> l(g_lock);
        *s->res() = r;
    }
    // The expression context attached to this project (or to a project running this one).
    ExprContext* context() {
        int me = prj->handle;
        int h = findObj([me](Obj* o) {
            ExprContext* c = dynamic_cast<ExprContext*>(o);
            return c && c->project == me;
        });
        if (!h && parent) return parent->context();
        if (!h) throw EcError(EC_NOT_FOUND, "No expression context is attached to the project");
        return getAs<ExprContext>(h);
    }
    void stopWith(std::function<void()> stop) {
        std::lock_guard<std::recursive_mutex> l(g_lock);
        prj->onAbort = stop;
    }

    bool ready(Step* s, const std::set<Step*>& finished) {
        for (const Pred& p : s->preds) {
            Step* x = prj->step(p.step);
            if (x && !finished.count(x)) return false;
        }
        return true;
    }
    bool holds(const Pred& p) {
        Step* x = prj->step(p.step);
        if (!x) return false;
        Result* r = x->res();
        if (r->status == DISABLED) return true;
        switch (p.cond) {
        case COND_COMPLETION: return r->status == SUCCESS || r->status == FAILURE;
        case COND_SUCCESS: return r->status == SUCCESS;
        case COND_FAILURE: return r->status == FAILURE;
        default: return x->type == ST_DECISION && r->status == SUCCESS && (r->code == 1) == (p.cond == COND_TRUE);
        }
    }

    void run() {
        if (logging && !parent && prj->flag("ClearLogBeforeRun")) clearLog();
        log(LOG_INFO, "started");
        std::set<Step*> finished;
        int total = (int)prj->steps.size();
        while (!prj->aborted) {
            Step* next = nullptr;
            for (int h : prj->steps) {
                Step* s = getAs<Step>(h);
                if (s && !finished.count(s) && ready(s, finished) &&
                    (!next || s->num("Priority") > next->num("Priority")))
                    next = s;
            }
            if (!next) break;
            finished.insert(next);
            bool go = !next->flag("Disabled");
            for (const Pred& p : next->preds) go = go && holds(p);
            if (go) {
                if (runStep(next) && prj->flag("BreakOnError")) break;
            } else {
                Result r;
                r.status = next->flag("Disabled") ? DISABLED : SKIPPED;
                setResult(next, r);
                ev.result(next->name, r);
            }
            ev.progress(next->name, (int)finished.size(), total);
        }
        Result pr;
        for (Step* s : finished) {
            pr.output += s->res()->output;
            pr.rejects += s->res()->rejects;
        }
        pr.status = prj->aborted ? ABORTED : failed ? FAILURE : SUCCESS;
        pr.code = failed;
        pr.errors = failed;
        log(failed ? LOG_ERROR : LOG_INFO, std::string("ended: ") + pr.status);
        std::lock_guard<std::recursive_mutex> l(g_lock);   // a caller that sees the result may run again
        *getAs<Result>(prj->result) = pr;
        prj->running = false;
    }

    // Runs one step; true when it failed and the failure counts (no IgnoreErrors).
    bool runStep(Step* s) {
        Result r;
        r.status = RUNNING;
        setResult(s, r);
        ev.status(s->name, RUNNING);
        r.status = SUCCESS;
        try {
            work(s, r);
        } catch (const EcError& e) {
            r.status = e.code == EC_ABORTED ? ABORTED : FAILURE;
            r.message = e.msg;
            if (!r.code) r.code = e.code;
            if (!r.errors && e.code != EC_ABORTED) r.errors = 1;
        }
        setResult(s, r);
        ev.result(s->name, r);
        log(r.status == FAILURE ? LOG_ERROR : LOG_INFO, "step '" + s->name + "': " + r.status +
            (r.message.empty() ? "" : ": " + r.message));
        if (r.status != FAILURE) return false;
        ev.error(s->name, r.message, r.code);
        if (s->flag("IgnoreErrors")) return false;
        failed = true;
        return true;
    }

    void work(Step* s, Result& r) {
        switch (s->type) {
        case ST_APPLICATION: return application(s, r);
        case ST_DECISION: r.code = exprTrue(expression(s)); return;
        case ST_SQL: return sql(s, r);
        case ST_DTS: return dts(s);
        case ST_CONVERSION: return conversion(s, r);
        case ST_PROJECT: return project(s, r);
        case ST_SEND: return send(s, r);
        case ST_RECEIVE: return receive(s, r);
        case ST_VALIDATOR: return validator(s, r);
        default: expression(s);
        }
    }

    std::string expression(Step* s) {
        std::string file = s->get("OverrideExprFile");
        std::map<std::string, std::string> locals;
        ExprScope scope;
        scope.vars = &prj->vars;
        scope.locals = &locals;
        return evalExpr(file.empty() ? s->get("Expression") : readFile(prj->resolve(file)), scope);
    }

    void application(Step* s, Result& r) {
        std::string cmd = expandMacros(s->get("CommandLine")), dir = prj->resolve(s->get("WorkingDirectory"));
        if (!dir.empty() && !exists(dir)) throw EcError(EC_NOT_FOUND, "No working directory '" + dir + "'");
        pid_t pid = fork();
        if (pid < 0) throw EcError(EC_GENERAL, "Cannot start '" + cmd + "'");
        if (pid == 0) {
            if (!dir.empty() && chdir(dir.c_str()) != 0) _exit(126);
            execl("/bin/sh", "sh", "-c", cmd.c_str(), (char*)nullptr);
            _exit(127);
        }
        int st = 0;
        waitpid(pid, &st, 0);
        r.code = WIFEXITED(st) ? WEXITSTATUS(st) : -1;
        if (r.code) throw EcError(EC_GENERAL, "'" + cmd + "' exited with code " + std::to_string(r.code));
    }

    ResSession* session(const std::string& name) {
        ResSession* ss = prj->session(name);
        if (!ss) throw EcError(EC_NOT_FOUND, "No resource session '" + name + "'");
        return ss;
    }

    void sql(Step* s, Result& r) {
        ResSession* ss = session(s->get("Session"));
        std::string file = s->get("OverrideSqlFile");
        std::string text = file.empty() ? s->get("QueryStatement") : readFile(prj->resolve(file));
        bool own = !ss->established();
        ss->start();
        int before = sqlite3_total_changes(ss->db);
        try {
            execSql(ss->db, text, &r.output);
        } catch (const EcError&) {
            if (own) ss->end();
            throw;
        }
        r.output += sqlite3_total_changes(ss->db) - before;
        if (own) ss->end();
    }

    void dts(Step* s) {
        int loc = s->num("PackageLocation");
        if (loc < DTS_STORAGEFILE)
            throw EcError(EC_UNSUPPORTED, "DTS package location " + std::to_string(loc) +
                          " (a server) is not available; the stand-in runs package files only");
        std::string file = prj->resolve(s->get("File"));
        if (!exists(file)) throw EcError(EC_NOT_FOUND, "No DTS package file '" + file + "'");
    }

    // Forwards a conversion's events to the project's listeners; a progress event waits for the
    // next, so that the last goes with 100 percent.
    struct ConvForward : ConvEvents {
        Events& ev;
        bool held = false;
        int read = 0, ret = 0;
        ConvForward(Events& e) : ev(e) {}
        void send(int percent) {
            if (held) ev.fire("fireConversionStepProgressEvent", "(III)V", read, ret, percent);
            held = false;
        }
        void progress(int rc, int records, int) override {
            send(0);
            held = true;
            read = records;
            ret = rc;
        }
        void error(int code, int record, const std::string& message) override {
            Events::Frame f(ev.env);
            ev.fire("fireConversionStepErrorEvent", "(IILjava/lang/String;)V", record, code, ev.s(message));
        }
    };

    // Loads SpecFile (and the maps of MapFile, a conversion file too), applies the step's
    // sessions and overrides, and runs it.
    void conversion(Step* s, Result& r) {
        std::string spec = prj->resolve(s->get("SpecFile")), maps = s->get("MapFile"), name = s->get("ConversionName");
        ConvJob job;
        ev.loading("fireConversionStepLoadingEvent", spec);
        try {
            job.load(spec);
            if (!name.empty() && name != job.conv()->p.name)
                throw EcError(EC_NOT_FOUND, "'" + spec + "' holds conversion '" + job.conv()->p.name +
                              "', not '" + name + "'");
            if (!maps.empty()) {
                ConvJob m;
                m.load(prj->resolve(maps));
                spokeOrThrow(job.conv(), true)->s.maps = spokeOrThrow(m.conv(), true)->s.maps;
            }
        } catch (const EcError&) {
            ev.loaded("fireConversionStepLoadedEvent", false);
            throw;
        }
        ev.loaded("fireConversionStepLoadedEvent", true);
        for (int side : {SIDE_SOURCE, SIDE_TARGET}) {
            std::string k = std::to_string(side);
            std::string sess = s->get("Session" + k);
            if (!sess.empty()) job.setSession(side, prj->resolve(session(sess)->get("Database")));
            if (s->flag("UseFilterOverride" + k)) job.setFilter(side, s->filter[side]);
            if (s->flag("UseSampleOverride" + k)) job.setSample(side, s->sample[side]);
        }
        ConvForward fw(ev);
        stopWith([&job]() { job.abort(); });
        try {
            job.run(fw);
        } catch (const EcError&) {
            stopWith(nullptr);
            throw;
        }
        stopWith(nullptr);
        fw.send(100);
        ConvCounts n = job.counts();
        r.output = n.write;
        r.errors = n.error;
        r.rejects = n.reject;
        if (prj->aborted) throw EcError(EC_ABORTED, "The conversion was aborted");
    }

    void project(Step* s, Result& r) {
        std::string spec = prj->resolve(s->get("SpecFile"));
        ev.loading("fireProjectStepLoadingEvent", spec);
        Project* sub = new Project();
        struct Drop { int h; ~Drop() { dropObj(h); } } drop{sub->handle};
        try {
            loadProject(sub, spec, s->get("ProjectName"), folderOf(spec));
        } catch (const EcError&) {
            ev.loaded("fireProjectStepLoadedEvent", false);
            throw;
        }
        ev.loaded("fireProjectStepLoadedEvent", true);
        bool tx = s->flag("Transactional") && !txSessions(sub).empty();
        if (tx) transact(sub, TX_START);
        stopWith([sub]() { sub->aborted = true; });
        Runner inner{sub, ev, this};
        inner.run();
        stopWith(nullptr);
        Result* sr = getAs<Result>(sub->result);
        if (tx) {
            transact(sub, sr->status == SUCCESS ? TX_COMMIT : TX_ROLLBACK);
            transact(sub, TX_END);
        }
        r.output = sr->output;
        r.rejects = sr->rejects;
        if (sr->status != SUCCESS)
            throw EcError(sr->status == ABORTED ? EC_ABORTED : EC_GENERAL,
                          "Project '" + sub->get("Name") + "' ended with " + sr->status);
    }

    QueueSession* queue(Step* s) {
        QueueSession* q = prj->queue(s->get("Session"));
        if (!q) throw EcError(EC_NOT_FOUND, "No queue session '" + s->get("Session") + "'");
        q->start();
        return q;
    }

    // Moves the named message of the attached context into the queue folder, as a file.
    void send(Step* s, Result& r) {
        std::string name = s->get("MessageName"), dir = queue(s)->folder(s->get("QueueName"));
        ExprContext* c = context();
        mkdir(dir.c_str(), 0777);
        std::lock_guard<std::recursive_mutex> l(g_lock);
        MessageData* m = findMessage(c, name);
        if (!m) throw EcError(EC_NOT_FOUND, "No message named '" + name + "'");
        std::ofstream out(dir + "/" + name, std::ios::binary);
        if (!(out << serialiseMessage(*m))) throw EcError(EC_IO, "Cannot write to queue '" + dir + "'");
        for (size_t i = 0; i < c->messages.size(); i++)
            if (c->messages[i].first == name) c->messages.erase(c->messages.begin() + i);
        r.output = 1;
    }

    // Moves the named message from the queue folder into the attached context, waiting up to
    // the session's ReceiveTimeout seconds for it.
    void receive(Step* s, Result& r) {
        QueueSession* q = queue(s);
        std::string name = s->get("MessageName"), file = q->folder(s->get("QueueName")) + "/" + name;
        ExprContext* c = context();
        auto until = std::chrono::steady_clock::now() + std::chrono::seconds(atoi(q->option("ReceiveTimeout").c_str()));
        while (!exists(file)) {
            if (prj->aborted) throw EcError(EC_ABORTED, "Aborted while waiting for message '" + name + "'");
            if (std::chrono::steady_clock::now() >= until)
                throw EcError(EC_NOT_FOUND, "No message '" + name + "' in queue '" + s->get("QueueName") + "'");
            usleep(50000);
        }
        std::string data = readFile(file);
        std::lock_guard<std::recursive_mutex> l(g_lock);
        restoreMessage(*c, name, data);
        remove(file.c_str());
        r.output = 1;
    }

    void validator(Step* s, Result& r) {
        std::string file = prj->resolve(s->get("ConnectInfo")), type = s->get("ValidatorType");
        if (type != VALIDATORS[0] && type != VALIDATORS[1])
            throw EcError(EC_BAD_VALUE, "Unknown validator type '" + type + "'");
        if (!exists(file)) throw EcError(EC_NOT_FOUND, "No document '" + file + "'");
        xmlDocPtr doc = xmlReadFile(file.c_str(), nullptr, XML_PARSE_NONET | XML_PARSE_NOERROR | XML_PARSE_NOWARNING);
        if (!doc) {
            const xmlError* e = xmlGetLastError();
            throw EcError(EC_BAD_VALUE, "'" + file + "' is not well-formed XML: " +
                          (e && e->message ? e->message : ""));
        }
        struct Faults { int n = 0; std::string first; } faults;
        if (type == VALIDATORS[1]) {
            std::string schema = prj->resolve(s->option("SchemaFile"));
            xmlSchemaParserCtxtPtr pc = xmlSchemaNewParserCtxt(schema.c_str());
            xmlSchemaSetParserStructuredErrors(pc, [](void*, xmlErrorPtr) {}, nullptr);
            xmlSchemaPtr xs = xmlSchemaParse(pc);
            xmlSchemaFreeParserCtxt(pc);
            if (!xs) {
                xmlFreeDoc(doc);
                throw EcError(EC_BAD_VALUE, "Cannot read the schema '" + schema + "'");
            }
            xmlSchemaValidCtxtPtr vc = xmlSchemaNewValidCtxt(xs);
            xmlSchemaSetValidStructuredErrors(vc, [](void* f, xmlErrorPtr e) {
                Faults* x = (Faults*)f;
                if (!x->n++) x->first = e->message ? e->message : "";
            }, &faults);
            xmlSchemaValidateDoc(vc, doc);
            xmlSchemaFreeValidCtxt(vc);
            xmlSchemaFree(xs);
        }
        xmlFreeDoc(doc);
        r.errors = faults.n;
        if (faults.n) throw EcError(EC_BAD_VALUE, "'" + file + "' does not match its schema: " + faults.first);
    }
};

static void runProject(Project* prj, JNIEnv* env, jobject o) {
    Events ev{env, o};
    Runner r{prj, ev, nullptr};
    r.run();
}

// ---- natives ------------------------------------------------------------------------------
static Project* idle(JNIEnv* env, jobject o) {
    Project* prj = projectOf(env, o);
    if (prj && prj->running.exchange(true)) throw EcError(EC_GENERAL, "The project is running");
    if (prj && prj->worker.joinable()) prj->worker.join();
    return prj;
}

extern "C" {
// Run(true) runs on the calling thread; Run(false) on a thread of its own, and returns at once.
JNIEXPORT void JNICALL Java_PrivoVia_ec_NProject_Run(JNIEnv* env, jobject o, jboolean wait) {
    EC_TRY
    Project* prj = idle(env, o);
    if (!prj) return;
    {
        std::lock_guard<std::recursive_mutex> l(g_lock);
        for (int h : prj->steps)
            if (Step* s = getAs<Step>(h)) *s->res() = Result();
        *getAs<Result>(prj->result) = Result();
        getAs<Result>(prj->result)->status = RUNNING;
        prj->aborted = false;
    }
    if (wait) return runProject(prj, env, o);
    jobject g = env->NewGlobalRef(o);
    prj->worker = std::thread([prj, g]() {
        JNIEnv* e = threadEnv();
        runProject(prj, e, g);
        e->DeleteGlobalRef(g);
        g_vm->DetachCurrentThread();
    });
    EC_CATCH(env, )
}

JNIEXPORT void JNICALL Java_PrivoVia_ec_NProject_RunStep(JNIEnv* env, jobject o, jstring name) {
    EC_TRY
    Project* prj = idle(env, o);
    if (!prj) return;
    struct Done { Project* p; ~Done() { p->running = false; } } done{prj};
    prj->aborted = false;   // an earlier run's Abort does not stop this step
    Step* s = prj->stepOrThrow(jstr(env, name));
    Events ev{env, o};
    Runner{prj, ev, nullptr}.runStep(s);
    EC_CATCH(env, )
}

JNIEXPORT void JNICALL Java_PrivoVia_ec_NProject_Abort(JNIEnv* env, jobject o) {
    Project* prj = projectOf(env, o);
    if (!prj) return;
    prj->aborted = true;
    std::lock_guard<std::recursive_mutex> l(g_lock);
    if (prj->onAbort) prj->onAbort();
}

JNIEXPORT jboolean JNICALL Java_PrivoVia_ec_NProject_getAborted(JNIEnv* env, jobject o) {
    Project* prj = projectOf(env, o);
    return prj && prj->aborted;
}

// ---- Transaction on a project (getCPtr: the project) --------------------------------------
#define PRJ_TX(Name, op) \
JNIEXPORT void JNICALL Java_PrivoVia_ec_Transaction_##Name##PrjTx(JNIEnv* env, jobject o) { \
    EC_TRY if (Project* prj = projectOf(env, o)) transact(prj, op); EC_CATCH(env, ) }
PRJ_TX(Start, TX_START)
PRJ_TX(Prepare, TX_PREPARE)
PRJ_TX(Commit, TX_COMMIT)
PRJ_TX(Rollback, TX_ROLLBACK)
PRJ_TX(End, TX_END)
}
