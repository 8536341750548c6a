/*
 * Holds one page of results with the current page number, total row count and page count. Lombok
 * @Data generates accessors, equals and hashCode. Both constructors are private, so callers build
 * instances through the static PageInfo factories.
 */
package cc.lannerio.cloud.core.base.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Data
@ApiModel("PageVO")
public class PageVO<T> implements Serializable{
    private static final long serialVersionUID = -3360953783313385834L;

    @ApiModelProperty(value = "分页总条数")
    private long total;

    @ApiModelProperty(value = "分页总页数")
    private long pages;

    private long current;

    @ApiModelProperty(value = "分页列表数据")
    private List<T> pageList;

    /**
     * Empty page: zero totals, current left at 0, and an empty list instead of null.
     */
    private PageVO(){
        this.total = 0;
        this.pages = 0;
        this.pageList = new ArrayList<>();
    }

    private PageVO(long current, long total, long pages, List<T> pageList){
        this.current = current;
        this.total = total;
        this.pages = pages;
        this.pageList = pageList;
    }

    public static <T> PageVO<T> PageInfo(){
        return new PageVO<T>();
    }

    public static <T> PageVO<T> PageInfo(long current, long total, long pages, List<T> pageList){
        return new PageVO<T>(current, total, pages, pageList);
    }

    /**
     * Same as the four-argument factory above, with the list passed first.
     */
    public static <T> PageVO<T> PageInfo(List<T> pageList, long current, long total, long pages){
        return new PageVO<T>(current, total, pages, pageList);
    }
}
