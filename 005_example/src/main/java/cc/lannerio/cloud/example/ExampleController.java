/*
 * HTTP endpoints demonstrating the core helpers: id generation, a cached computation, in-memory
 * paging over 95 numbers, assertions and the current user.
 */
package cc.lannerio.cloud.example;

import cc.lannerio.cloud.core.base.cola.dto.BasePageQuery;
import cc.lannerio.cloud.core.base.vo.PageVO;
import cc.lannerio.cloud.core.util.AssertUtils;
import cc.lannerio.cloud.core.util.GenerateIdUtils;
import cc.lannerio.cloud.core.util.SecurityUtils;

import cn.hutool.core.util.PageUtil;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ExampleController {

    /**
     * 示例数据总条数
     */
    private static final int TOTAL = 95;

    @GetMapping("/id")
    public String id() {
        return String.valueOf(GenerateIdUtils.generateLongId());
    }

    /**
     * 首次计算，之后60秒内从缓存返回
     */
    @Cacheable("square#60")
    @GetMapping("/square/{n}")
    public String square(@PathVariable long n) {
        // Cached per n, so repeated calls within 60 seconds return the same timestamp.
        return n * n + " computed at " + LocalDateTime.now();
    }

    @GetMapping("/page")
    public PageVO<Integer> page(BasePageQuery query) {
        List<Integer> list = new ArrayList<>();
        // The end is clipped to TOTAL: page 10 of size 10 yields 90 to 94, and page 11 yields
        // nothing.
        for (int i = query.getPageLimitStart(); i < Math.min(query.getPageLimitEnd(), TOTAL); i++) {
            list.add(i);
        }
        // totalPage rounds up, so 95 items at size 10 give 10 pages.
        return PageVO.PageInfo(list, query.getPageCurrent(), TOTAL, PageUtil.totalPage(TOTAL, query.getPageSize()));
    }

    @GetMapping("/assert")
    public String check(@RequestParam(required = false) Integer value) {
        AssertUtils.isNotNull(value);
        // Runs after the null check, so unboxing value cannot fail.
        AssertUtils.isTrue(value > 0, "value必须大于0");
        return "ok";
    }

    @GetMapping("/user")
    public Map<String, Object> user() {
        Map<String, Object> user = new HashMap<>();
        // Without a valid token these are 0, an empty string and null.
        user.put("userId", SecurityUtils.getUserId());
        user.put("realName", SecurityUtils.getRealName());
        user.put("claims", SecurityUtils.getLoginUserMaps());
        return user;
    }
}
