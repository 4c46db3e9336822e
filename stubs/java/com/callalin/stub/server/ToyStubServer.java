/*
 * Stand-in for the game's servers (API "Bolt", push, store stamp, and the other HTTP endpoints the
 * code calls): one in-process HTTP server on 127.0.0.1 at a free port. start() also points
 * NXToyServerURL's one URL setting at it, so every request the code builds comes here. Each area
 * lists its routes class with one line in ROUTES; answers come from the request and a small
 * shared state (ToyStubState), errors use the codes the callers handle.
 */
package com.callalin.stub.server;

import com.callalin.core.log.NXLog;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ToyStubServer {

    /** Every area's routes, one line each. */
    private static final ToyRoutes[] ROUTES = {
            new CoreRoutes(),
            new SignInRoutes(),
            new BoardRoutes(),
            new AuthRoutes(),
            new HubRoutes(),
            new PushRoutes(),
            new PlateRoutes(),
            new PromotionRoutes(),
            new AnalyticsRoutes(),
            new StoreRoutes(),
    };

    private static ToyStubServer running;

    private final HttpServer httpServer;
    private final ExecutorService executor;
    private final RouteTable routes = new RouteTable();
    private final ToyStubState state = new ToyStubState();
    private final Gson gson = new Gson();

    private ToyStubServer() throws IOException {
        for (ToyRoutes area : ROUTES) {
            area.register(routes);
        }
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "ToyStubServer");
            thread.setDaemon(true);
            return thread;
        });
        httpServer.setExecutor(executor);
        httpServer.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                exchange.close();
            }
        });
        httpServer.start();
    }

    /**
     * Starts a fresh server (new state, the ROUTES list) and points NXToyServerURL at it; a
     * server already running is stopped first.
     */
    public static synchronized ToyStubServer start() {
        stop();
        try {
            running = new ToyStubServer();
        } catch (IOException e) {
            throw new IllegalStateException("The stand-in server can not start: " + e.getMessage(), e);
        }
        NXToyServerURL.setServerURLOverride(running.url());
        NXLog.debug("Stand-in server at " + running.url());
        return running;
    }

    /** Stops the server and clears the URL setting. */
    public static synchronized void stop() {
        if (running != null) {
            running.httpServer.stop(0);
            running.executor.shutdownNow();
            running = null;
            NXToyServerURL.setServerURLOverride(null);
        }
    }

    /** "http://127.0.0.1:port". */
    private String url() {
        return "http://127.0.0.1:" + httpServer.getAddress().getPort();
    }

    public ToyStubState state() {
        return state;
    }

    /** The routes, so a test can add a path of its own. */
    public RouteTable routes() {
        return routes;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);

        Route route = routes.find(method, path);
        if (route == null) {
            NXLog.error("Stand-in server has no route for " + method + " " + path);
            Map<String, Object> any = new LinkedHashMap<>();
            String text = "The stand-in server has no route for " + method + " " + path + ".";
            // Every client's error keys, as the kind of caller is unknown here.
            any.put("errorCode", NXToyErrorCode.INVALID_ARGS.getCode());
            any.put("errorText", text);
            any.put("errorDetail", "");
            any.put("error", text);
            any.put("errorDescription", "");
            any.put("error_code", NXToyErrorCode.INVALID_ARGS.getCode());
            any.put("error_description", "");
            send(exchange, 404, gson.toJson(any).getBytes(StandardCharsets.UTF_8));
            return;
        }

        long npsn = 0;
        JsonObject npparams = new JsonObject();
        JsonObject json = new JsonObject();
        NXCrypto crypto = new NXCrypto();
        Reply reply;
        try {
            byte[] plainBody = body;
            if (route.kind == Route.Kind.BOLT) {
                String npsnHeader = exchange.getRequestHeaders().getFirst("npsn");
                npsn = npsnHeader == null || npsnHeader.isEmpty() ? 0 : Long.parseLong(npsnHeader);
                String npparamsHeader = exchange.getRequestHeaders().getFirst("npparams");
                if (npparamsHeader != null && !npparamsHeader.isEmpty()) {
                    npparams = asObject(new String(crypto.decrypt(hexToBytes(npparamsHeader), route.encryptType, npsn), StandardCharsets.UTF_8));
                }
                if (body.length > 0) {
                    plainBody = crypto.decrypt(body, route.encryptType, npsn);
                }
            }
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded") && route.kind != Route.Kind.BOLT) {
                parseForm(new String(plainBody, StandardCharsets.UTF_8), params);
            } else if (plainBody.length > 0 && (contentType == null || !contentType.startsWith("multipart/"))) {
                json = asObject(new String(plainBody, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            NXLog.error("Stand-in server can not read " + method + " " + path + ": " + e);
            sendReply(exchange, route, npsn, Reply.error(NXToyErrorCode.INVALID_ARGS.getCode(), "Can not read the request: " + e.getMessage()));
            return;
        }

        Call call = new Call(npsn, npparams, json, params, body, exchange.getRequestHeaders(), state);
        if (route.checksToken && !state.isValidToken(npsn, call.npToken())) {
            reply = Reply.code(NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode(), "The npToken has expired.");
        } else {
            try {
                reply = route.handler.handle(call);
            } catch (Exception e) {
                e.printStackTrace();
                Map<String, Object> error = new LinkedHashMap<>();
                error.put("errorCode", NXToyErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.getCode());
                error.put("errorText", "Stand-in route failed: " + e);
                error.put("errorDetail", "");
                reply = Reply.status(500, error);
            }
        }
        sendReply(exchange, route, npsn, reply);
    }

    private void sendReply(HttpExchange exchange, Route route, long npsn, Reply reply) throws IOException {
        byte[] bytes;
        boolean isJson = reply.raw == null;
        if (reply.raw != null) {
            bytes = reply.raw;
        } else if (reply.errorCode != null) {
            Map<String, Object> error = new LinkedHashMap<>();
            if (route.kind == Route.Kind.PUSH) {
                error.put("errorCode", reply.errorCode);
                error.put("error", reply.errorText);
                error.put("errorDescription", "");
            } else if (route.kind == Route.Kind.STORE) {
                error.put("error_code", reply.errorCode);
                error.put("error", reply.errorText);
                error.put("error_description", "");
            } else {
                error.put("errorCode", reply.errorCode);
                error.put("errorText", reply.errorText);
                error.put("errorDetail", "");
            }
            bytes = gson.toJson(error).getBytes(StandardCharsets.UTF_8);
        } else {
            bytes = gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
            if (route.kind == Route.Kind.BOLT && reply.status / 100 == 2 && route.decryptType != NXToyCryptoType.NONE) {
                bytes = new NXCrypto().encrypt(bytes, route.decryptType, npsn);
                isJson = false;
            }
        }
        if (isJson) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        NXLog.debug("Stand-in server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.status);
        send(exchange, reply.status, bytes);
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static JsonObject asObject(String text) {
        JsonElement element = JsonParser.parseString(text);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
