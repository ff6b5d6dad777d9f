package abcdefg.abcdefg.abcdefg.hijkl;

public class StateHolder {

    public static int value = -1;

}
