/*
 * Holds a search keyword, a status filter and paging input for a COLA command, and turns page
 * number and size into row offsets. The page getters replace a null or non-positive value with a
 * default and store it, so the offset methods work on positive values.
 */
package cc.lannerio.cloud.core.base.cola.dto;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.cola.dto.Command;

import io.swagger.annotations.ApiModelProperty;

public class BasePageQuery extends Command {
    private static final long serialVersionUID = 3776993386107042467L;

    //查询关键字
    private String key;

    @ApiModelProperty(value = "当前查询页")
    private Integer pageCurrent;

    @ApiModelProperty(value = "每页多少条")
    private Integer pageSize;

    @ApiModelProperty(hidden = true)
    public Integer getPageLimitStart(){
        // Zero-based first row: page 3 with size 20 gives (3-1)*20 = 40.
        return (getPageCurrent()-1)*getPageSize();
    }

    @ApiModelProperty(hidden = true)
    public Integer getPageLimitEnd(){
        // One past the last row, for example 40 + 20 = 60.
        return getPageLimitStart() + getPageSize();
    }

    public Integer getPageCurrent() {
        if (ObjectUtil.isNull(pageCurrent) || ObjectUtil.compare(pageCurrent, 0) <= 0) {
            pageCurrent =  1;
        }
        return pageCurrent;
    }

    public void setPageCurrent(Integer pageCurrent) {
        // Only null is replaced here; zero or negative input is stored and corrected later by the
        // getter.
        if(null == pageCurrent){
            pageCurrent = 1;
        }
        this.pageCurrent = pageCurrent;
    }

    public Integer getPageSize() {
        if (ObjectUtil.isNull(pageSize) || ObjectUtil.compare(pageSize, 0) <= 0) {
            pageSize =  10;
        }
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        if(null == pageSize){
            pageSize = 10;
        }
        this.pageSize = pageSize;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    //查询状态
    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

}
