package app.res;

/**
 * One value shared by the whole process, holding 0 until something assigns it.
 */
public class ValueHolder {
    public static int value;

    public static int getValue(){
        return value;
    }
}
