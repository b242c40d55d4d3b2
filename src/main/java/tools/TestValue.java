/*
 * Global mutable flags, each false at startup, shared as static state.
 */
package tools;

public class TestValue {
    public static boolean isPay=false;

    public static boolean changePay = false;

    public static boolean testHost = false;
}
