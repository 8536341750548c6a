/*
 * Generic response wrapper with a code, message and payload; success is computed from the code,
 * not stored.
 */
package cc.lannerio.cloud.core.base;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 统一返回结果，状态码200为成功
 */
@Data
@AllArgsConstructor
public class Result<T> implements IResult {
    private static final long serialVersionUID = 1L;

    private int code;

    private String message;

    private T data;

    public static <T> Result<T> failed(String message) {
        // Failures default to code 500, the same as BaseException.
        return failed(500, message);
    }

    public static <T> Result<T> failed(int code, String message) {
        return new Result<>(code, message, null);
    }

    @Override
    public boolean isSuccess() {
        return code == 200;
    }
}
