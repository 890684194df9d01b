/*
 * Evaluates text through one SharedExpressionContext per test instance. Statements are separated
 * by ";" or newlines, and the value of the last one comes back as text. Failures raise ECException
 * code 5 and leave their details in getLastError.
 */
package PrivoVia.ec;

import static org.junit.Assert.*;

import org.junit.Test;

public class ExpressionTest {
    private final SharedExpressionContext ctx = new SharedExpressionContext();

    private String run(String text) throws ECException { return ctx.execute(text); }

    /**
     * Besides the code, checks that the context keeps the error, and returns that error for
     * position checks.
     */
    private IExpressionError fails(String text) {
        try {
            run(text);
            fail("no error for " + text);
        } catch (ECException e) {
            assertEquals(5, e.getErrorCode());
        }
        assertTrue(ctx.getLastError().isError());
        return ctx.getLastError();
    }

    @Test
    public void executesStatementsAndResetForgetsAssignments() throws Throwable {
        assertEquals("7 items", run("a = 2; b = a * 3 + 1; b & \" items\""));
        assertFalse(ctx.getLastError().isError());
        assertEquals("3.5", run("c = b / 2\nc"));
        java.lang.reflect.Field p = NSharedExpressionContext.class.getDeclaredField("pSharedExpressionContext");
        p.setAccessible(true);   // a wrapper around this context does not destroy it
        new SharedExpressionContext(p.getInt(ctx.nExpressionContext)).nExpressionContext.finalize();
        assertEquals("3.5", run("c"));
        ctx.reset();
        // After reset the earlier assignments are gone, so reading b fails.
        fails("b");
    }

    @Test
    public void precedenceAndLogic() throws Exception {
        assertEquals("7", run("1 + 2 * 3"));
        assertEquals("9", run("(1 + 2) * 3"));
        // & binds more loosely than +, so 1 + 2 gives 3, which is then joined with 3 to give "33".
        assertEquals("33", run("1 + 2 & 3"));
        assertEquals("6", run("-2 * -3"));
        assertEquals("False", run("False Or True And False"));
        assertEquals("True", run("not 1 = 2 AND \"say \"\"hi\"\"\" = \"say \"\"hi\"\"\""));
    }

    @Test
    public void numbersCompareAsNumbersOtherwiseAsText() throws Exception {
        assertEquals("True", run("2 < 10"));
        assertEquals("False", run("\"x2\" < \"x10\""));
        assertEquals("True", run("10 = \"10.0\""));
        assertEquals("True", run("\"a\" <> \"A\""));
        assertEquals("True", run("\"b\" >= \"abc\""));
    }

    @Test
    public void assignmentOnlyAtStatementStart() throws Exception {
        // Only the first = of a statement assigns and later ones compare, so b gets a = 1 (True)
        // and a gets 1 = 2 (False).
        assertEquals("True", run("a = 1; b = a = 1; b"));
        assertEquals("False", run("a = 1 = 2\na"));
    }

    @Test
    public void errorsReportLineAndPosition() throws Exception {
        IExpressionError e = fails("a = 2\nb = a +* 3");
        assertEquals(2, e.getErrorLineNumber());
        // Positions count characters from 1 within the failing line: in "b = a +* 3" the * is
        // character 8.
        assertEquals(8, e.getErrorPosition());
        assertEquals("b = a +* 3", e.getErrorLineString());
        assertEquals("", e.getErrorToken());   // an execute has no step to name
        // Position 8 is the unknown y, counted from the start of the line across the earlier
        // statement.
        assertEquals(8, fails("x = 1; y + 1").getErrorPosition());
        assertEquals(5, fails("a = 2\nb = ) + 1").getErrorPosition());
        // "b = (1 + 2" has 10 characters, so the missing ")" is reported at 11, just past the end.
        assertEquals(11, fails("b = (1 + 2").getErrorPosition());
        // Each accented letter counts once, which puts the z of the unknown zz at character 16.
        assertEquals(16, fails("s = \"\u00e9\u00c5\u00fc\"; s & zz").getErrorPosition());   // characters, not bytes
        fails("\"abc\" * 2");
        fails("x = \"open");
        run("1");
        assertFalse(ctx.getLastError().isError());
    }

    @Test
    public void expandsMacrosBeforeEvaluating() throws Exception {
        new Macros().createInMemoryMacro("$(EXPR_N)", "4", "");
        assertEquals("8", run("$(EXPR_N) * 2"));
        // 12 is the * in the unexpanded text, so positions refer to the text before macro
        // expansion.
        assertEquals(12, fails("$(EXPR_N) +* 1").getErrorPosition());
    }

    @Test
    public void attachedConversionVariablesAreReadAndWritten() throws Exception {
        Conversion c = new Conversion();
        c.getGlobalVariables().Add("Total", "Integer", "", "4");
        ctx.attach(c);
        // The attached conversion's global variable is read, and the assignment is written back to
        // it.
        assertEquals("5", run("Total = Total + 1; Total"));
        assertEquals("5", c.getGlobalVariables().getValue(0));
    }
}
