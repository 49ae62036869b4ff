// Part of the stand-in for the SDK's server: the REST API, answered by a netty handler that sits
// before the socket.io handlers and passes on every request under /socket.io.
package com.dordavel.channel.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.group.ChannelGroup;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Answers every full HTTP request whose path does not start with /socket.io by matching method,
 * segment count and segment names against the Store's operations and returning their JSON with
 * status 200; socket.io requests instead add their channel to the shared group that
 * disconnectClients closes, then pass down the pipeline, as any other message does. Path segments
 * are split on "/", empty ones dropped, and percent-decoded with "+" kept literal. Routes past the
 * package, check-in, file and desk ones first resolve the caller from the X-User-Id or X-Veil-Id
 * header through Store.guest, so an unknown guest gets 401 before an unmatched subpath would get
 * 404. A Store.HttpError becomes a JSON {errors:[{message}]} body with its status, a negative
 * status closes the connection without an answer, and other runtime or IO failures become 500; the
 * request buffer is released in every case.
 */
@ChannelHandler.Sharable
final class RestHandler extends ChannelInboundHandlerAdapter {
    private final Store store;
    private final ChannelGroup socketChannels;

    RestHandler(Store store, ChannelGroup socketChannels) {
        this.store = store;
        this.socketChannels = socketChannels;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        if (!(msg instanceof FullHttpRequest req)) {
            ctx.fireChannelRead(msg);
            return;
        }
        QueryStringDecoder uri = new QueryStringDecoder(req.uri());
        if (uri.rawPath().startsWith("/socket.io")) {
            socketChannels.add(ctx.channel());
            ctx.fireChannelRead(msg);
            return;
        }
        FullHttpResponse res;
        try {
            res = route(req, uri);
        } catch (Store.HttpError e) {
            if (e.status < 0) {
                ctx.close();
                return;
            }
            res = error(e.status, e.getMessage());
        } catch (RuntimeException | IOException e) {
            res = error(500, String.valueOf(e));
        } finally {
            req.release();
        }
        boolean keepAlive = HttpUtil.isKeepAlive(req);
        HttpUtil.setContentLength(res, res.content().readableBytes());
        HttpUtil.setKeepAlive(res, keepAlive);
        var written = ctx.writeAndFlush(res);
        if (!keepAlive) written.addListener(ChannelFutureListener.CLOSE);
    }

    private FullHttpResponse route(FullHttpRequest req, QueryStringDecoder uri) throws IOException {
        String[] p = Arrays.stream(uri.rawPath().split("/")).filter(s -> !s.isEmpty())
                .map(s -> QueryStringDecoder.decodeComponent(s.replace("+", "%2B"))).toArray(String[]::new);
        String m = req.method().name();
        int n = p.length;
        String userId = req.headers().get("X-User-Id"), veilId = req.headers().get("X-Veil-Id");

        if (m.equals("GET") && n == 4 && p[0].equals("packages") && p[2].equals("versions"))
            return ok(store.version(p[3]));
        if (m.equals("POST") && n == 3 && p[0].equals("plugins") && p[2].equals("check_in"))
            return ok(store.checkIn(p[1], userId, veilId, body(req)));
        if (m.equals("GET") && n == 3 && p[0].equals("files")) {
            FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
                    Unpooled.wrappedBuffer(store.file(p[1])));
            res.headers().set(HttpHeaderNames.CONTENT_TYPE, contentType(p[2]));
            return res;
        }
        if (m.equals("POST") && n == 4 && p[0].equals("desk") && p[1].equals("user_chats") && p[3].equals("messages"))
            return ok(store.managerMessage(p[2], str(body(req), "message")));

        if (n == 0 || !(p[0].equals("user_chats") || p[0].equals("device_tokens") || p[0].equals("plugins") || p[0].equals("guests")))
            throw new Store.HttpError(404, "not found: " + m + " " + uri.rawPath());
        Store.Guest g = store.guest(userId, veilId);
        if (p[0].equals("plugins") && n == 3 && p[2].equals("user_chats") && m.equals("POST"))
            return ok(store.createChat(g, p[1]));
        if (p[0].equals("guests") && n == 1 && m.equals("PUT")) return ok(store.updateGuest(g, body(req)));
        if (p[0].equals("user_chats")) {
            if (n == 1 && m.equals("GET"))
                return ok(store.listChats(g, param(uri, "sortField", "updatedAt"), param(uri, "sortOrder", "DESC"),
                        intParam(uri, "limit", 50)));
            if (n == 2 && m.equals("GET")) return ok(store.getChat(g, p[1]));
            if (n == 2 && m.equals("DELETE")) return ok(store.deleteChat(g, p[1]));
            if (n == 3 && p[2].equals("messages") && m.equals("GET"))
                return ok(store.messages(g, p[1], param(uri, "since", null), intParam(uri, "limit", 30),
                        param(uri, "sortOrder", "DESC")));
            if (n == 3 && p[2].equals("messages") && m.equals("POST")) {
                JsonObject b = body(req);
                return ok(store.send(g, p[1], str(b, "message"), str(b, "requestId")));
            }
            if (n == 4 && p[2].equals("messages") && p[3].equals("file") && m.equals("POST")) return upload(req, g, p[1]);
            if (n == 4 && p[2].equals("messages") && p[3].equals("read") && m.equals("PUT")) return ok(store.read(g, p[1]));
        }
        if (p[0].equals("device_tokens")) {
            if (n == 1 && m.equals("PUT")) {
                JsonObject b = body(req);
                return ok(store.putToken(g, str(b, "platform"), str(b, "token")));
            }
            if (n == 3 && m.equals("DELETE")) return ok(store.deleteToken(p[1], p[2]));
        }
        throw new Store.HttpError(404, "not found: " + m + " " + uri.rawPath());
    }

    private FullHttpResponse upload(FullHttpRequest req, Store.Guest g, String chatId) throws IOException {
        HttpPostRequestDecoder decoder;
        try {
            decoder = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), req);
        } catch (HttpPostRequestDecoder.ErrorDataDecoderException e) {
            throw new Store.HttpError(422, "multipart body expected");
        }
        try {
            FileUpload file = null;
            String requestId = null;
            for (InterfaceHttpData d : decoder.getBodyHttpDatas()) {
                if (d instanceof FileUpload f && f.getName().equals("file")) file = f;
                else if (d instanceof Attribute a && a.getName().equals("requestId")) requestId = a.getValue();
            }
            if (file == null || file.getFilename() == null || file.getFilename().isEmpty())
                throw new Store.HttpError(422, "part \"file\" with a filename is required");
            return ok(store.sendFile(g, chatId, file.getFilename(), file.getContentType(), file.get(), requestId));
        } finally {
            decoder.destroy();
        }
    }

    private static JsonObject body(FullHttpRequest req) {
        String text = req.content().toString(StandardCharsets.UTF_8);
        if (text.isBlank()) return new JsonObject();
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Store.HttpError(400, "body is not a JSON object");
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String param(QueryStringDecoder uri, String name, String fallback) {
        List<String> v = uri.parameters().get(name);
        return v == null || v.isEmpty() || v.get(0).isEmpty() ? fallback : v.get(0);
    }

    private static int intParam(QueryStringDecoder uri, String name, int fallback) {
        String v = param(uri, name, null);
        try {
            return v == null ? fallback : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Store.HttpError(400, name + " is not a number");
        }
    }

    private static final Map<String, String> TYPES = Map.of("png", "image/png", "jpg", "image/jpeg",
            "jpeg", "image/jpeg", "gif", "image/gif", "webp", "image/webp", "txt", "text/plain", "pdf", "application/pdf");

    static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String t = TYPES.getOrDefault(ext, URLConnection.guessContentTypeFromName(name));
        return t != null ? t : "application/octet-stream";
    }

    private static FullHttpResponse ok(JsonObject body) { return json(HttpResponseStatus.OK, body); }

    private static FullHttpResponse error(int status, String message) {
        return json(HttpResponseStatus.valueOf(status), Store.obj("errors", List.of(Store.obj("message", message))));
    }

    private static FullHttpResponse json(HttpResponseStatus status, JsonObject body) {
        FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status,
                Unpooled.copiedBuffer(Store.GSON.toJson(body), StandardCharsets.UTF_8));
        res.headers().set(HttpHeaderNames.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON + "; charset=utf-8");
        return res;
    }
}
