/*
 * Tests messages held by a SharedExpressionContext. Each message gets a distinct generated name,
 * is found by index or by name, and belongs only to the context that made it. A body is either
 * text or bytes, and the encoding converts between the two in both directions. Properties keep the
 * type they were last set with, and attachments refer to other messages of the same context,
 * following their renames and removal.
 */
package PrivoVia.ec;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class MessageTest {
    interface Call { void run() throws Exception; }

    /**
     * fail's AssertionError is an Error, so it is not caught here and fails the test.
     */
    private static void assertThrowsEC(Call r) {
        try {
            r.run();
            fail("expected ECException");
        } catch (Exception e) {
            assertTrue(e instanceof ECException);
        }
    }

    @Test
    public void createsGetsCountsAndRemovesMessages() throws Exception {
        SharedExpressionContext c = new SharedExpressionContext();
        IMessage a = c.createMessage(), b = c.createMessage();
        assertNotEquals(a.getName(), b.getName());
        assertEquals(2, c.getMessageCount());
        assertEquals(b.getName(), c.getMessage(1).getName());
        // An index past the end gives null, while an unknown name throws.
        assertNull(c.getMessage(2));
        a.setBody("kept");
        assertEquals("kept", c.getMessage(a.getName()).getBody());
        assertThrowsEC(() -> c.getMessage("nope"));
        assertTrue(c.removeMessage(a.getName()));
        assertFalse(c.removeMessage(a.getName()));
        assertEquals(1, c.getMessageCount());
        c.removeMessages();
        assertEquals(0, c.getMessageCount());
    }

    @Test
    public void renameKeepsTheMessageUnderTheNewNameOnly() throws Exception {
        SharedExpressionContext c = new SharedExpressionContext();
        IMessage a = c.createMessage(), b = c.createMessage();
        String old = a.getName();
        a.setBody("order body");
        b.addAttachment(a);
        // Renaming keeps the count, drops the old name, and is seen through the attachment b
        // holds.
        a.setName("order");
        assertEquals("order body", c.getMessage("order").getBody());
        assertThrowsEC(() -> c.getMessage(old));
        assertEquals(2, c.getMessageCount());
        assertEquals("order", b.getAttachment(0).getName());
        // Taking a name another message holds throws and leaves the name unchanged.
        assertThrowsEC(() -> a.setName(b.getName()));
        assertEquals("order", a.getName());
    }

    @Test
    public void bodyIsTextOrBytesReadInItsEncoding() throws Exception {
        SharedExpressionContext c = new SharedExpressionContext();
        IMessage m = c.createMessage();
        // New messages start as UTF-8.
        assertEquals(DJ_CSET_ENCODING.DJ_CSET_UTF8, m.getEncoding());
        m.setBody("h\u00e9\uD83D\uDE00");
        assertFalse(m.isBodyBytes());
        assertEquals("h\u00e9\uD83D\uDE00", m.getBody());
        assertArrayEquals("h\u00e9\uD83D\uDE00".getBytes(StandardCharsets.UTF_8), m.getByteArrayBody());
        m.setEncoding(DJ_CSET_ENCODING.DJ_CSET_ISO_8859_1);
        // ISO-8859-1 keeps é as the single byte 0xE9 and turns the emoji, a surrogate pair, into
        // one "?".
        assertArrayEquals(new byte[] {'h', (byte) 0xE9, '?'}, m.getByteArrayBody());

        m.setByteArrayBody(new byte[] {'h', (byte) 0xE9});
        assertTrue(m.isBodyBytes());
        // A byte body is decoded on each read with the current encoding: still ISO-8859-1 here,
        // then ASCII gives "?" for 0xE9, and UTF-8 gives the replacement character because a lone
        // 0xE9 is not valid UTF-8.
        assertEquals("h\u00e9", m.getBody());
        m.setEncoding(DJ_CSET_ENCODING.DJ_CSET_ASCII);
        assertEquals("h?", m.getBody());
        m.setEncoding(DJ_CSET_ENCODING.DJ_CSET_UTF8);
        assertEquals("h\uFFFD", m.getBody());
        m.setByteArrayBody(new byte[] {'A', 0, (byte) 0xE9, 0});
        m.setEncoding(DJ_CSET_ENCODING.DJ_CSET_UTF16LE);
        // UTF-16LE takes two bytes per character, low byte first: 'A',0 is A and 0xE9,0 is é.
        assertEquals("A\u00e9", m.getBody());
        m.setBody("x");
        assertFalse(m.isBodyBytes());
        // The UTF-16LE encoding stays after setBody, so "x" becomes two bytes.
        assertArrayEquals(new byte[] {'x', 0}, m.getByteArrayBody());
        assertThrowsEC(() -> m.setEncoding(9));
    }

    @Test
    public void propertiesKeepTheirTypeAndReadDefaultsOtherwise() throws Exception {
        IMessage m = new SharedExpressionContext().createMessage();
        m.setStringProperty("s", "text");
        m.setIntProperty("i", -7);
        m.setLongProperty("l", 1L << 40);
        m.setDoubleProperty("d", 0.1);
        m.setByteArrayProperty("b", new byte[] {0, 1, 2});
        assertEquals("text", m.getStringProperty("s"));
        assertEquals(-7, m.getIntProperty("i"));
        assertEquals(1L << 40, m.getLongProperty("l"));
        assertEquals(0.1, m.getDoubleProperty("d"), 0);
        assertArrayEquals(new byte[] {0, 1, 2}, m.getByteArrayProperty("b"));
        // Names come back sorted, not in the order they were set.
        assertArrayEquals(new String[] {"b", "d", "i", "l", "s"}, m.getPropertyNames());
        // Type codes: 1 string, 2 int, 3 long, 4 double, 5 byte array, and 0 for a missing name.
        assertEquals(1, m.getPropertyType("s"));
        assertEquals(2, m.getPropertyType("i"));
        assertEquals(3, m.getPropertyType("l"));
        assertEquals(4, m.getPropertyType("d"));
        assertEquals(5, m.getPropertyType("b"));
        // Reading with the wrong type gives null or 0 instead of converting.
        assertNull(m.getStringProperty("i"));
        assertEquals(0, m.getIntProperty("l"));
        assertEquals(0, m.getLongProperty("i"));
        assertEquals(0, m.getDoubleProperty("s"), 0);
        assertNull(m.getByteArrayProperty("s"));
        assertEquals(0, m.getPropertyType("missing"));
        // Setting another type under the same name replaces the stored type.
        m.setIntProperty("s", 3);
        assertEquals(2, m.getPropertyType("s"));
        m.clearProperties();
        assertEquals(0, m.getPropertyNames().length);
        assertNull(m.getStringProperty("s"));
    }

    @Test
    public void attachesMessagesOfTheSameContextOnly() throws Exception {
        SharedExpressionContext c = new SharedExpressionContext();
        IMessage a = c.createMessage(), b = c.createMessage(), d = c.createMessage();
        assertTrue(a.addAttachment(b));
        assertTrue(a.addAttachment(d));
        // Attaching b again returns true but adds nothing, so the count stays 2.
        assertTrue(a.addAttachment(b));
        assertEquals(2, a.getAttachmentCount());
        assertEquals(b.getName(), a.getAttachment(b.getName()).getName());
        assertEquals(d.getName(), a.getAttachment(1).getName());
        assertNull(a.getAttachment(2));
        assertNull(a.getAttachment("nope"));
        // Removing an attachment shifts later ones down.
        a.removeAttachment(b.getName());
        assertEquals(d.getName(), a.getAttachment(0).getName());
        a.addAttachment(b);
        a.removeAllAttachments();
        assertEquals(0, a.getAttachmentCount());
        a.addAttachment(b);
        // Removing a message from the context also removes it from attachments.
        c.removeMessage(b.getName());
        assertEquals(0, a.getAttachmentCount());
        IMessage other = new SharedExpressionContext().createMessage();
        // A message from another context cannot be attached.
        assertThrowsEC(() -> a.addAttachment(other));
    }

    @Test
    public void twoContextsKeepTheirMessagesApart() throws Exception {
        SharedExpressionContext c1 = new SharedExpressionContext(), c2 = new SharedExpressionContext();
        IMessage a = c1.createMessage();
        c1.createMessage();
        IMessage x = c2.createMessage();
        a.setBody("one");
        a.setEncoding(DJ_CSET_ENCODING.DJ_CSET_ASCII);
        x.setBody("two");
        assertEquals(2, c1.getMessageCount());
        assertEquals(1, c2.getMessageCount());
        assertEquals("one", a.getBody());
        assertEquals(DJ_CSET_ENCODING.DJ_CSET_ASCII, a.getEncoding());
        assertEquals(DJ_CSET_ENCODING.DJ_CSET_UTF8, x.getEncoding());
        // A name from c1 is unknown to c2, and clearing c2 leaves c1's messages intact.
        assertThrowsEC(() -> c2.getMessage(a.getName()));
        c2.removeMessages();
        assertEquals("one", c1.getMessage(a.getName()).getBody());
    }
}
