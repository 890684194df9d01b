// Archive stand-in (libdjutil.so): a plain replacement for the missing native archive library.
// archive.h holds the archive and manifest objects that its sources share, over libzip.
#pragma once
#include "djar.h"
#include "PrivoVia_djar_DJarFile.h"
#include <vector>
#include <zip.h>

#define DJ(code) PrivoVia_djar_DJarFile_##code   // the DJarFile error codes and methods
#define MANIFEST_NAME "META-INF/MANIFEST.MF"

// A manifest: sections[0] holds the main attributes (name ""), the others are named sections.
struct Section {
    std::string name;
    std::vector<std::pair<std::string, std::string>> attrs;
};
struct Manifest : DjObj {
    std::vector<Section> sections{1};
    std::string saved;                                  // the text the archive holds
    Section* find(const std::string& name);             // nullptr when absent
    std::string get(const std::string& section, const std::string& key);
    void set(const std::string& section, const std::string& key, const std::string& value);
    void parse(const std::string& text);
    std::string text() const;
};

// An open archive. Java sees its entries by position: the libzip indices not deleted.
struct Archive : DjObj {
    std::string path;
    zip_t* za = nullptr;
    int man = 0;                        // manifest handle, 0 when the archive has none
    std::vector<zip_uint64_t> live;     // position -> libzip index
    std::map<int, std::string> reads;   // position -> bytes set up by nSetupRead
    ~Archive();
    void open(int flags);
    void index();                       // rebuilds live after a change
    bool has(int pos) { return pos >= 0 && pos < (int)live.size(); }
    bool stat(int pos, zip_stat_t& st);
    std::string read(int pos, const std::string& password);
    void save();
    Manifest* manifest() { return djAs<Manifest>(man); }
    Manifest* needManifest();           // creates an empty one when missing
    bool sealed() { return manifest() && manifest()->get("", "Sealed") == "true"; }
};
Archive* needArchive(int h);            // throws GENERIC for a closed archive
[[noreturn]] void zipFail(int code, zip_error_t* err, const std::string& what);
