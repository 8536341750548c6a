/*
 * Checks the page bound arithmetic of the two page-query types and the JSON shape of PageVO.
 */
package cc.lannerio.cloud.core.base;

import cc.lannerio.cloud.core.base.cola.dto.BasePageQuery;
import cc.lannerio.cloud.core.base.mvc.dto.BasePageSearchDTO;
import cc.lannerio.cloud.core.base.vo.PageVO;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PagingTest {

    @Test
    void pageQueryDefaultsAndLimits() {
        BasePageQuery query = new BasePageQuery();
        assertEquals(1, query.getPageCurrent());
        assertEquals(10, query.getPageSize());
        // Invalid values fall back to defaults: -2 and 0 act as page 1 of size 10, giving 0 to 10.
        query.setPageCurrent(-2);
        query.setPageSize(0);
        assertEquals(0, query.getPageLimitStart());
        assertEquals(10, query.getPageLimitEnd());
        query.setPageCurrent(3);
        query.setPageSize(20);
        // Start is (current - 1) * size and end is start + size: (3 - 1) * 20 = 40, 40 + 20 = 60.
        assertEquals(40, query.getPageLimitStart());
        assertEquals(60, query.getPageLimitEnd());

        BasePageSearchDTO search = new BasePageSearchDTO();
        // A null page and negative size also fall back; page 2 of the default 10 then spans 10 to
        // 20.
        search.setPageCurrent(null);
        search.setPageSize(-5);
        assertEquals(0, search.getPageLimitStart());
        search.setPageCurrent(2);
        assertEquals(10, search.getPageLimitStart());
        assertEquals(20, search.getPageLimitEnd());
    }

    @Test
    void pageResultSerialises() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        String expected = "{\"total\":25,\"pages\":3,\"current\":2,\"pageList\":[\"a\",\"b\"]}";
        assertEquals(expected, mapper.writeValueAsString(PageVO.PageInfo(2, 25, 3, Arrays.asList("a", "b"))));
        // The two factory overloads take the same values in different orders but must serialise
        // identically, fields ordered total, pages, current, pageList.
        assertEquals(expected, mapper.writeValueAsString(PageVO.PageInfo(Arrays.asList("a", "b"), 2, 25, 3)));
        assertEquals("{\"total\":0,\"pages\":0,\"current\":0,\"pageList\":[]}", mapper.writeValueAsString(PageVO.PageInfo()));
    }
}
