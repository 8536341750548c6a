/*
 * Issues snowflake ids from the pair claimed by GenerateIdConfig.
 */
package cc.lannerio.cloud.core.util;

import cc.lannerio.cloud.core.base.exception.BaseException;
import cc.lannerio.cloud.core.config.GenerateIdConfig;

import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.util.IdUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenerateIdUtils {
    private static final Logger log = LoggerFactory.getLogger(GenerateIdUtils.class);

    /**
     * 生成长整型ID
     *
     * @return long
     */
    public static long generateLongId() {
        // Both ids stay -1 when the generator is disabled, and also between a lost slot and its
        // reclaim, so ids are refused rather than built from an invalid pair.
        if (GenerateIdConfig.workerId < 0 || GenerateIdConfig.datacenterId < 0) {
            throw new BaseException("发号器未注册");
        }

        Snowflake snowflake = IdUtil.getSnowflake(GenerateIdConfig.workerId, GenerateIdConfig.datacenterId);
        return snowflake.nextId();
    }
}
