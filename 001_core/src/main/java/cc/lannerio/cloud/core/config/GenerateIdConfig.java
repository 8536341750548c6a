/*
 * Claims one of 1024 worker/datacenter id pairs in Redis at startup, so that each running instance
 * builds snowflake ids from its own pair. It scans the pairs in order and takes a short lock on
 * each one. It writes a slot key with a TTL when none exists, then publishes the pair through the
 * static fields that GenerateIdUtils reads. A background thread keeps extending the key; once the
 * key is lost, it clears the pair and scans again.
 */
package cc.lannerio.cloud.core.config;

import cc.lannerio.cloud.core.constant.RedisConstants;
import cc.lannerio.cloud.core.util.RedisUtils;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
public class GenerateIdConfig implements ApplicationRunner {
    private static final Logger log = LoggerFactory.getLogger(GenerateIdConfig.class);

    /**
     * 全局变量 序号
     */
    public static long workerId = -1;
    /**
     * 全局变量 数据中心序号
     */
    public static long datacenterId = -1;

    /**
     * Redis对应实例key
     */
    private String snowflakeKey;
    /**
     * Redis对应实例key的值（服务名:本次占用的标识），续期时据此确认key仍归本实例
     */
    private String snowflakeValue;
    /**
     * 上报定时器
     */
    private MyThread myThread;

    /**
     * 当前服务名称
     */
    @Value("${spring.application.name:}")
    private String serviceName;

    /**
     * Redis中实例key的过期时间（秒）
     */
    @Value("${snowflake.intervalTimeOut:120}")
    private Integer intervalTime;

    /**
     * 自动上报redis间隔时间
     */
    @Value("${snowflake.reportTime:60}")
    private Integer reportTime;

    /**
     * 发号器开关
     */
    @Value("${snowflake.enabled:true}")
    private Boolean enabled;


    @Override
    public void run(ApplicationArguments args) throws Exception {
        // When snowflake.enabled is false, no slot is claimed and both ids stay -1.
        if (enabled) {
            init();
        }
    }

    /**
     * 在Redis中占用一个空闲的序号并开启自动续期
     */
    public void init() {
        // 32 × 32 pairs give the 1024 slots named in the failure message; i becomes workerId and j
        // becomes datacenterId.
        int maxId = 32;
        for (int i = 0; i < maxId; i++) {
            for (int j = 0; j < maxId; j++) {
                String instanceSn = i + "-" + j;
                String key = RedisUtils.Helper.join(RedisConstants.REDIS_SNOWFLAKE_PROGRAM_PREFIX, instanceSn);
                String lockKey = RedisUtils.Helper.join(key, "lock");
                // A fresh random value is made for each attempt; it is passed to the lock release
                // and also embedded in the stored slot value.
                String lockValue = UUID.randomUUID().toString();

                // 设置锁
                boolean rLock = RedisUtils.LockOps.getLockUntilTimeout(lockKey, lockValue, 5L, TimeUnit.SECONDS, 30000L);

                // When the lock isn't obtained, the scan moves on to the next pair.
                if (rLock) {
                    try {
                        // A live key means another instance owns this pair; continue still runs
                        // the finally block, so the lock is released before the next pair is
                        // tried.
                        if (RedisUtils.KeyOps.hasKey(key)) {
                            continue;
                        }
                        // 设置存储数据
                        String value = serviceName + ":" + lockValue;
                        // The TTL, 120 s by default, lets the slot of a crashed instance expire
                        // and become claimable again.
                        RedisUtils.StringOps.setEx(key, value, intervalTime, TimeUnit.SECONDS);
                        // 记录key
                        snowflakeKey = key;
                        snowflakeValue = value;
                        // 记录序号
                        workerId = i;
                        datacenterId = j;

                        // 开启自动续命
                        myThread = new MyThread();
                        myThread.start();
                    } catch (Exception ex) {
                        log.error("---------》ID发号器初始化异常", ex);
                        // On a Redis error this pair is skipped and the scan goes on, so the
                        // return below is reached only after a successful claim.
                        continue;
                    } finally {
                        // 处理完了就放锁
                        RedisUtils.LockOps.releaseLock(lockKey, lockValue);
                    }
                    return;
                }
            }
        }

        log.error("---------》ID发号器初始化失败，原因：启动注册实例数量已超过最大1024");
        // Ends the JVM when no pair could be claimed, because no ids could be issued.
        System.exit(1);
    }

    // 自动上报当前状态

    /**
     * 定时器
     */
    class MyThread extends Thread {
        @Override
        public void run() {
            while (true) {
                try {
                    // reportTime defaults to 60 s, half the default 120 s TTL, so a renewal
                    // normally lands before the key expires.
                    Thread.sleep(reportTime * 1000);
                    // key仍归本实例时才续期；已过期或已被其他实例占用时不覆盖，停止发号并重新占用空闲序号
                    if (!RedisUtils.KeyOps.expireIfValue(snowflakeKey, snowflakeValue, intervalTime, TimeUnit.SECONDS)) {
                        workerId = -1;
                        datacenterId = -1;
                        // On success init() starts a new renewal thread, so this one returns; when
                        // no slot is free, init() ends the JVM.
                        init();
                        return;
                    }
                } catch (Exception ex) {
                    // Errors keep the loop alive, and the next renewal is tried after another
                    // sleep.
                    log.error("ID发号器链接Redis失败", ex);
                    ex.printStackTrace();
                }
            }
        }
    }
}
