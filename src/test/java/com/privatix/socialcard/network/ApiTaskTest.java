package com.privatix.socialcard.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privatix.socialcard.model.response.BaseResponse;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.client.methods.HttpGet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

/** How ApiTask routes what the server answers to onSuccess or to onError's codes. */
@RunWith(RobolectricTestRunner.class)
public class ApiTaskTest {

    private HttpServer server;

    @Before
    public void start() throws Exception {
        // Port 0 takes any free port, which outcome reads back.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The path is echoed as the body's status; only /broken gets HTTP 500, and /garbled
            // gets a body that is not JSON.
            int code = path.equals("/broken") ? 500 : 200;
            String body = path.equals("/garbled") ? "<html>" : "{\"response\":{\"status\":" + path.substring(1) + ",\"message\":\"m\"}}";
            // Every body is gzipped, with no Content-Encoding header, so the expected outcomes
            // hold only if ApiTask inflates it.
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // The length sent is the compressed size.
            exchange.sendResponseHeaders(code, zipped.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zipped.toByteArray());
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String outcome(String path) throws Exception {
        String url = "http://localhost:" + server.getAddress().getPort() + path;
        StringBuilder seen = new StringBuilder();
        ApiTask task = new ApiTask(RuntimeEnvironment.getApplication()) {
            @Override
            protected BaseResponse doInBackground(Void... params) {
                return executeRequest(new HttpGet(url), BaseResponse.class);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                seen.append("success");
            }

            @Override
            public void onError(int code, String message) {
                seen.append(code).append(' ').append(message);
            }
        };
        // get waits for the background request; the callbacks arrive through the main looper,
        // which has to be idled before seen is read.
        task.execute();
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return seen.toString();
    }

    @Test
    public void routesTheAnswers() throws Exception {
        // The body's status, not the HTTP code, sends a 200 answer to onError as "404 m", and a
        // body that is not JSON gives code 11 with no message.
        assertEquals("success", outcome("/200"));
        assertEquals("404 m", outcome("/404"));
        assertEquals("11 null", outcome("/garbled"));
        // Error answers give their connections back too, so the next request still gets one.
        assertEquals("500 null", outcome("/broken"));
        assertEquals("500 null", outcome("/broken"));
        assertEquals("500 null", outcome("/broken"));
        assertEquals("success", outcome("/200"));
    }
}
