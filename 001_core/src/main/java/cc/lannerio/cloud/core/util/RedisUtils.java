/*
 * Static Redis helpers over one StringRedisTemplate, which the constructor stores in a static
 * field, so every helper needs the component created first and uses the latest instance's
 * template. A lock is owned by its value: getLockUntilTimeout sets it with an expiry, while
 * releaseLock and expireIfValue run Lua scripts that compare the stored value with the caller's
 * before deleting or renewing, in one Redis call.
 */
package cc.lannerio.cloud.core.util;

import cc.lannerio.cloud.core.constant.RedisConstants;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.data.redis.core.script.RedisScript;
import org.springframework.stereotype.Component;

/**
 * Redis工具类，启动时由Spring注入StringRedisTemplate
 */
@Component
public class RedisUtils {

    /**
     * 值相同才删除锁的脚本
     */
    private static final RedisScript<Long> RELEASE_LOCK_SCRIPT = new DefaultRedisScript<>(
            "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end", Long.class);

    /**
     * 值相同才续期的脚本
     */
    private static final RedisScript<Long> EXPIRE_IF_VALUE_SCRIPT = new DefaultRedisScript<>(
            "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('expire', KEYS[1], ARGV[2]) else return 0 end", Long.class);

    private static StringRedisTemplate redisTemplate;

    public RedisUtils(StringRedisTemplate stringRedisTemplate) {
        redisTemplate = stringRedisTemplate;
    }

    public static class Helper {
        /**
         * 用默认分隔符拼接key
         */
        public static String join(String... parts) {
            return String.join(RedisConstants.DEFAULT_SYMBOL, parts);
        }
    }

    public static class KeyOps {
        public static boolean hasKey(String key) {
            // hasKey can return null, so only an explicit TRUE counts as present.
            return Boolean.TRUE.equals(redisTemplate.hasKey(key));
        }

        /**
         * key的值仍为value时才续期（原子操作）
         *
         * @return true已续期，false值已不同或key已不存在
         */
        public static boolean expireIfValue(String key, String value, long timeout, TimeUnit unit) {
            // The timeout is sent in whole seconds, so 1500 ms becomes 1; only a script result of
            // 1 means the expiry was set.
            return Long.valueOf(1L).equals(redisTemplate.execute(EXPIRE_IF_VALUE_SCRIPT, Collections.singletonList(key), value, String.valueOf(unit.toSeconds(timeout))));
        }
    }

    public static class StringOps {
        public static void setEx(String key, String value, long timeout, TimeUnit unit) {
            redisTemplate.opsForValue().set(key, value, timeout, unit);
        }
    }

    public static class LockOps {
        /**
         * 获取锁，获取不到时重试，直到成功或超过retryTimeoutLimit毫秒
         *
         * @return true获取成功，false超时
         */
        public static boolean getLockUntilTimeout(String key, String value, long timeout, TimeUnit unit, long retryTimeoutLimit) {
            long start = System.currentTimeMillis();
            // A null reply from setIfAbsent counts as not acquired.
            while (!Boolean.TRUE.equals(redisTemplate.opsForValue().setIfAbsent(key, value, timeout, unit))) {
                // Checked only after a failed attempt, so even a zero limit tries once, and the
                // total wait can pass the limit by one 50 ms pause plus a round trip.
                if (System.currentTimeMillis() - start > retryTimeoutLimit) {
                    return false;
                }
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag for callers and gives up as if timed out.
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            return true;
        }

        /**
         * 锁的值仍为value时才释放（原子操作）
         */
        public static void releaseLock(String key, String value) {
            // The script's result is dropped, so releasing with a value that no longer matches
            // silently leaves the key as it is.
            redisTemplate.execute(RELEASE_LOCK_SCRIPT, Collections.singletonList(key), value);
        }
    }
}
