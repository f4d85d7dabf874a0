/*
 * Splits an upper-camel-case name into separated words and lowercases text, two steps that can be
 * chained to turn a type name into a lowercase file name.
 */
package top.dorrador.common.utils;

public class StringUtilsZX {

    /**
     * "UserInfoController", "-" gives "User-Info-Controller".
     */
    public static String bigCamelCaseToCustomSeparator(String s, String separator) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Every uppercase letter after the first gets a separator, so a run of capitals splits
            // letter by letter: "URLPath" gives "U-R-L-Path".
            if (i > 0 && Character.isUpperCase(c)) {
                result.append(separator);
            }
            result.append(c);
        }
        return result.toString();
    }

    /**
     * "User-Info-Controller" gives "user-info-controller".
     */
    public static String wireSeparationToLowercase(String s) {
        return s.toLowerCase();
    }
}
