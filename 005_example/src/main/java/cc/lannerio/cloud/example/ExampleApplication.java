/*
 * Starts the example service with component scanning over all of cc.lannerio.cloud, so core beans
 * such as RedisUtils load too.
 */
package cc.lannerio.cloud.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 加载核心库的示例服务
 */
@SpringBootApplication(scanBasePackages = "cc.lannerio.cloud")
public class ExampleApplication {
    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
