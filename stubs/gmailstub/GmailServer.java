/*
 * Test double for the Gmail send endpoint; its reply id is just the count of mails received so
 * far, not an id such as the Gmail API issues.
 */
package gmailstub;

import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Base64;
import com.google.api.services.gmail.model.Message;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * Stand-in for the Gmail API server, which can't be had here. It serves
 * POST {root}gmail/v1/users/{userId}/messages/send on a loopback port chosen at its start: it
 * decodes the raw mail of each request, keeps it, and answers with a new message id. Point
 * Gmail.Builder's setRootUrl at rootUrl().
 */
public class GmailServer implements AutoCloseable {

    public final List<MimeMessage> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public GmailServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/gmail/v1/users/", this::handle);
        server.start();
    }

    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Credentials are never checked here, unlike the Gmail API, which rejects unauthenticated
     * requests.
     */
    private void handle(HttpExchange exchange) throws IOException {
        int status;
        String reply;
        if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().endsWith("/messages/send")) {
            status = 404;
            reply = "{\"error\":{\"code\":404,\"message\":\"Not Found\"}}";
        } else {
            InputStream body = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = new GZIPInputStream(body);
            }
            try {
                Message message = GsonFactory.getDefaultInstance().fromInputStream(body, Message.class);
                received.add(new MimeMessage(Session.getInstance(new Properties()),
                        new ByteArrayInputStream(Base64.decodeBase64(message.getRaw()))));
                status = 200;
                reply = "{\"id\":\"" + received.size() + "\"}";
            } catch (Exception e) {
                status = 400;
                reply = "{\"error\":{\"code\":400,\"message\":\"Bad raw mail\"}}";
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
