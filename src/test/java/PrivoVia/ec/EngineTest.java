/*
 * Checks that an Engine keeps the initialization file path it is given and lists two source and
 * two target spoke types by index.
 */
package PrivoVia.ec;

import static org.junit.Assert.*;

import org.junit.Test;

public class EngineTest {
    @Test
    public void listsSpokesAndKeepsInitializationFile() throws Exception {
        Engine engine = new Engine();
        engine.setInitializationFile("/tmp/engine.ini");
        assertEquals("/tmp/engine.ini", engine.getInitializationFile());
        assertEquals(2, engine.getSourceSpokeTypeCount());
        assertEquals(2, engine.getTargetSpokeTypeCount());
        assertEquals("ASCII (Delimited)", engine.getSourceSpokeTypeNames(0));
        assertEquals("SQLite", engine.getTargetSpokeTypeNames(1));
        // Index 2 is one past the two source spokes, so an ECException is expected.
        try {
            engine.getSourceSpokeTypeNames(2);
            fail("an index past the spokes throws");
        } catch (Exception e) {
            assertTrue(e instanceof ECException);
        }
    }
}
