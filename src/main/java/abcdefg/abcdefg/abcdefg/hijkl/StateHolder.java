/*
 * Holds one process-wide static int, debugDialog, initialised to -1.
 */
package abcdefg.abcdefg.abcdefg.hijkl;

public class StateHolder {

    public static int debugDialog = -1;

}
