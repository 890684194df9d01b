/*
 * Lists the source and target spoke type names the engine reports. It then sets up a conversion
 * from examples/people.csv to a temporary delimited file, using the filter Age >= 30 and one map
 * expression. Finally it runs the conversion and prints its read, written, discarded and error
 * counts, followed by each output line.
 */
import PrivoVia.ec.*;
import java.io.File;
import java.nio.file.Files;

/// A short tour of the library: lists the spoke types the engine offers, then converts
/// examples/people.csv with one filter and one map expression into a temporary file.
public class Example {
    public static void main(String[] args) throws Exception {
        Engine engine = new Engine();
        System.out.println("Source spokes:");
        for (int i = 0; i < engine.getSourceSpokeTypeCount(); i++)
            System.out.println("  " + engine.getSourceSpokeTypeNames(i));
        System.out.println("Target spokes:");
        for (int i = 0; i < engine.getTargetSpokeTypeCount(); i++)
            System.out.println("  " + engine.getTargetSpokeTypeNames(i));

        // The temporary output file is deleted when the JVM exits, so the printed lines below are
        // the only lasting view of the result.
        File out = File.createTempFile("people", ".csv");
        out.deleteOnExit();
        Conversion conv = new Conversion();
        // The new Conversion is used only through index 0 of its sources and index 0 of its
        // targets.
        ISource source = conv.getSources().getItem(0);
        source.setSpokeTypeName("ASCII (Delimited)");
        source.getConnectionInfo().setFile("examples/people.csv");
        source.getFilterExpressions().Add("Age >= 30", 0);
        ITarget target = conv.getTargets().getItem(0);
        target.setSpokeTypeName("ASCII (Delimited)");
        target.getConnectionInfo().setFile(out.getPath());
        // Sets the target field Person by name; the escaped quotes put a string literal inside the
        // expression.
        target.getMapExpressions().setItemOfName("Person", "Name & \" turns \" & (Age + 1)");
        conv.Run();
        System.out.println("Converted people.csv: read " + conv.getReadCount() + ", written "
            + conv.getWriteCount() + ", discarded " + conv.getDiscardCount() + ", errors "
            + conv.getErrorCount());
        for (String line : Files.readAllLines(out.toPath()))
            System.out.println("  " + line);
    }
}
