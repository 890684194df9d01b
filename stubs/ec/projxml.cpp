// Engine stand-in (libdjecjni.so), a plain replacement for the missing native engine: the
// stand-in's project XML (libxml2). A file holds projects by name:
//   <projects><project name="..."> <prop name="...">value</prop> <variable .../> <annotation/>
//     <session>props</session> <queuesession>props</queuesession>
//     <step name="..." type="N"> props, <predecessor step="..." condition="N"/>, variables,
//       annotations </step> </project></projects>
#include "project.h"
#include <libxml/parser.h>
#include <libxml/tree.h>

static bool is(xmlNodePtr n, const char* name) {
    return n->type == XML_ELEMENT_NODE && !xmlStrcmp(n->name, BAD_CAST name);
}
static std::string attr(xmlNodePtr n, const char* name) {
    xmlChar* v = xmlGetProp(n, BAD_CAST name);
    std::string s = v ? (const char*)v : "";
    xmlFree(v);
    return s;
}
static std::string text(xmlNodePtr n) {
    xmlChar* v = xmlNodeGetContent(n);
    std::string s = v ? (const char*)v : "";
    xmlFree(v);
    return s;
}
static xmlNodePtr add(xmlNodePtr parent, const char* name, const std::string& content = "") {
    return xmlNewTextChild(parent, nullptr, BAD_CAST name, content.empty() ? nullptr : BAD_CAST content.c_str());
}
static void setAttr(xmlNodePtr n, const char* name, const std::string& v) {
    xmlSetProp(n, BAD_CAST name, BAD_CAST v.c_str());
}

// ---- save ---------------------------------------------------------------------------------
static void writeCommon(xmlNodePtr n, const Props& p, const VarList& vars, const std::vector<std::string>& notes) {
    for (auto& kv : p.p) setAttr(add(n, "prop", kv.second), "name", kv.first);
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
        if (QueueSession* q = getAs<QueueSession>(h)) writeCommon(add(n, "queuesession"), *q, {}, {});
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
    }
    return n;
}

static xmlNodePtr findProject(xmlNodePtr root, const std::string& name) {
    for (xmlNodePtr c = root->children; c; c = c->next)
        if (is(c, "project") && (name.empty() || attr(c, "name") == name)) return c;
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
    if (xmlNodePtr old = findProject(root, oldName.empty() ? prj->get("Name") : oldName)) {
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
    else if (is(c, "variable") && vars) vars->push_back({attr(c, "name"), attr(c, "type"), attr(c, "description"), text(c)});
    else if (is(c, "annotation") && notes) notes->push_back(text(c));
    else return false;
    return true;
}

template <class T> static void readSession(xmlNodePtr n, Project* prj, std::vector<int>& list) {
    T* s = new T();
    s->owner = prj->handle;
    for (xmlNodePtr c = n->children; c; c = c->next) readCommon(c, *s, nullptr, nullptr);
    list.push_back(putObj(s));
}

static void readStep(xmlNodePtr n, Project* prj) {
    Step* s = getAs<Step>(addStep(prj, attr(n, "name"), atoi(attr(n, "type").c_str())));
    for (xmlNodePtr c = n->children; c; c = c->next)
        if (!readCommon(c, *s, &s->vars, &s->notes) && is(c, "predecessor"))
            s->preds.push_back({attr(c, "step"), atoi(attr(c, "condition").c_str())});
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
            else if (is(c, "queuesession")) readSession<QueueSession>(c, prj, prj->queues);
            else if (is(c, "step")) readStep(c, prj);
        }
    } catch (const EcError&) {
        xmlFreeDoc(doc);
        throw;
    }
    xmlFreeDoc(doc);
}
