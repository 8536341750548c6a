/*
 * Builds each Redis cache with a TTL read from its name, string keys, no cached nulls, and keys
 * prefixed by service name and version. A name like "users#300" becomes cache "users" with a
 * 300-second TTL. Names without a TTL part get one day.
 */
package cc.lannerio.cloud.core.config;

import cc.lannerio.cloud.core.constant.RedisConstants;
import cc.lannerio.cloud.core.util.RedisUtils;

import java.time.Duration;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.cache.RedisCache;
import org.springframework.data.redis.cache.RedisCacheConfiguration;
import org.springframework.data.redis.cache.RedisCacheManager;
import org.springframework.data.redis.cache.RedisCacheWriter;
import org.springframework.data.redis.serializer.RedisSerializationContext;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.util.StringUtils;

public class MyRedisCacheManager extends RedisCacheManager {

    @Value("${app.version:}")
    private String serviceVersion;
    @Value("${spring.application.name:}")
    private String serviceName;


    public MyRedisCacheManager(RedisCacheWriter cacheWriter, RedisCacheConfiguration defaultCacheConfiguration) {
        super(cacheWriter, defaultCacheConfiguration);
    }

    @Override
    protected RedisCache createRedisCache(String name, RedisCacheConfiguration cacheConfig) {
        // Example: "orders#600" splits into ["orders", "600"] and gives a 600 s TTL. "orders#"
        // splits into just ["orders"], because trailing empty strings are dropped, so it falls to
        // one day.
        if (!StringUtils.isEmpty(name) && name.contains(RedisConstants.REDIS_CACHE_EXPIRE_TIME_SPLIT_KEY)) {
            String[] cacheArray = name.split(RedisConstants.REDIS_CACHE_EXPIRE_TIME_SPLIT_KEY);
            name = cacheArray[0];
            if (cacheArray.length > 1) {
                // A non-numeric TTL part makes parseLong throw NumberFormatException, and the
                // cache is not created.
                long ttl = Long.parseLong(cacheArray[1]);
                return setRedisCacheDefault(name, cacheConfig, Duration.ofSeconds(ttl));
            }
            return setRedisCacheDefault(name, cacheConfig, Duration.ofDays(1L));
        }
        return setRedisCacheDefault(name, cacheConfig, Duration.ofDays(1L));
    }

    private RedisCache setRedisCacheDefault(String name, RedisCacheConfiguration cacheConfig, Duration duration) {
        // Every cache key starts with the caching prefix, service name, version and cache name, so
        // versions of one service don't read each other's entries.
        cacheConfig = cacheConfig.entryTtl(duration)
                .serializeKeysWith(RedisSerializationContext
                        .SerializationPair.fromSerializer(new StringRedisSerializer()))
                .disableCachingNullValues()
                .computePrefixWith(cacheName ->
                        RedisUtils.Helper.join(RedisConstants.REDIS_CACHE_PREFIX, serviceName, serviceVersion, cacheName));

        return super.createRedisCache(name, cacheConfig);
    }
}
