import PrivoVia.ec.Engine;

/// A short tour of the library: lists the spoke types the engine offers.
public class Example {
    public static void main(String[] args) throws Exception {
        Engine engine = new Engine();
        System.out.println("Source spokes:");
        for (int i = 0; i < engine.getSourceSpokeTypeCount(); i++)
            System.out.println("  " + engine.getSourceSpokeTypeNames(i));
        System.out.println("Target spokes:");
        for (int i = 0; i < engine.getTargetSpokeTypeCount(); i++)
            System.out.println("  " + engine.getTargetSpokeTypeNames(i));
    }
}
