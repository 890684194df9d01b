// Engine stand-in: the messages of a shared expression context (a plain replacement for the
// missing native engine's messaging, written from Message / NMessage). See messages.cpp.
#pragma once
#include "core.h"

// Property types (README "Message property types").
enum { PROP_NONE = 0, PROP_STRING = 1, PROP_INT = 2, PROP_LONG = 3, PROP_DOUBLE = 4, PROP_BYTES = 5 };

struct Property {
    int type = PROP_NONE;
    std::string value;      // the text, the bytes, or the number written as text
};

struct MessageData {
    std::string body;       // the bytes, or the text in UTF-8 when bytes is false
    bool bytes = false;     // the body is bytes (follows the last setter)
    long long encoding = 0; // DJ_CSET_ENCODING: how bytes read as text and text becomes bytes
    std::map<std::string, Property> props;
    std::vector<std::weak_ptr<MessageData>> attachments;  // other messages of the same context
};

// The message of that name in c, or nullptr (c may be nullptr).
MessageData* findMessage(ExprContext* c, const std::string& name);

// For queues: a message's body, flag, encoding and properties as bytes, and back. Restoring
// replaces the message of that name in c or adds it; bad data throws EcError(EC_BAD_VALUE).
std::string serialiseMessage(const MessageData& m);
void restoreMessage(ExprContext& c, const std::string& name, const std::string& data);
