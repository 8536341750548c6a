/*
 * Turns on Spring's annotation caching and registers a MyRedisCacheManager as the cache manager
 * bean, built from the Redis connection.
 */
package cc.lannerio.cloud.core.config;

import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.cache.RedisCacheConfiguration;
import org.springframework.data.redis.cache.RedisCacheWriter;
import org.springframework.data.redis.connection.RedisConnectionFactory;

/**
 * 以MyRedisCacheManager作为应用的缓存管理器
 */
@EnableCaching
@Configuration
public class RedisCacheConfig {

    @Bean
    public MyRedisCacheManager cacheManager(RedisConnectionFactory redisConnectionFactory) {
        // Cache reads and writes go straight to Redis without a lock key, starting from the
        // library's default cache configuration.
        return new MyRedisCacheManager(RedisCacheWriter.nonLockingRedisCacheWriter(redisConnectionFactory),
                RedisCacheConfiguration.defaultCacheConfig());
    }
}
