/*
 * Tests the macro store. Environment variables appear as reserved $(NAME) macros, and a macro file
 * adds user macros but overrides environment ones only when its second argument is true. Macros
 * made with createMacro are written into the loaded file, while in-memory ones never touch it.
 */
package PrivoVia.ec;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MacrosTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Macros macros = new Macros();

    private File file(String text) throws Exception {
        File f = tmp.newFile();
        Files.writeString(f.toPath(), text);
        return f;
    }

    @Test
    public void environmentMacrosKeptUnlessOverridden() throws Exception {
        String[] names = macros.getMacroArray();
        assertTrue(Arrays.asList(names).contains("$(PATH)"));
        assertEquals(names.length, macros.getCount());
        IMacro path = macros.getMacro("$(PATH)");
        assertTrue(path.isEnvironmentMacro());
        assertTrue(path.isReserved());
        assertEquals(System.getenv("PATH"), path.getValue());

        // A missing file gives false instead of throwing.
        assertFalse(macros.loadMacroFile(tmp.getRoot() + "/missing.txt", false));
        // A "#" line gives the description of the entry after it, and names in the file have no $(
        // ) wrapper.
        File f = file("# Data folder\nDATA=/data\nPATH=/nowhere\n");
        assertTrue(macros.loadMacroFile(f.getPath(), false));
        IMacro data = macros.getMacro("$(DATA)");
        assertEquals("/data", data.getValue());
        assertEquals("Data folder", data.getDescription());
        assertTrue(data.isUserDefined());
        // Without overriding, the file's PATH leaves the environment value in place.
        assertEquals(System.getenv("PATH"), path.getValue());
        assertTrue(macros.loadMacroFile(f.getPath(), true));
        assertEquals("/nowhere", path.getValue());
        assertFalse(path.isEnvironmentMacro());
    }

    @Test
    public void persistentMacrosChangeTheFileInMemoryOnesDoNot() throws Exception {
        File f = file("KEEP=1\n");
        assertTrue(macros.loadMacroFile(f.getPath(), false));
        assertNull(macros.createMacro("NEWM", "v1", "first"));   // not in the $(NAME) form
        IMacro m = macros.createMacro("$(NEWM)", "v1", "first");
        assertFalse(m.isReserved());
        // The new macro is appended to the loaded file as a comment line with its description and
        // a NAME=value line.
        assertEquals("KEEP=1\n# first\nNEWM=v1\n", Files.readString(f.toPath()));
        // Unknown macros stay as written.
        assertEquals("a v1 $(NOPE)", macros.expandMacros("a $(NEWM) $(NOPE)"));
        m.setValue("v2");
        m.setDescription("second");
        assertEquals("KEEP=1\n# second\nNEWM=v2\n", Files.readString(f.toPath()));
        assertTrue(macros.deleteMacro("$(NEWM)"));
        assertNull(macros.getMacro("$(NEWM)"));
        // Deleting the macro removes both of its lines from the file.
        assertEquals("KEEP=1\n", Files.readString(f.toPath()));
        macros.createInMemoryMacro("$(MEM)", "m", "in memory").setValue("m2");
        assertEquals("m2", macros.expandMacros("$(MEM)"));
        assertEquals("KEEP=1\n", Files.readString(f.toPath()));
    }
}
