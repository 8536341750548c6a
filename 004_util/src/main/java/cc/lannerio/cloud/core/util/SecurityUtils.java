package cc.lannerio.cloud.core.util;

import java.util.Map;

public class SecurityUtils {
    public static String getRealName() {
        return "";
    }

    public static Long getUserId() {
        return 0L;
    }

    public static Map<String,Object> getLoginUserMaps(){
        return null;
    }
}
