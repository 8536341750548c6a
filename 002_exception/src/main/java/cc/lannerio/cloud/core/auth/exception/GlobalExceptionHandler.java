/*
 * Turns any exception thrown from a web controller into a failed Result, with each kind handled
 * its own way. Validation errors return the first field's message. BaseException returns its own
 * code and message. Any other exception returns a generic message and is logged with its stack
 * trace. When the active profile is "prod", it also posts a markdown alert with the service name,
 * request URL, masked token, time and stack trace to the configured robot webhook.
 */
package cc.lannerio.cloud.core.auth.exception;

import cc.lannerio.cloud.core.base.Result;
import cc.lannerio.cloud.core.base.exception.BaseException;

import cn.hutool.core.exceptions.ExceptionUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class GlobalExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    /**
     * Falls back to "未知" when no application name is configured; the value only appears in the
     * alert text.
     */
    @Value(value = "${spring.application.name:未知}")
    private String applicationName;

    /**
     * Defaults to "dev", so alerts go out only when this property equals exactly "prod".
     */
    @Value(value = "${spring.profiles.active:dev}")
    private String active;

    /**
     * 钉钉机器人地址
     */
    private static String dingRobotUrl;

    @Value(value = "${ding.robot-url:https://oapi.dingtalk.com/robot/send?access_token=YOUR_ACCESS_TOKEN}")
    public void setDingRobotUrl(String dingRobotUrl) {
        GlobalExceptionHandler.dingRobotUrl = dingRobotUrl;
    }

    /**
     * 自定义异常处理
     *
     * @param e 异常对象
     * @return Result
     */
    @ExceptionHandler(value = {Exception.class})
    public Result<Void> exceptionHandler(Exception e, HttpServletRequest request) {

        //非法参数异常提示
        if (e instanceof MethodArgumentNotValidException) {

            // getFieldError returns the first field error, or null when only object-level errors
            // exist, which is why the exception message is the fallback.
            FieldError fieldError = ((MethodArgumentNotValidException) e).getBindingResult().getFieldError();
            String errorMsg = fieldError != null ? fieldError.getDefaultMessage() : e.getMessage();

            log.error("异常信息- : {}", errorMsg);
            return Result.failed(errorMsg);
        }

        if (e instanceof BaseException) {
            BaseException be = (BaseException) e;
            // Code 401 skips the log line but is still returned to the client with that code.
            if (be.getCode() != 401) {
                log.error("自定义异常信息 : {}", e.getMessage());
            }
            return Result.failed(be.getCode(), e.getMessage());
        } else {
            //未定义异常提示
            log.error("异常信息- : ", e);
            // Only unexpected exceptions trigger an alert; the client sees just the generic
            // message, never the details.
            sendDingMessage(e, applicationName, active, request);
            return Result.failed("系统异常，请稍后重试");
        }
    }


    /**
     * 发送钉钉消息。
     *
     * @param e                 异常对象
     * @param applicationNameStr 应用名称字符串
     * @param activeStr          环境变量字符串
     * @param request            请求对象
     */
    public static void sendDingMessage(Exception e, String applicationNameStr, String activeStr, HttpServletRequest request) {

        // Returns before touching the request, so non-prod environments do no formatting or
        // network work.
        if (!"prod".equals(activeStr)) {
            return;
        }

        String urlRequest = request.getRequestURL().toString();

        String token = request.getHeader("token");

        // 错误信息
        String errorMessage = StrUtil.format("* **服务名称** ：{} \n " +
                "* **系统环境** ：{} \n " +
                "* **接口地址** ：{} \n " +
                "* **token** ：{} \n " +
                "* **错误时间** ：{} \n " +
                "* **错误信息** ：{} \n " +
                "* **堆栈信息** ：{}", applicationNameStr, activeStr, urlRequest, StrUtil.isNotEmpty(token) ? maskToken(token) : "无",
                LocalDateTime.now(), e.getMessage(), ExceptionUtil.stacktraceToString(e));

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");

        JSONObject body = new JSONObject();
        body.put("msgtype", "markdown");
        JSONObject markdown = new JSONObject();
        markdown.put("title", activeStr + "环境系统bug");
        markdown.put("text", errorMessage);
        body.put("markdown", markdown);

        try {
            // The post runs synchronously on the request thread; any exception it throws is
            // caught, so the failed Result is still returned.
            HttpRequest.post(dingRobotUrl)
                    .addHeaders(headers)
                    .body(body.toJSONString(), "application/json")
                    .execute()
                    .body();
        } catch (Exception es) {
            // 发送失败时忽略
        }
    }

    private static String maskToken(String token) {
        // A 10-character token "abcdefghij" becomes "abcd****", while a token of 8 characters or
        // fewer shows no characters, only "****".
        int visible = token.length() > 8 ? 4 : 0;
        return token.substring(0, visible) + "****";
    }

}
