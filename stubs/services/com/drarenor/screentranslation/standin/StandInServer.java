/*
 * Serves HTTP on a loopback port, handing each accepted connection to a worker that parses one
 * request, runs the subclass's handle under the server's lock and writes the JSON answer. Unlike
 * common HTTP/1.1 servers, it reads a body only by Content-Length, not chunked, and closes every
 * connection after one answer.
 */
package com.drarenor.screentranslation.standin;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the stand-ins for the app's three web services (see README), which can't be reached
 * here: a small HTTP/1.1 server on loopback that answers JSON, one request per connection. (The
 * JDK's own server refuses the raw braces that the app sends in LeanCloud's where query.) The ids
 * and keys it checks signatures with are the safety.* system properties that the Safety stand-in
 * reads too.
 */
public abstract class StandInServer {
    static final Gson GSON = new Gson();
    private final ServerSocket socket;
    private final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, getClass().getSimpleName());
        thread.setDaemon(true);
        return thread;
    });

    /** One request: its method, path, decoded query parameters, headers and JSON body fields. */
    static final class Request {
        final String method;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        Map<String, Object> body = new HashMap<>();

        Request(String method, String target) {
            this.method = method;
            String[] pathAndQuery = target.split("\\?", 2);
            path = pathAndQuery[0];
            if (pathAndQuery.length > 1) {
                for (String pair : pathAndQuery[1].split("&")) {
                    String[] nameValue = pair.split("=", 2);
                    query.put(decode(nameValue[0]), nameValue.length > 1 ? decode(nameValue[1]) : "");
                }
            }
        }
    }

    /** A status and the object answered as JSON. */
    static final class Answer {
        final int status;
        final Object body;

        Answer(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    StandInServer() {
        try {
            socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        workers.execute(() -> {
            while (true) {
                try {
                    Socket client = socket.accept();
                    workers.execute(() -> exchange(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /** The address of path on this server, for the app's base-URL setting. */
    public String url(String path) {
        return "http://127.0.0.1:" + socket.getLocalPort() + path;
    }

    abstract Answer handle(Request request);

    @SuppressWarnings("unchecked")
    private void exchange(Socket client) {
        try (Socket connection = client) {
            InputStream in = new BufferedInputStream(connection.getInputStream());
            String[] requestLine = line(in).split(" ");
            Request request = new Request(requestLine[0], requestLine[1]);
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                int colon = header.indexOf(':');
                request.headers.put(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
            }
            byte[] body = in.readNBytes(Integer.parseInt(request.headers.getOrDefault("Content-Length", "0")));
            if (body.length > 0) {
                request.body = GSON.fromJson(new String(body, StandardCharsets.UTF_8), Map.class);
            }
            Answer answer;
            synchronized (this) {
                answer = handle(request);
            }
            byte[] json = GSON.toJson(answer.body).getBytes(StandardCharsets.UTF_8);
            OutputStream out = connection.getOutputStream();
            // The reason phrase is only "OK" or "Error", chosen by status, rather than the
            // standard phrase for each code.
            out.write(("HTTP/1.1 " + answer.status + (answer.status < 400 ? " OK" : " Error")
                    + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + json.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(json);
        } catch (IOException e) {
            // The client went away; nothing to answer.
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n' && b != -1; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    static Map<String, Object> error(int code, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("error", message);
        return error;
    }

    static String setting(String name) {
        return System.getProperty(name);
    }

    static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
