package cc.lannerio.cloud.core.base;

import java.io.Serializable;

/**
 * getData is generic per call, so the caller's target type chooses T.
 */
public interface IResult extends Serializable {

    /**
     * 请求是否成功
     *
     * @return true成功， false失败
     */
    boolean isSuccess();

    /**
     * 提示信息
     *
     * @return 提示消息
     */
    String getMessage();

    /**
     * 状态码
     *
     * @return 状态码
     */
    int getCode();

    /**
     * 返回数据
     */
    <T> T getData();
}
