/*
 * Unit tests for the assertion, comparison and current-user helpers, run without a Spring context.
 * Request-bound tests set the request through RequestContextHolder, which is reset after each
 * test.
 */
package cc.lannerio.cloud.core.util;

import cc.lannerio.cloud.core.base.exception.BaseException;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.jwt.JWTUtil;

import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UtilsTest {

    @AfterEach
    void clearRequest() {
        // The holder is thread-bound, so a request left here would leak into the next test.
        RequestContextHolder.resetRequestAttributes();
    }

    @Test
    void assertionsThrowTheirMessage() {
        // Without a message, isNotNull is expected to throw with its default text.
        assertEquals("未查询到数据", assertThrows(BaseException.class, () -> AssertUtils.isNotNull(null)).getMessage());
        assertEquals("无", assertThrows(BaseException.class, () -> AssertUtils.isNotNull(null, "无")).getMessage());
        assertEquals("假", assertThrows(BaseException.class, () -> AssertUtils.isTrue(false, "假")).getMessage());
        assertEquals("真", assertThrows(BaseException.class, () -> AssertUtils.isFalse(true, "真")).getMessage());
        AssertUtils.isNotNull(1);
        AssertUtils.isTrue(true, "假");
        AssertUtils.isFalse(false, "真");
    }

    @Test
    void comparisonsAreNullSafe() {
        Date past = DateUtil.offsetDay(new Date(), -1);
        Date future = DateUtil.offsetDay(new Date(), 1);
        assertTrue(CompareUtils.geDate(future, past));
        assertFalse(CompareUtils.geDate(past, future));
        assertTrue(CompareUtils.leDate(past, future));
        // A null date is expected to compare as false rather than throw.
        assertFalse(CompareUtils.leDate(null, future));
        assertTrue(CompareUtils.geNow(future));
        assertTrue(CompareUtils.leNow(past));
        assertFalse(CompareUtils.geNow(null));

        // The zero checks accept Long, Integer and numeric String values alike.
        assertTrue(CompareUtils.eqZero(0L) && CompareUtils.geZero("0") && CompareUtils.gtZero(1) && CompareUtils.leZero(0L) && CompareUtils.ltZero(-1));
        // Null, an empty string and 1L are all expected to give false, not an exception.
        assertFalse(CompareUtils.eqZero((Integer) null) || CompareUtils.geZero("") || CompareUtils.gtZero("0") || CompareUtils.leZero(1L));
        assertFalse(CompareUtils.ltZero(0L) || CompareUtils.gtZero((String) null) || CompareUtils.geZero(-1));
    }

    @Test
    void currentUserFromTokenHeader() {
        // The secret set on a new instance is expected to be used by the static getters that
        // follow.
        new SecurityUtils().setJwtSecret("secret");
        // With no request bound the getters fall back to 0, an empty name and null claims.
        assertEquals(0L, SecurityUtils.getUserId());
        assertEquals("", SecurityUtils.getRealName());
        assertNull(SecurityUtils.getLoginUserMaps());

        MockHttpServletRequest request = new MockHttpServletRequest();
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        assertEquals(0L, SecurityUtils.getUserId());
        assertNull(SecurityUtils.getLoginUserMaps());

        // Two users in turn show the values are read from each request's token rather than kept
        // from the first.
        for (Object[] user : new Object[][]{{7L, "张三"}, {8L, "李四"}}) {
            request = new MockHttpServletRequest();
            Map<String, Object> claims = MapUtil.<String, Object>builder("userId", user[0]).put("realName", user[1]).put("role", "admin").build();
            request.addHeader("token", JWTUtil.createToken(claims, "secret".getBytes()));
            RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
            assertEquals(user[0], SecurityUtils.getUserId());
            assertEquals(user[1], SecurityUtils.getRealName());
            assertEquals("admin", SecurityUtils.getLoginUserMaps().get("role"));
        }

        // 签名不是用jwt.secret生成的token不被信任
        request = new MockHttpServletRequest();
        request.addHeader("token", JWTUtil.createToken(MapUtil.<String, Object>of("userId", 9L), "forged".getBytes()));
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        // An untrusted token yields the same defaults as a missing one.
        assertEquals(0L, SecurityUtils.getUserId());
        assertNull(SecurityUtils.getLoginUserMaps());
    }
}
