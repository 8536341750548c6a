/*
 * Reads the current user from a JWT in the token request header, trusting its claims only after
 * the HS256 signature matches the configured secret; getRealName and getUserId read single claims
 * from that map, defaulting to "" and 0L.
 */
package cc.lannerio.cloud.core.util;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.jwt.JWT;
import cn.hutool.jwt.JWTUtil;
import cn.hutool.jwt.signers.JWTSignerUtil;

import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
public class SecurityUtils {
    /**
     * 校验token签名（HS256）的密钥，未配置时不信任任何token
     */
    private static String jwtSecret;

    /**
     * Spring calls this instance setter to fill the static field; until then, or if jwt.secret is
     * unset and so empty, every token is refused.
     */
    @Value("${jwt.secret:}")
    public void setJwtSecret(String jwtSecret) {
        SecurityUtils.jwtSecret = jwtSecret;
    }

    public static String getRealName() {
        return MapUtil.getStr(getLoginUserMaps(), "realName", "");
    }

    public static Long getUserId() {
        return MapUtil.getLong(getLoginUserMaps(), "userId", 0L);
    }

    /**
     * 当前请求token头中JWT的全部声明，无请求、无token或签名无效时为null
     */
    public static Map<String,Object> getLoginUserMaps(){
        // Outside a request thread there are no attributes, so the null check returns null instead
        // of throwing.
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        String token = attributes == null ? null : attributes.getRequest().getHeader("token");
        if (StrUtil.isEmpty(token) || StrUtil.isEmpty(jwtSecret)) {
            return null;
        }
        JWT jwt = JWTUtil.parseToken(token);
        return jwt.verify(JWTSignerUtil.hs256(StrUtil.utf8Bytes(jwtSecret))) ? jwt.getPayloads() : null;
    }
}
