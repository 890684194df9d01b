// Engine stand-in (libdjecjni.so), a plain replacement for the missing native engine: the
// stand-in's project XML (libxml2). A file holds projects by name:
//   <projects><project name="..."> <prop name="...">value</prop> <variable .../> <annotation/>
//     <session>props</session> <queuesession>props</queuesession>
//     <step name="..." type="N"> props, <predecessor step="..." condition="N"/>, variables,
//       annotations, <option name="...">value</option>, (conversion step overrides)
//       <filter side="0|1" limit="N"><expression>...</expression></filter>,
//       <sample side="0|1" type="N" start="N" count="N"/> </step> </project></projects>
#include "project.h"
#include "xml.h"

// ---- save ---------------------------------------------------------------------------------
static void writeNamed(xmlNodePtr n, const char* tag, const std::map<std::string, std::string>& m) {
    for (auto& kv : m) setAttr(add(n, tag, kv.second), "name", kv.first);
}

static void writeCommon(xmlNodePtr n, const Props& p, const VarList& vars, const std::vector<std::string>& notes) {
    writeNamed(n, "prop", p.p);
    for (const Variable& v : vars) {
        xmlNodePtr x = add(n, "variable", v.value);
        setAttr(x, "name", v.name);
        setAttr(x, "type", v.type);
        setAttr(x, "description", v.description);
    }
    for (const std::string& a : notes) add(n, "annotation", a);
}

static xmlNodePtr writeProject(Project* prj) {
    xmlNodePtr n = xmlNewNode(nullptr, BAD_CAST "project");
    setAttr(n, "name", prj->get("Name"));
    writeCommon(n, *prj, prj->vars, prj->notes);
    for (int h : prj->sessions)
        if (ResSession* s = getAs<ResSession>(h)) writeCommon(add(n, "session"), *s, {}, {});
    for (int h : prj->queues)
        if (QueueSession* q = getAs<QueueSession>(h)) {
            xmlNodePtr x = add(n, "queuesession");
            writeCommon(x, *q, {}, {});
            writeNamed(x, "option", q->options);
        }
    for (int h : prj->steps) {
        Step* s = getAs<Step>(h);
        if (!s) continue;
        xmlNodePtr x = add(n, "step");
        setAttr(x, "name", s->name);
        setAttr(x, "type", std::to_string(s->type));
        writeCommon(x, *s, s->vars, s->notes);
        for (const Pred& p : s->preds) {
            xmlNodePtr y = add(x, "predecessor");
            setAttr(y, "step", p.step);
            setAttr(y, "condition", std::to_string(p.cond));
        }
        writeNamed(x, "option", s->options);
        for (int side = 0; s->type == ST_CONVERSION && side < 2; side++) {
            xmlNodePtr f = add(x, "filter");
            setAttr(f, "side", std::to_string(side));
            setAttr(f, "limit", std::to_string(s->filter[side].recordLimit));
            for (const std::string& e : s->filter[side].exprs) add(f, "expression", e);
            xmlNodePtr y = add(x, "sample");
            setAttr(y, "side", std::to_string(side));
            setAttr(y, "type", std::to_string(s->sample[side].type));
            setAttr(y, "start", std::to_string(s->sample[side].start));
            setAttr(y, "count", std::to_string(s->sample[side].count));
        }
    }
    return n;
}

// An empty name finds the first project unless exact (Save matches names exactly).
static xmlNodePtr findProject(xmlNodePtr root, const std::string& name, bool exact = false) {
    for (xmlNodePtr c = root->children; c; c = c->next)
        if (is(c, "project") && ((!exact && name.empty()) || attr(c, "name") == name)) return c;
    return nullptr;
}

static xmlDocPtr readDoc(const std::string& path) {
    xmlDocPtr doc = xmlReadFile(path.c_str(), nullptr, XML_PARSE_NOBLANKS | XML_PARSE_NOERROR | XML_PARSE_NOWARNING);
    xmlNodePtr root = doc ? xmlDocGetRootElement(doc) : nullptr;
    if (root && is(root, "projects")) return doc;
    xmlFreeDoc(doc);
    return nullptr;
}

// The project replaces the one saved under oldName (its name before a rename); the file's
// other projects stay.
void saveProject(Project* prj, const std::string& path, const std::string& oldName) {
    xmlDocPtr doc = readDoc(path);
    if (!doc) {
        doc = xmlNewDoc(BAD_CAST "1.0");
        xmlDocSetRootElement(doc, xmlNewNode(nullptr, BAD_CAST "projects"));
    }
    xmlNodePtr root = xmlDocGetRootElement(doc);
    xmlNodePtr node = writeProject(prj);
    if (xmlNodePtr old = findProject(root, oldName.empty() ? prj->get("Name") : oldName, true)) {
        xmlReplaceNode(old, node);
        xmlFreeNode(old);
    } else {
        xmlAddChild(root, node);
    }
    int rc = xmlSaveFormatFileEnc(path.c_str(), doc, "UTF-8", 1);
    xmlFreeDoc(doc);
    if (rc < 0) throw EcError(EC_IO, "Cannot write the project file '" + path + "'");
}

// ---- load ---------------------------------------------------------------------------------
// Reads a prop, variable or annotation child; false for any other element.
static bool readCommon(xmlNodePtr c, Props& p, VarList* vars, std::vector<std::string>* notes) {
    if (is(c, "prop")) p.p[attr(c, "name")] = text(c);
    else if (is(c, "variable") && vars)
        vars->push_back({attr(c, "name"), attr(c, "type"), attr(c, "description"), text(c)});
    else if (is(c, "annotation") && notes) notes->push_back(text(c));
    else return false;
    return true;
}

static int num(xmlNodePtr n, const char* name) { return atoi(attr(n, name).c_str()); }

template <class T> static T* readSession(xmlNodePtr n, Project* prj, std::vector<int>& list) {
    T* s = new T();
    s->owner = prj->handle;
    for (xmlNodePtr c = n->children; c; c = c->next) readCommon(c, *s, nullptr, nullptr);
    list.push_back(putObj(s));
    return s;
}

static void readStep(xmlNodePtr n, Project* prj) {
    Step* s = getAs<Step>(addStep(prj, attr(n, "name"), num(n, "type")));
    for (xmlNodePtr c = n->children; c; c = c->next) {
        int side = num(c, "side") == 1;
        if (readCommon(c, *s, &s->vars, &s->notes)) continue;
        if (is(c, "predecessor")) s->preds.push_back({attr(c, "step"), num(c, "condition")});
        else if (is(c, "option")) s->options[attr(c, "name")] = text(c);
        else if (is(c, "sample")) s->sample[side] = {num(c, "type"), num(c, "start"), num(c, "count")};
        else if (is(c, "filter")) {
            s->filter[side].recordLimit = num(c, "limit");
            for (xmlNodePtr e = c->children; e; e = e->next)
                if (is(e, "expression")) s->filter[side].exprs.push_back(text(e));
        }
    }
}

void loadProject(Project* prj, const std::string& path, const std::string& name, const std::string& dataInits) {
    if (prj->running) throw EcError(EC_GENERAL, "The project is running");
    xmlDocPtr doc = readDoc(path);
    if (!doc) throw EcError(EC_IO, "Cannot read the project file '" + path + "'");
    xmlNodePtr n = findProject(xmlDocGetRootElement(doc), name);
    if (!n) {
        xmlFreeDoc(doc);
        throw EcError(EC_NOT_FOUND, "No project named '" + name + "' in '" + path + "'");
    }
    prj->clear();
    prj->dataInits = dataInits;
    try {
        for (xmlNodePtr c = n->children; c; c = c->next) {
            if (readCommon(c, *prj, &prj->vars, &prj->notes)) continue;
            if (is(c, "session")) readSession<ResSession>(c, prj, prj->sessions);
            else if (is(c, "queuesession")) {
                QueueSession* q = readSession<QueueSession>(c, prj, prj->queues);
                for (xmlNodePtr o = c->children; o; o = o->next)
                    if (is(o, "option")) q->options[attr(o, "name")] = text(o);
            }
            else if (is(c, "step")) readStep(c, prj);
        }
    } catch (const EcError&) {
        xmlFreeDoc(doc);
        throw;
    }
    xmlFreeDoc(doc);
}
