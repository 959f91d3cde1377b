/*
 * Exposes a package-wide static version string set to "3".
 */
package PelveBex;

public class info
{
    static String version = "3";
}
