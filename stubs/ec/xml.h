// Engine stand-in (libdjecjni.so): the small libxml2 helpers that the conversion XML
// (convxml.cpp) and the project XML (projxml.cpp) share.
#pragma once
#include <libxml/parser.h>
#include <libxml/tree.h>
#include <string>

inline bool is(xmlNodePtr n, const char* name) {
    return n->type == XML_ELEMENT_NODE && xmlStrEqual(n->name, BAD_CAST name);
}
inline std::string attr(xmlNodePtr n, const char* name) {
    xmlChar* v = xmlGetProp(n, BAD_CAST name);
    std::string s = v ? (const char*)v : "";
    xmlFree(v);
    return s;
}
inline std::string text(xmlNodePtr n) {
    xmlChar* v = xmlNodeGetContent(n);
    std::string s = v ? (const char*)v : "";
    xmlFree(v);
    return s;
}
inline xmlNodePtr add(xmlNodePtr parent, const char* name, const std::string& content = "") {
    return xmlNewTextChild(parent, nullptr, BAD_CAST name, content.empty() ? nullptr : BAD_CAST content.c_str());
}
inline void setAttr(xmlNodePtr n, const char* name, const std::string& v) {
    xmlSetProp(n, BAD_CAST name, BAD_CAST v.c_str());
}
inline void setAttr(xmlNodePtr n, const char* name, int v) { setAttr(n, name, std::to_string(v)); }
