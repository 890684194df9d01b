package PrivoVia.ec;

/**
 * Java view of a message held in the shared expression context. Only the message name is kept, and
 * every native call looks the message up by that name.
 */
class NMessage {

    private NSharedExpressionContext nsec;
    private String name;

    /**
     * Constructor creating a new message in the shared expression context.
     *
     * @param sec
     *            shared expression context object
     */
    public NMessage(NSharedExpressionContext sec) {
        // The thread is attached before the first native call. Instance methods attach again
        // before their own native calls.
        sec.attachThread();
        nsec = sec;
        // initialize by creating a new message
        name = newMessage();
    }

    /**
     * Constructor using shared expression context for node and message name.
     *
     * @param sec
     *            shared expression context object
     * @param name
     *            string message name
     */
    public NMessage(NSharedExpressionContext sec, String name)
            throws ECException {
        sec.attachThread();
        nsec = sec;
        // Looks up the existing message before the name is stored. The int result is not used; the
        // constructor declares ECException.
        getMessage(name);
        this.name = name; // set message name
    }

    NSharedExpressionContext sharedExpressionContext() {
        return nsec;
    }

    static native String newMessage();

    static native int getMessage(String name);

    static native void setName(String name, String old_name);

    static native byte[] getByteArrayBody(String name);

    static native String getBody(String name);

    static native void setBody(String name, String body);

    static native void setByteArrayBody(String name, byte[] bytes);

    static native void setStringProperty(String name, String key, String value);

    static native String getStringProperty(String name, String key);

    static native void setIntProperty(String name, String key, int value);

    static native int getIntProperty(String name, String key);

    static native void setLongProperty(String name, String key, long value);

    static native long getLongProperty(String name, String key);

    static native void setDoubleProperty(String name, String key, double value);

    static native double getDoubleProperty(String name, String key);

    static native long getEncoding(String name);

    static native void setEncoding(String name, long encoding);

    static native void setByteArrayProperty(String name, String key,
            byte[] value);

    static native byte[] getByteArrayProperty(String name, String key);

    static native String[] getPropertyNames(String name);

    static native void clearProperties(String name);

    static native int getPropertyType(String name, String key);

    static native boolean isBodyBytes(String name);

    static native void setBodyBytesType(String name, boolean body_bytes);

    static native int getAttachmentCount(String name);

    static native boolean hasAttachment(String name, String att_name);

    static native String getAttachmentName(String name, int index);

    static native boolean addAttachment(String name, String att_name);

    static native void removeAttachment(String name, String att_name);

    /**
     *
     * @return byte array body
     */
    public byte[] getByteArrayBody() {
        nsec.attachThread();
        // A null or empty name means no message is bound. Getters then return null, 0, -1 or false
        // without calling native code, and setters do nothing.
        if (name != null && name.length() > 0) {
            return getByteArrayBody(name);
        } else {
            return null;
        }
    }

    public String getName() {
        return name;
    }

    /**
     *
     * @return string message body
     */
    public String getBody() {
        nsec.attachThread();
        if (name != null && name.length() > 0) {
            return getBody(name);
        } else {
            return null;
        }
    }

    /**
     * Sets the body as a byte array and marks it as bytes.
     *
     * @param body
     *            byte array
     */
    public void setByteArrayBody(byte[] body) {
        nsec.attachThread();
        if (name != null && name.length() > 0) {
            setByteArrayBody(name, body);
            // The bytes flag is written after the body, so isBodyBytes reports true for this body.
            setBodyBytesType(name, true);
        }
    }

    /**
     * Sets the body as a string and marks it as not bytes.
     *
     * @param body
     *            string body
     */
    public void setBody(String body) {
        nsec.attachThread();
        if (name != null && name.length() > 0) {
            setBody(name, body);
            // The flag is cleared after the body is written, so isBodyBytes reports false for a
            // string body.
            setBodyBytesType(name, false);
        }
    }

    /**
     * @param aname
     *            message name
     */
    public void setName(String aname) {
        nsec.attachThread();
        // The native rename takes the new name first and the old one second. The field changes
        // only after the call returns, so if it throws, the object keeps the old name.
        setName(aname, name);
        name = aname;
    }

    /**
     *
     * @param key
     *            property key
     * @return null if message was not found or has no name
     */
    public String getStringProperty(String key) {
        nsec.attachThread();
        if (name != null && name.length() > 0) {
            return getStringProperty(name, key);
        } else {
            return null;
        }
    }

    /**
     *
     * @param key
     *            property key
     * @param value
     *            string value
     */
    public void setStringProperty(String key, String value) {
        nsec.attachThread();
        if (name != null && name.length() > 0) {
            setStringProperty(name, key, value);
        }
    }

    /**
     *
     * @param key
     *            property key
     * @return integer property or 0 if not found
     */
    public int getIntProperty(String key) {
        nsec.attachThread();
        if (name != null && name.length() > 0) {
            return getIntProperty(name, key);
        } else {
            // An unbound message yields 0, which cannot be told apart from a stored 0.
            return 0;
        }
    }

    /**
     *
     * @param key
     *            property key
     * @param value
     *            integer value
     */
    public void setIntProperty(String key, int value) {
        nsec.attachThread();
        if (name != null && name.length() > 0) {
            setIntProperty(name, key, value);
        }
    }

    /**
     *
     * @param key
     *            property key
     * @return long property or 0 if not found
     */
    public long getLongProperty(String key) {
        nsec.attachThread();
        if (name != null && name.length() > 0) {
            return getLongProperty(name, key);
        } else {
            return 0;
        }
    }

    /**
     *
     * @param key
     *            property key
     * @param value
     *            long value
     */
    public void setLongProperty(String key, long value) {
        nsec.attachThread();
        if (name != null && name.length() > 0) {
            setLongProperty(name, key, value);
        }
    }

    /**
     *
     * @param key
     *            property key
     * @return double property
     */
    public double getDoubleProperty(String key) {
        nsec.attachThread();
        if (name != null && name.length() > 0) {
            return getDoubleProperty(name, key);
        } else {
            return 0;
        }
    }

    /**
     * @param key
     *            property key
     * @param value
     *            double value
     */
    public void setDoubleProperty(String key, double value) {
        nsec.attachThread();
        if (name != null && name.length() > 0) {
            setDoubleProperty(name, key, value);
        }
    }

    /**
     *
     * @param key
     *            property key
     * @return byte array property
     */
    public byte[] getByteArrayProperty(String key) {
        nsec.attachThread();
        if (name != null && name.length() > 0) {
            return getByteArrayProperty(name, key);
        } else {
            return null;
        }
    }

    /**
     * @param key
     *            property key
     * @param value
     *            byte array value
     */
    public void setByteArrayProperty(String key, byte[] value) {
        nsec.attachThread();
        if (name != null && name.length() > 0) {
            setByteArrayProperty(name, key, value);
        }
    }

    /**
     *
     * @return returns String[] of property names
     */
    public String[] getPropertyNames() {
        nsec.attachThread();
        if (name != null && name.length() > 0) {
            return getPropertyNames(name);
        } else {
            return null;
        }
    }

    public void clearProperties() {
        nsec.attachThread();
        if (name != null && name.length() > 0) {
            clearProperties(name);
        }
    }

    /**
     * Returns -1 for an unbound message, unlike the 0 returned by the numeric property getters.
     */
    public long getEncoding() {
        nsec.attachThread();
        if (name != null && name.length() > 0) {
            return getEncoding(name);
        } else {
            return -1;
        }
    }

    public void setEncoding(long encoding) {
        nsec.attachThread();
        if (name != null && name.length() > 0) {
            setEncoding(name, encoding);
        }
    }

    /**
     *
     * @param key
     *            property key
     * @return property type
     */
    public int getPropertyType(String key) {
        nsec.attachThread();
        if (name != null && name.length() > 0) {
            return getPropertyType(name, key);
        } else {
            // 0 is returned as the property type when no message is bound.
            return 0;
        }
    }

    /**
     *
     * @return true if the body is a byte array
     */
    public boolean isBodyBytes() {
        nsec.attachThread();
        if (name != null && name.length() > 0) {
            return isBodyBytes(name);
        } else {
            return false;
        }
    }

    /**
     *
     * @return number of message attachments
     */
    public int getAttachmentCount() {
        nsec.attachThread();
        if (name != null && name.length() > 0) {
            return getAttachmentCount(name);
        } else {
            return 0;
        }
    }

    /**
     *
     * @param in_filename
     *            filename of the attachment
     * @return true if the message has the specified attachment
     */
    public boolean hasAttachment(String in_filename) {
        nsec.attachThread();
        if (name != null && name.length() > 0) {
            return hasAttachment(name, in_filename);
        } else {
            return false;
        }
    }

    /**
     *
     * @param index
     *            in the range of message attachments
     * @return name of the attachment or null
     */
    public String getAttachmentName(int index) {
        nsec.attachThread();
        if (name != null && name.length() > 0) {
            return getAttachmentName(name, index);
        } else {
            return null;
        }
    }

    /**
     *
     * @param in_filename
     *            filename of attachment
     * @return true if successful
     */
    public boolean addAttachment(String in_filename) {
        nsec.attachThread();
        if (name != null && name.length() > 0) {
            // An attachment already present returns true without a second native add, so repeated
            // adds give the same result.
            if (hasAttachment(name, in_filename)) {
                return true;
            }
            return addAttachment(name, in_filename);
        } else {
            return false;
        }
    }

    /**
     *
     * @param in_filename
     *            filename of attachment to be removed
     */
    public void removeAttachment(String in_filename) {
        nsec.attachThread();
        if (name != null && name.length() > 0) {
            // Existence is checked first, so removing an absent name makes no native remove call.
            if (hasAttachment(name, in_filename)) {
                removeAttachment(name, in_filename);
            }
        }
    }

    /**
     * Removes all attachments from the message
     */
    public void removeAllAttachments() {
        // Returns before attaching the thread when no message is bound.
        if (name == null || name.length() == 0) {
            return;
        }
        nsec.attachThread();
        // The count is read once before the loop. Entries with a null or empty name are skipped.
        int n = getAttachmentCount(name);
        for (int i = n - 1; i >= 0; --i) {
            String att_name = getAttachmentName(name, i);
            if (att_name == null || att_name.length() == 0) {
                continue;
            }
            removeAttachment(name, att_name);
        }
    }

}
