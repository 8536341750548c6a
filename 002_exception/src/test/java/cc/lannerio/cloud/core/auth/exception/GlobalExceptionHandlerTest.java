/*
 * Exercises the global exception handler through MockMvc against a controller that fails in three
 * ways, checking both the JSON answer and whether an alert is posted to the robot URL. A local
 * HTTP server, started before the context, puts every posted body on a queue that each test
 * empties first and then polls. Validation and business failures must not post anything, while
 * other exceptions under the prod profile must post the application name, the error text and a
 * masked token.
 */
package cc.lannerio.cloud.core.auth.exception;

import cc.lannerio.cloud.core.base.exception.BaseException;

import cn.hutool.core.io.IoUtil;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * The prod profile is what the alert test relies on, and the application name is text the alert
 * must contain.
 */
@SpringBootTest(classes = GlobalExceptionHandlerTest.App.class,
        properties = {"spring.profiles.active=prod", "spring.application.name=exception-test"})
@AutoConfigureMockMvc
class GlobalExceptionHandlerTest {

    /**
     * 本机上的钉钉机器人替身收到的消息
     */
    private static final BlockingQueue<String> ROBOT_MESSAGES = new LinkedBlockingQueue<>();

    @DynamicPropertySource
    static void robotUrl(DynamicPropertyRegistry registry) throws IOException {
        // Port 0 lets the system pick a free port, read back after start for the property.
        HttpServer robot = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        robot.createContext("/", exchange -> {
            ROBOT_MESSAGES.add(IoUtil.read(exchange.getRequestBody(), StandardCharsets.UTF_8));
            // A length of -1 sends the 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        robot.start();
        // Registered before the context is built, so the handler reads this URL instead of any
        // configured one.
        registry.add("ding.robot-url", () -> "http://127.0.0.1:" + robot.getAddress().getPort() + "/robot/send");
    }

    @SpringBootApplication
    static class App {
        @Bean
        FailingController failingController() {
            return new FailingController();
        }
    }

    @RestController
    static class FailingController {
        @PostMapping("/valid")
        public String valid(@Valid @RequestBody Form form) {
            return form.name;
        }

        @GetMapping("/base")
        public String base() {
            // Carries the default code 500, which the test expects in the answer.
            throw new BaseException("业务失败");
        }

        @GetMapping("/other")
        public String other() {
            throw new IllegalStateException("意外的错误");
        }
    }

    static class Form {
        @NotBlank(message = "名称不能为空")
        public String name;
    }

    @Autowired
    private MockMvc mvc;

    @BeforeEach
    void clearMessages() {
        // Drops messages left by earlier tests so each poll sees only its own request.
        ROBOT_MESSAGES.clear();
    }

    @Test
    void invalidBodyAnswersFieldMessage() throws Exception {
        mvc.perform(post("/valid").contentType(MediaType.APPLICATION_JSON).content("{}"))
                .andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.message").value("名称不能为空"));
        // No message within 300 ms is taken to mean validation errors are not alerted.
        assertNull(ROBOT_MESSAGES.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    void baseExceptionAnswersItsCodeAndMessage() throws Exception {
        mvc.perform(get("/base"))
                .andExpect(jsonPath("$.code").value(500))
                .andExpect(jsonPath("$.message").value("业务失败"));
        assertNull(ROBOT_MESSAGES.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    void otherErrorsAnswerSystemErrorAndAlertInProd() throws Exception {
        // A 12-character token is expected in the alert as its first four characters plus four
        // asterisks, e.g. abcd****.
        mvc.perform(get("/other").header("token", "abcdefghijkl"))
                .andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.message").value("系统异常，请稍后重试"));
        String message = ROBOT_MESSAGES.poll(5, TimeUnit.SECONDS);
        assertTrue(message.contains("exception-test") && message.contains("意外的错误"), message);
        assertTrue(message.contains("abcd****") && !message.contains("abcde"), message);

        // An 8-character token is expected fully hidden, shown as **** after the full-width colon.
        mvc.perform(get("/other").header("token", "abcdefgh"));
        message = ROBOT_MESSAGES.poll(5, TimeUnit.SECONDS);
        assertTrue(message.contains("：****") && !message.contains("abcd"), message);

        // Called directly with dev in place of prod, it must post nothing.
        GlobalExceptionHandler.sendDingMessage(new IllegalStateException("dev"), "exception-test", "dev", new MockHttpServletRequest());
        assertNull(ROBOT_MESSAGES.poll(300, TimeUnit.MILLISECONDS));
    }
}
