package cc.lannerio.cloud.core.util;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.jwt.JWTUtil;

import java.util.Map;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class SecurityUtils {
    public static String getRealName() {
        return MapUtil.getStr(getLoginUserMaps(), "realName", "");
    }

    public static Long getUserId() {
        return MapUtil.getLong(getLoginUserMaps(), "userId", 0L);
    }

    /**
     * 当前请求token头中JWT的全部声明，无请求或无token时为null
     */
    public static Map<String,Object> getLoginUserMaps(){
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        String token = attributes == null ? null : attributes.getRequest().getHeader("token");
        if (StrUtil.isEmpty(token)) {
            return null;
        }
        return JWTUtil.parseToken(token).getPayloads();
    }
}
