package PrivoVia.ec;

/**
 * This class represents data via a user-agent message which can store body text, binary data or a mix of both
 */
@SuppressWarnings({"JavaDoc", "WeakerAccess"})
public class Message implements IMessage, DJ_CSET_ENCODING {
/** The NMessage object  */
    private NMessage nMessage = null;

/** Constructor */
    Message(SharedExpressionContext pSharedExpressionContext ){
        // Binds this wrapper to a new native message in the shared context's native expression
        // context.
        nMessage = new NMessage(pSharedExpressionContext.nExpressionContext);
    }

/** Constructor that sets the message name
 *
 * @throws ECException on error
 **/
    Message(SharedExpressionContext pSharedExpressionContext, String messageName) throws ECException{
        // Wraps the message with the given name in the shared context rather than creating an
        // unnamed one.
        nMessage = new NMessage(pSharedExpressionContext.nExpressionContext, messageName);
    }

/// Static Methods (support)
    static byte[] getByteArrayBody(String messageName)
    {
        // These static helpers reach a message by name alone, with no Message instance needed.
        return NMessage.getByteArrayBody(messageName);
    }
    static String getBody(String messageName)
    {
        return NMessage.getBody(messageName);
    }
    static void setBody(String messageName, String body)
    {
        NMessage.setBody(messageName, body);
    }
    static void setByteArrayBody(String messageName, byte[] body)
    {
        NMessage.setByteArrayBody(messageName, body);
    }

/// Public Methods (interface)
    public byte[] getByteArrayBody(){
        // Every instance accessor checks nMessage first. Getters then return null, 0, -1 or false,
        // and setters do nothing.
        if (nMessage != null)
            return nMessage.getByteArrayBody();
        return null;
    }

    public String getName(){
        if (nMessage != null)
            return nMessage.getName();
        return null;
    }

    public String getBody(){
        if (nMessage != null)
            return nMessage.getBody();
        return null;
    }
    public void setByteArrayBody(byte pBody[]){
        if (nMessage != null)
            nMessage.setByteArrayBody(pBody);
    }

    public void setBody(String pBody){
        if (nMessage != null)
            nMessage.setBody(pBody);
    }

    public void setName(String pName){
        if (nMessage != null)
            nMessage.setName(pName);
    }


// Common Properties
    public String getStringProperty(String name)
    {
        if (nMessage != null)
            return nMessage.getStringProperty(name);
        return null;
    }
    public void setStringProperty(String name, String value)
    {
        if (nMessage != null)
            nMessage.setStringProperty(name, value);
    }

    public int getIntProperty(String name)
    {
        if (nMessage != null)
            return nMessage.getIntProperty(name);
        return 0;
    }
    public void setIntProperty(String name, int value)
    {
        if (nMessage != null)
            nMessage.setIntProperty(name, value);
    }

    public long getLongProperty(String name)
    {
        if (nMessage != null)
            return nMessage.getLongProperty(name);
        return 0;
    }
    public void setLongProperty(String name, long value)
    {
        if (nMessage != null)
            nMessage.setLongProperty(name, value);
    }

    public double getDoubleProperty(String name)
    {
        if (nMessage != null)
            return nMessage.getDoubleProperty(name);
        return 0;
    }
    public void setDoubleProperty(String name, double value)
    {
        if (nMessage != null)
            nMessage.setDoubleProperty(name, value);
    }

    public byte[] getByteArrayProperty(String name)
    {
        if (nMessage != null)
            return nMessage.getByteArrayProperty(name);
        return null;
    }
    public void setByteArrayProperty(String name, byte[] value)
    {
        if (nMessage != null)
            nMessage.setByteArrayProperty(name, value);
    }

/** Get the property names */
    public String[] getPropertyNames()
    {
        if (nMessage != null)
            return nMessage.getPropertyNames();
        return null;
    }
/** Clear all the properties */
    public void clearProperties()
    {
        if (nMessage != null)
            nMessage.clearProperties();
    }

    public long getEncoding(){
        if (nMessage != null)
            return nMessage.getEncoding();
        // -1 is the encoding reported when no native message is wrapped.
        return -1;
    }
    public void setEncoding(long pSet) throws ECException{
        if (nMessage != null)
            nMessage.setEncoding(pSet);
    }

    public int getPropertyType(String name ){
        if (nMessage != null)
            return nMessage.getPropertyType(name);
        return 0;
    }

/** @return true if message body is bytes */
    public boolean isBodyBytes(){
        if (nMessage != null)
            return nMessage.isBodyBytes();
        return false;
    }

/// PrivoVia/User Agent Messaging (attachment API)
    public int getAttachmentCount() {
        if (nMessage != null)
            return nMessage.getAttachmentCount();
        return 0;
    }

/**
 * @param attachmentName The name of the attachment to retrieve
 * @return The named message's attached message (or null if no such attachment exists or on error)
 * @throws ECException on error
 */
    public IMessage getAttachment(String attachmentName) throws ECException {
        // Each call builds a new Message wrapper over the named attachment in the same shared
        // context. A missing name yields null, not an exception.
        if (nMessage.hasAttachment(attachmentName)) {
            return new Message(nMessage.sharedExpressionContext(), attachmentName);
        } else {
            return null;
        }
    }

/**
 * @param index attachment index
 * @return The indexed attached message (or null if no such attachment exists or on error)
 * @throws ECException on error
 */

    public IMessage getAttachment(int index) throws ECException {
        // A null name means the index has no attachment, so null is returned.
        String attachCName = nMessage.getAttachmentName(index);
        if (attachCName != null) {
            return new Message(nMessage.sharedExpressionContext(), attachCName);
        }
        return null;
    }

/**
     * @param attachment The attachment message. It must exist in the same ExpressionContext
     * @return true if attached, or false if no such attachment can be added
     * @throws ECException on error
     */
    public boolean addAttachment(IMessage attachment) throws ECException {
        // The attachment is matched by name only, so its name must belong to a message already in
        // this message's shared context.
        String attachmentName = attachment.getName();
// Attachments must be in the same SharedExpressionContext
        if (!messageExists(attachmentName)) {
            // A foreign message is an error, not a false return. The false result is reserved for
            // the native addAttachment refusal.
            throw new ECException(-1, "Message to be attached is not in current ExpressionContext");
        }
        return nMessage.addAttachment(attachmentName);
    }

/**
     * Remove an attachment from this message
     *
     * @param attachmentName Name of the attachment message
     * @throws ECException on error
     */
    public void removeAttachment(String attachmentName) throws ECException {
        if (nMessage != null)
            nMessage.removeAttachment(attachmentName);
    }

    /**
     * Remove all the attached messages
     *
     * @throws ECException on error
     */
    public void removeAllAttachments() throws ECException {
        if (nMessage != null)
            nMessage.removeAllAttachments();
    }

/// Private Methods (message EC utilities)
    private boolean messageExists(String pName) throws ECException {
        // Linear scan of every message name in the shared context, so the cost grows with the
        // message count. Null names are skipped, and an exact equals() match is required.
        NSharedExpressionContext pSharedContext = nMessage.sharedExpressionContext();
        int nMessages = pSharedContext.getMessageCount();
        for ( int nIndex = 0; nIndex < nMessages; ++nIndex) {
            String pN = pSharedContext.getMessageName(nIndex);
            if (pN != null)
                if (pN.equals(pName)) {
                    return true;
                }
        }
        return false;
    }
/// private constructor
    private Message(NSharedExpressionContext pSharedContext, String pMessageName) throws ECException {
        // Used by getAttachment, which already holds the native shared context and has no
        // SharedExpressionContext to pass.
        nMessage = new NMessage(pSharedContext, pMessageName);
    }


}
