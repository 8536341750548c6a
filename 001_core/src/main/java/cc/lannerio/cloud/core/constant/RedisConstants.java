/*
 * Shared Redis names: the global and cache prefixes, the ':' separator, the '#' marker that splits
 * a TTL from a cache name, the snowflake slot prefix, and the permission-roles key.
 */
package cc.lannerio.cloud.core.constant;

public interface RedisConstants {

    /**
     * redis统一前缀
     */
    String REDIS_GLOBAL_PREFIX = "mzc";

    /**
     * 分隔符，默认采用Redis的冒号
     */
    String DEFAULT_SYMBOL = ":";

    /**
     * Redis 缓存过期时长分离符
     */
    String REDIS_CACHE_EXPIRE_TIME_SPLIT_KEY = "#";

    /**
     * redis缓存前缀
     */
    String REDIS_CACHE_PREFIX = "caching";

    /**
     * 雪花算法的前缀
     */
    String REDIS_SNOWFLAKE_PROGRAM_PREFIX = "snowflake:program";

    /**
     * 权限与角色映射的key
     */
    String PERMISSION_ROLES_KEY = "mzc:auth:permission-roles";



}
