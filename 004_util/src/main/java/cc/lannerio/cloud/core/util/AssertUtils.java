/*
 * Guard checks for service code: each method returns quietly when its condition holds and
 * otherwise throws BaseException, so callers can validate input or query results in one line.
 */
package cc.lannerio.cloud.core.util;

import cc.lannerio.cloud.core.base.exception.BaseException;

import cn.hutool.core.util.ObjectUtil;

/**
 * @Description 断言工具类
 */
public class AssertUtils {
    /**
     * 断言不为空
     * @param obj
     */
    public static void isNotNull(Object obj) {
        if (ObjectUtil.isNull(obj)) {
            throw new BaseException("未查询到数据");
        }
    }

    public static void isNotNull(Object obj, String msg) {
        if (ObjectUtil.isNull(obj)) {
            throw new BaseException(msg);
        }
    }

    /**
     * Fails when r is false; isFalse below is its mirror.
     */
    public static void isTrue(boolean r, String msg) {
        if (!r) {
            throw new BaseException(msg);
        }
    }

    public static void isFalse(boolean r, String msg) {
        if (r) {
            throw new BaseException(msg);
        }
    }
}
