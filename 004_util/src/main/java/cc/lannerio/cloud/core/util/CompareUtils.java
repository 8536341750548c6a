/*
 * Null-tolerant comparisons of dates and numbers that return a plain boolean. Every method yields
 * false for a null input, or for an empty string, so callers can test optional fields without
 * guarding first. Date checks use the strict Date.after and Date.before, and number checks compare
 * against zero through ObjectUtil.
 */
package cc.lannerio.cloud.core.util;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import java.util.Date;

/**
 * 比较工具类
 */
public class CompareUtils {
    /**
     * True only if date1 is strictly later than date2, so two Dates of the same millisecond give
     * false.
     */
    public static boolean geDate(Date date1, Date date2) {
        if (ObjectUtil.isNotNull(date1) && ObjectUtil.isNotNull(date2) && date1.after(date2)) {
            return true;
        }
        return false;
    }

    /**
     * Mirror of geDate: it is strictly earlier, so equal instants also give false.
     */
    public static boolean leDate(Date date1, Date date2) {
        if (ObjectUtil.isNotNull(date1) && ObjectUtil.isNotNull(date2) && date1.before(date2)) {
            return true;
        }
        return false;
    }

    /**
     * Compares against a fresh new Date() taken at call time, so the same argument can give
     * different results on later calls.
     */
    public static boolean geNow(Date date) {
        if (ObjectUtil.isNotNull(date) && date.after(new Date())) {
            return true;
        }
        return false;
    }

    public static boolean leNow(Date date) {
        if (ObjectUtil.isNotNull(date) && date.before(new Date())) {
            return true;
        }
        return false;
    }


    /**
     * ObjectUtil.equal matches a Long of 0 with 0L, and a null value gives false rather than
     * throwing.
     */
    public static boolean eqZero(Long value) {
        if (ObjectUtil.isNotNull(value) && ObjectUtil.equal(value, 0L)) {
            return true;
        }
        return false;
    }

    public static boolean eqZero(Integer value) {
        if (ObjectUtil.isNotNull(value) && ObjectUtil.equal(value, 0)) {
            return true;
        }
        return false;
    }

    public static boolean geZero(Long value) {
        if (ObjectUtil.isNotNull(value) && ObjectUtil.compare(value, 0L) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Long.valueOf runs only after the empty check, so null or "" give false, while text such as
     * "abc" or "1.5" makes Long.valueOf throw NumberFormatException.
     */
    public static boolean geZero(String value) {
        if (StrUtil.isNotEmpty(value) && ObjectUtil.compare(Long.valueOf(value), 0L) >= 0) {
            return true;
        }
        return false;
    }

    public static boolean geZero(Integer value) {
        if (ObjectUtil.isNotNull(value) && ObjectUtil.compare(value, 0) >= 0) {
            return true;
        }
        return false;
    }

    public static boolean gtZero(Long value) {
        if (ObjectUtil.isNotNull(value) && ObjectUtil.compare(value, 0L) > 0) {
            return true;
        }
        return false;
    }

    public static boolean gtZero(String value) {
        if (StrUtil.isNotEmpty(value) && ObjectUtil.compare(Long.valueOf(value), 0L) > 0) {
            return true;
        }
        return false;
    }

    public static boolean gtZero(Integer value) {
        if (ObjectUtil.isNotNull(value) && ObjectUtil.compare(value, 0) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Null gives false here too, so leZero(null) and gtZero(null) are both false and one is not
     * the negation of the other.
     */
    public static boolean leZero(Long value) {
        if (ObjectUtil.isNotNull(value) && ObjectUtil.compare(value, 0L) <= 0) {
            return true;
        }
        return false;
    }

    public static boolean leZero(Integer value) {
        if (ObjectUtil.isNotNull(value) && ObjectUtil.compare(value, 0) <= 0) {
            return true;
        }
        return false;
    }

    public static boolean ltZero(Long value) {
        if (ObjectUtil.isNotNull(value) && ObjectUtil.compare(value, 0L) < 0) {
            return true;
        }
        return false;
    }

    public static boolean ltZero(Integer value) {
        if (ObjectUtil.isNotNull(value) && ObjectUtil.compare(value, 0) < 0) {
            return true;
        }
        return false;
    }

}
