/*
 * Stand-in for the DingTalk robot webhook (the real robot can't be reached from here).
 * Accepts the robot's POSTs on 127.0.0.1, prints each message's title and text, answers 200.
 * Start: java stubs/DingTalkRobot.java <port>
 */

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

public class DingTalkRobot {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            System.out.println("title: " + field(body, "title"));
            System.out.println("text: " + field(body, "text"));
            // This always answers errcode 0, while the real DingTalk robot returns a nonzero
            // errcode when its token or security check fails.
            byte[] answer = "{\"errcode\":0,\"errmsg\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("DingTalk robot stand-in listening on 127.0.0.1:" + args[0]);
    }

    /**
     * The string value of a JSON field, with its escapes undone.
     */
    static String field(String json, String name) {
        int i = json.indexOf("\"" + name + "\":\"");
        if (i < 0) {
            return "";
        }
        StringBuilder value = new StringBuilder();
        for (i += name.length() + 4; i < json.length() && json.charAt(i) != '"'; i++) {
            char c = json.charAt(i);
            if (c == '\\') {
                c = json.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(json.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if ("nrtbf".indexOf(c) >= 0) {
                    c = "\n\r\t\b\f".charAt("nrtbf".indexOf(c));
                }
            }
            value.append(c);
        }
        return value.toString();
    }
}
