/*
 * Replaces every &nbsp; entity with a plain space; a null argument throws NullPointerException.
 */
package common.util;

public class HtmlUtil {
    public static String replaceNbsp(String htmlText) {
        return htmlText.replace("&nbsp;", " ");
    }
}
