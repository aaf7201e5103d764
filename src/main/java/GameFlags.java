/**
 * Holds a single public static boolean switch that starts out true.
 */
public class GameFlags {
    public static boolean enabled = true;
}
