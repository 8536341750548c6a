/*
 * Integration tests on a local Redis covering id-generator slot registration, id ordering, cache
 * TTLs and prefixes, and the lock helpers. The properties set the application name and version
 * that appear in slot values and cache keys, and short snowflake timings so renewal shows within
 * seconds.
 */
package cc.lannerio.cloud.core;

import cc.lannerio.cloud.core.base.exception.BaseException;
import cc.lannerio.cloud.core.config.GenerateIdConfig;
import cc.lannerio.cloud.core.util.GenerateIdUtils;
import cc.lannerio.cloud.core.util.RedisUtils;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.core.StringRedisTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 需要本机127.0.0.1:6379上的Redis
 */
@SpringBootTest(classes = RedisJobsTest.App.class, properties = {"spring.application.name=core-test", "app.version=9",
        "snowflake.intervalTimeOut=5", "snowflake.reportTime=1"})
class RedisJobsTest {

    @SpringBootApplication
    static class App {
        @Bean
        Calc calc() {
            return new Calc();
        }
    }

    static class Calc {
        /**
         * Counts real invocations; equal results from two calls prove the second was cached, since
         * a miss would return k1 then k2.
         */
        int calls;

        @Cacheable("ttl#30")
        public String ttl(String key) {
            return key + ++calls;
        }

        @Cacheable("plain")
        public String plain(String key) {
            // An empty key yields null, which the test expects the cache to refuse with
            // IllegalArgumentException.
            return key.isEmpty() ? null : key + ++calls;
        }
    }

    @Autowired
    private StringRedisTemplate redis;
    @Autowired
    private GenerateIdConfig config;
    @Autowired
    private Calc calc;

    /**
     * 当前序号对应的key已被本服务占用，且它之前的序号都已被占用
     */
    private String assertFirstFreeSlotClaimed() {
        String key = "snowflake:program:" + GenerateIdConfig.workerId + "-" + GenerateIdConfig.datacenterId;
        assertTrue(redis.opsForValue().get(key).startsWith("core-test:"));
        assertFalse(redis.hasKey(key + ":lock"));
        // Every lower slot must be taken, so the claimed slot is the first free one; worker 1,
        // datacenter 3 is slot 35, and slot 34 maps to key 1-2.
        for (long slot = 0; slot < GenerateIdConfig.workerId * 32 + GenerateIdConfig.datacenterId; slot++) {
            assertTrue(redis.hasKey("snowflake:program:" + slot / 32 + "-" + slot % 32));
        }
        return key;
    }

    @Test
    void workerIsRegisteredAndRenewed() throws Exception {
        String key = assertFirstFreeSlotClaimed();
        // Waits across several report intervals; a remaining TTL above 3 seconds shows the key
        // kept being renewed.
        Thread.sleep(2500);
        assertTrue(redis.getExpire(key) > 3);

        // 续期停滞时key过期并被另一实例占用：不覆盖它，改占下一个空闲序号
        redis.opsForValue().set(key, "core-other", 5, TimeUnit.SECONDS);
        Thread.sleep(2000);
        assertEquals("core-other", redis.opsForValue().get(key));
        String moved = assertFirstFreeSlotClaimed();
        assertNotEquals(key, moved);

        // Running init again while the moved slot is still held must pick yet another slot.
        config.init();
        assertNotEquals(moved, assertFirstFreeSlotClaimed());
    }

    @Test
    void disabledWorkerClaimsNothing() {
        // 不关闭：RedisUtils持有最后启动的上下文的连接
        new SpringApplicationBuilder(App.class).properties("snowflake.enabled=false", "spring.application.name=core-off").run();
        for (String key : redis.keys("snowflake:program:*")) {
            // String.valueOf turns a key that expired after the scan into the text null instead of
            // failing.
            assertFalse(String.valueOf(redis.opsForValue().get(key)).startsWith("core-off"));
        }
    }

    @Test
    void idsAreUniqueAndIncreasingOnceRegistered() {
        long last = GenerateIdUtils.generateLongId();
        for (int i = 0; i < 1000; i++) {
            long id = GenerateIdUtils.generateLongId();
            assertTrue(id > last);
            last = id;
        }

        long workerId = GenerateIdConfig.workerId;
        // A negative worker id is expected to count as unregistered; finally restores it so later
        // tests keep working.
        GenerateIdConfig.workerId = -1;
        try {
            assertEquals("发号器未注册", assertThrows(BaseException.class, GenerateIdUtils::generateLongId).getMessage());
        } finally {
            GenerateIdConfig.workerId = workerId;
        }
    }

    @Test
    void cachesKeepTheirTtlAndPrefixWithoutNulls() {
        String key = UUID.randomUUID().toString();
        assertEquals(calc.ttl(key), calc.ttl(key));
        // Cache keys join caching, application name, version and cache name with colons, then
        // append the key with no separator.
        long ttl = redis.getExpire("caching:core-test:9:ttl" + key);
        assertTrue(ttl > 25 && ttl <= 30);

        assertEquals(calc.plain(key), calc.plain(key));
        // A cache name without a TTL suffix is expected to live about one day, with five seconds
        // of slack.
        assertTrue(redis.getExpire("caching:core-test:9:plain" + key) > TimeUnit.DAYS.toSeconds(1) - 5);

        assertThrows(IllegalArgumentException.class, () -> calc.plain(""));
        assertFalse(redis.hasKey("caching:core-test:9:plain"));
    }

    @Test
    void heldLockIsKeptFromOtherValues() {
        String lock = "test:lock:" + UUID.randomUUID();
        assertTrue(RedisUtils.LockOps.getLockUntilTimeout(lock, "a", 5L, TimeUnit.SECONDS, 0L));
        long start = System.currentTimeMillis();
        assertFalse(RedisUtils.LockOps.getLockUntilTimeout(lock, "b", 5L, TimeUnit.SECONDS, 300L));
        assertTrue(System.currentTimeMillis() - start >= 300);

        // Releasing with the wrong value must leave the lock held by a.
        RedisUtils.LockOps.releaseLock(lock, "b");
        assertEquals("a", redis.opsForValue().get(lock));
        RedisUtils.LockOps.releaseLock(lock, "a");
        assertFalse(redis.hasKey(lock));
    }
}
