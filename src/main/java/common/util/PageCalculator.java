/*
 * Converts an item count into pages of ten.
 */
package common.util;

public class PageCalculator {
    /**
     * 计算页数（每页10条）
     */
    public static int pageCount(int itemCount) {
        // Rounds up: 25 items give 3 pages, 20 give 2, 0 give 0.
        if(itemCount % 10 != 0)
            return (itemCount/10) + 1;
        else
            return itemCount/10;
    }
}
