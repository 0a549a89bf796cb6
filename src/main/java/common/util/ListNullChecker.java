package common.util;

import java.util.List;

public class ListNullChecker {
    /** 数据库查来的无数据时，置为null，就不变成里面包含了一个空map了
     * @return null : empty 空,集合为null 或 集合为 "[]" 或为 "" 或为[null]
     */
    public static <T> List<T> nullIfEmpty(List<T> list) {
        List<T> result = list;
        CommonUtils.logDebug("要转型list:" + list);
        String temp = "" + list;// 此处为集合为空时,先是集合的toString()即"[]"
        temp = temp.trim();// 去掉空格
        if (temp.equals("[]")) {// 集合为 "[]" or 为 "" or为[null]
            result = null;// 置为null
        } else if ("".equals(result)) {
            result = null;// 置为null
        } else if ("[null]".equals("" + result)) {
            result = null;// 仍置为null
        }

        return result;

    }
}
