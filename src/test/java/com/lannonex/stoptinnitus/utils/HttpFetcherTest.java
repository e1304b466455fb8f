/*
 * Checks that HttpFetcher.fetchText gives null for an answer without a body. It uses a JDK
 * HttpServer on a free loopback port, port 0, answering 204. The server is stopped in finally,
 * even when the assertion fails.
 */
package com.lannonex.stoptinnitus.utils;

import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public class HttpFetcherTest {

    @Test
    public void answerWithoutABodyGivesNull() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 tells HttpServer that no body follows.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            assertNull(HttpFetcher.fetchText("http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/"));
        } finally {
            server.stop(0);
        }
    }
}
