/*
 * JUnit tests for DJarFile and its entries, manifest and attributes, each working in a fresh
 * temporary folder. Most tests start from build, which writes a small source tree and saves a
 * six-entry jar. They then reopen it and check listing, reading, extraction, replacement and
 * removal, manifest sections, names with supplementary characters, and signing and sealing.
 * Expected failures go through code, which turns a DJarException into its error code so one
 * assertion can compare it with a DJarFile constant.
 */
package PrivoVia.djar;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.Files;
import java.util.zip.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class DJarFileTest {
    /**
     * JUnit makes a new folder before each test and deletes it afterwards, so fixed names such as
     * t.jar never collide between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the text under the temporary root, creating missing parent folders first so nested
     * names such as tree/sub/b.txt work; Files.writeString encodes UTF-8.
     */
    File file(String name, String text) throws IOException {
        File f = new File(tmp.getRoot(), name);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
        return f;
    }

    // tree/a.txt, tree/sub/b.txt (deflated) and a password-protected pw.txt (stored), saved.
    String build() throws Exception {
        // Repeating one word lets the deflated size come out below the 23-byte length, which list
        // checks.
        file("tree/a.txt", "hello hello hello hello");
        file("tree/sub/b.txt", "world");
        String path = tmp.getRoot() + "/t.jar";
        // The true argument creates a new archive at a path that does not exist yet; the
        // one-argument constructor would fail there with NOFILE.
        DJarFile j = new DJarFile(path, true);
        // Adds the tree folder recursively, yielding tree/, tree/a.txt, tree/sub/ and
        // tree/sub/b.txt, with tree/ first.
        j.addEntry("tree", tmp.getRoot() + "/tree", DJarFile.DEFLATED, null, true);
        j.addEntry("pw.txt", file("pw.txt", "secret").getPath(), DJarFile.STORED, "s3", false);
        // Saving a new archive also adds META-INF/MANIFEST.MF, giving six entries in all.
        j.save();
        j.close();
        return path;
    }

    /**
     * Reads one byte at a time until -1, then requires that a further read still returns -1
     * instead of failing or giving data.
     */
    static String read(DJarEntry e, String pw) throws Exception {
        InputStream in = e.getInputStream(pw);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1; ) b.write(c);
        assertEquals(-1, in.read());
        return b.toString();
    }

    /**
     * Returns the code of the DJarException the action throws; any other exception, or none at
     * all, fails the test.
     */
    static int code(ThrowingRunnable r) {
        try {
            r.run();
        } catch (DJarException e) {
            return e.getErrorCode();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no DJarException");
    }

    interface ThrowingRunnable { void run() throws Exception; }

    @Test public void openAndCreate() throws Exception {
        // A missing file gives NOFILE and an existing file that is not a zip gives NOTZIP.
        assertEquals(DJarFile.NOFILE, code(() -> new DJarFile(tmp.getRoot() + "/none.jar")));
        String text = file("x.txt", "no zip").getPath();
        assertEquals(DJarFile.NOTZIP, code(() -> new DJarFile(text)));
        String path = tmp.getRoot() + "/new.jar";
        DJarFile j = new DJarFile(path, true);
        // A created archive starts empty but already has a manifest, which saving writes as entry
        // 0.
        assertEquals(0, j.size());
        assertNotNull(j.getManifest());
        j.save();
        assertEquals("META-INF/MANIFEST.MF", new DJarFile(path).getEntry(0).getName());
        for (int i = 0; i < 31; i++) file("d/f" + i, "x" + i);
        DJarFile full = new DJarFile(tmp.getRoot() + "/full.jar", true);   // 32 entries fill its array
        full.addEntry("t", tmp.getRoot() + "/d", DJarFile.DEFLATED, null, true);
        full.save();   // adds the manifest as entry 32
        // Entry t/ reads as the empty string and each of the 31 files reads as x and its number,
        // so the pattern allows both.
        for (int i = 0; i < 32; i++) assertTrue(read(full.getEntry(i), null).matches("|x\\d+"));
        assertNotNull(full.getEntry("META-INF/MANIFEST.MF"));
        // Adding after the count has passed 32 must still succeed and return the new entry.
        assertEquals("y", full.addEntry("y", file("y", "y").getPath(), DJarFile.STORED, null, false).getName());
    }

    @Test public void list() throws Exception {
        DJarFile j = new DJarFile(build());
        assertEquals(6, j.size());
        DJarEntry a = j.getEntry("tree/a.txt"), pw = j.getEntry("pw.txt");
        assertEquals("DEFLATED", a.getMethod());
        // getLength is the uncompressed size, 23 bytes of text, while getSize is smaller once
        // deflated; stored pw.txt has length 6, the bytes of secret.
        assertEquals(23, a.getLength());
        assertTrue(a.getSize() < 23);
        assertEquals("STORED", pw.getMethod());
        assertEquals(6, pw.getLength());
        // Dates come back as text in year-month-day hours:minutes:seconds form.
        assertTrue(pw.getDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Folder entries keep a trailing slash in their names.
        assertTrue(j.getEntry("tree/sub/").getIsDirectory());
        assertFalse(a.getIsDirectory());
        // Index 6 is one past the last entry and yields null, not an exception.
        assertNull(j.getEntry(6));
        assertEquals("tree/", j.getEntry(0).getName());
    }

    @Test public void read() throws Exception {
        DJarFile j = new DJarFile(build());
        assertEquals("hello hello hello hello", read(j.getEntry("tree/a.txt"), null));
        assertEquals("secret", read(j.getEntry("pw.txt"), "s3"));
        // A wrong password and a null one both fail at getInputStream with PASSWORD, before any
        // byte is read.
        assertEquals(DJarFile.PASSWORD, code(() -> j.getEntry("pw.txt").getInputStream("bad")));
        assertEquals(DJarFile.PASSWORD, code(() -> j.getEntry("pw.txt").getInputStream(null)));
        for (int i = 0; i < 2000; i++) {   // PKWARE's check byte lets about 1 wrong password in 256 by
            String pw = "bad" + i;
            // Across 2000 tries a one-byte check alone would pass about 2000 / 256 ≈ 8, so none
            // passing requires more checking than that byte. The message names any password that
            // got through.
            assertEquals(pw, DJarFile.PASSWORD, code(() -> j.getEntry("pw.txt").getInputStream(pw)));
        }
    }

    @Test public void extract() throws Exception {
        DJarFile j = new DJarFile(build());
        File root = tmp.newFolder("out");
        // extract takes the password first and the target folder second, and recreates the entry's
        // folders, so b.txt lands in out/tree/sub.
        j.getEntry("tree/sub/b.txt").extract(null, root.getPath());
        j.getEntry("pw.txt").extract("s3", root.getPath());
        assertEquals("world", Files.readString(new File(root, "tree/sub/b.txt").toPath()));
        assertEquals("secret", Files.readString(new File(root, "pw.txt").toPath()));
    }

    @Test public void addReplaceRemoveSave() throws Exception {
        String path = build();
        DJarFile j = new DJarFile(path);
        String nf = file("n.txt", "new").getPath();
        // A source path that does not exist gives GENERIC, and adding with IMPLODED is refused
        // with COMPRESS.
        assertEquals(DJarFile.GENERIC, code(() -> j.addEntry("m", nf + "x", DJarFile.STORED, null, false)));
        assertEquals(DJarFile.COMPRESS, code(() -> j.addEntry("m", nf, DJarFile.IMPLODED, null, false)));
        // Adding under an existing name replaces that entry rather than adding a second one.
        assertEquals("tree/a.txt", j.addEntry("tree/a.txt", nf, DJarFile.STORED, null, false).getName());
        DJarFile d = new DJarFile(tmp.getRoot() + "/d.jar", true);   // a child stored before its folder
        d.addEntry("tree/a.txt", nf, DJarFile.STORED, null, false);
        // Adding the folder after its child still succeeds and names it tree/, so an existing
        // child does not block its parent.
        assertEquals("tree/", d.addEntry("tree", tmp.getRoot() + "/tree", DJarFile.DEFLATED, null, true).getName());
        j.removeEntry("pw.txt");
        // Removing a name that is not present throws nothing.
        j.removeEntry("absent");
        j.save();
        DJarFile k = new DJarFile(path);
        assertNull(k.getEntry("pw.txt"));
        assertEquals("new", read(k.getEntry("tree/a.txt"), null));
        try (ZipFile z = new ZipFile(path)) {   // a real zip
            // Six built entries minus pw.txt leave five, with the replaced tree/a.txt counted
            // once.
            assertEquals(5, z.size());
            assertNull(z.getEntry("pw.txt"));
        }
    }

    @Test public void manifest() throws Exception {
        String plain = tmp.getRoot() + "/p.zip";
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(plain))) {
            z.putNextEntry(new ZipEntry("x"));
        }
        // A zip written without a manifest yields null rather than an empty manifest.
        assertNull(new DJarFile(plain).getManifest());

        String path = build();
        DJarFile j = new DJarFile(path);
        DJarManifest m = j.getManifest();
        assertEquals("1.0", m.getMainAttributes().getValue("Manifest-Version"));
        m.getMainAttributes().setAttribute("Created-By", "test");
        DJarAttributes s = m.addAttributes("tree/a.txt");
        s.setAttribute("Color", "red");
        s.setAttribute("Size", "big");
        // Setting Color again overwrites its value in place, so once Size is removed Color is
        // alone at index 0.
        s.setAttribute("Color", "blue");
        s.removeAttribute("Size");
        m.addAttributes("gone").setAttribute("k", "v");
        // A section added and removed before saving leaves nothing, hence one section after
        // reopening.
        m.removeAttributes("gone");
        j.save();

        m = new DJarFile(path).getManifest();
        assertEquals(1, m.getEntries().size());
        s = m.getAttributes("tree/a.txt");
        assertEquals(1, s.size());
        assertEquals("Color", s.getName(0));
        assertEquals("blue", s.getValue(0));
        assertNull(s.getValue("Size"));
        assertEquals("test", m.getMainAttributes().getValue("Created-By"));
    }

    @Test public void namesOutsideTheBmp() throws Exception {   // standard UTF-8, not JNI's modified UTF-8
        // Folder, jar and entry names and the attribute value all hold characters beyond the Basic
        // Multilingual Plane, each written as a surrogate pair.
        String path = tmp.newFolder("d\uD83D\uDE00") + "/a\uD83D\uDE00.jar", name = "n\uD83D\uDE00/\uD835\uDC06.txt";
        DJarFile j = new DJarFile(path, true);
        j.addEntry(name, file("f.txt", "x").getPath(), DJarFile.STORED, null, false);
        j.getManifest().addAttributes(name).setAttribute("Color", "v\uD801\uDC01");
        j.save();
        // The platform's own jar reader must find the entry and the attribute by the same strings,
        // so the stored bytes must match its encoding.
        try (java.util.jar.JarFile z = new java.util.jar.JarFile(path)) {
            assertEquals("x", new String(z.getInputStream(z.getEntry(name)).readAllBytes()));
            assertEquals("v\uD801\uDC01", z.getManifest().getAttributes(name).getValue("Color"));
        }
        assertEquals("v\uD801\uDC01", new DJarFile(path).getManifest().getAttributes(name).getValue("Color"));
        // Rewrites the file with ZipOutputStream, which writes UTF-8 names by default, to check
        // that DJarFile decodes a name written by another writer.
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(path))) {
            z.putNextEntry(new ZipEntry(name));
        }
        assertEquals(name, new DJarFile(path).getEntry(0).getName());
        assertNotNull(new DJarFile(path).getEntry(name));
        try {
            // Opening a missing path containing such a character must fail with a message that
            // carries the whole path intact.
            new DJarFile(path + "\uD83D\uDE00");
            fail();
        } catch (DJarException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("a\uD83D\uDE00.jar\uD83D\uDE00"));
        }
    }

    @Test public void signVerifySeal() throws Exception {
        String path = build();
        DJarFile j = new DJarFile(path);
        // Codes seen here: 1 before signing, 0 for unchanged entries after sign, 2 once content
        // differs from what was signed, -1 for the manifest itself.
        assertEquals(1, j.getEntry("tree/a.txt").verifySignature(true));
        j.sign();
        assertEquals(0, j.getEntry("tree/a.txt").verifySignature(false));
        assertEquals(0, j.getEntry("pw.txt").verifySignature(true));
        assertEquals(-1, j.getEntry("META-INF/MANIFEST.MF").verifySignature(true));
        j.save();
        j.addEntry("tree/a.txt", file("c.txt", "changed").getPath(), DJarFile.DEFLATED, null, false);
        // Replacing a signed entry makes it report 2 even before saving.
        assertEquals(2, j.getEntry("tree/a.txt").verifySignature(true));
        assertEquals(DJarFile.SIGNATURE, code(j::sign));   // unsaved entries have no digest yet
        j.save();
        // Saving does not sign again, so the replaced entry still reports 2 while untouched b.txt
        // stays 0.
        assertEquals(2, j.getEntry("tree/a.txt").verifySignature(true));
        assertEquals(0, j.getEntry("tree/sub/b.txt").verifySignature(true));

        assertFalse(j.getIsSealed());
        // Sealing shows after save and reopening; the sealed archive then refuses both adding and
        // removing with SEALED.
        j.seal();
        j.save();
        DJarFile k = new DJarFile(path);
        assertTrue(k.getIsSealed());
        assertEquals(DJarFile.SEALED, code(() -> k.addEntry("y", path, DJarFile.STORED, null, false)));
        assertEquals(DJarFile.SEALED, code(() -> k.removeEntry("pw.txt")));
        // The refused removal leaves pw.txt in place.
        assertNotNull(k.getEntry("pw.txt"));
    }
}
