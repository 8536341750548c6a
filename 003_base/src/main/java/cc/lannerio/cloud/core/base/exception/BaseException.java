/*
 * Unchecked exception carrying an error code beside its message.
 */
package cc.lannerio.cloud.core.base.exception;

/**
 * 业务异常，由全局异常处理转为失败的 Result
 */
public class BaseException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * 错误码，未指定时为500
     */
    private final int code;

    public BaseException(String message) {
        super(message);
        // The one constructor always sets code 500.
        this.code = 500;
    }

    public int getCode() {
        return code;
    }
}
