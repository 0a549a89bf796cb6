/*
 * Formats numbers as text with a fixed number of decimals, using DecimalFormat patterns.
 */
package common.util;

import java.text.DecimalFormat;

public class PriceFormatter {
    /**
     * 保留两位小数
     *
     * @param d
     * @return
     */
    public static String formatTwoDecimals(Double d) {
        // Pads or rounds to two places: 5 becomes 5.00 and 3.456 becomes 3.46. A null argument is
        // rejected with an exception.
        DecimalFormat df = new DecimalFormat("0.00");// 保留俩位小数
        return df.format(d);
    }

    /**
     * 保留一位小数
     *
     * @param s
     * @return
     */
    public static String formatOneDecimal(String s) {
        // A string that is not a number throws NumberFormatException; the input "12" gives "12.0".
        double priceTemp = Double.parseDouble(s);
        DecimalFormat df = new DecimalFormat("0.0");// 保留1位小数
        return df.format(priceTemp);
    }

    /**
     * 保留三位小数
     *
     * @param price
     * @return
     */
    public static String formatThreeDecimals(String price) {

        double priceTemp = Double.parseDouble(price);
        DecimalFormat df = new DecimalFormat("0.000");// 保留三位小数
        return df.format(priceTemp);
    }
}
