// Stand-in for the push server (it commands devices and is not rebuilt): listens on loopback,
// prints each push request it gets and answers that it took it.
package com.mob.push;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServer {
    private final HttpServer server;
    private final List<String> received = new CopyOnWriteArrayList<>();

    /** Starts on the loopback port given, or on a free one for 0. */
    public PushServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/push", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                received.add(body);
                System.out.println("push server got: " + body);
            }
            byte[] answer = "{\"code\":0,\"message\":\"taken\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    /** The address that the push.server setting takes. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/push";
    }

    public List<String> received() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PushServer server = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("push server listening on " + server.url() + " (Ctrl-C stops it)");
    }
}
