// Part of the stand-in for the SDK's server: its Java API and main. One port on 127.0.0.1 serves
// both the REST API (RestHandler) and socket.io (netty-socketio, namespace "/app", see Sockets).
package com.dordavel.channel.stub;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonObject;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.util.concurrent.GlobalEventExecutor;
import java.net.InetSocketAddress;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public final class ChannelServer {
    private final Store store;
    private final ChannelGroup socketChannels = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
    private final ChannelGroup allChannels = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
    private SocketIOServer server;
    private Channel bound;
    private Sockets sockets;

    /** Seeds channel "1", the plugin {@code pluginId} and manager "m1". */
    public ChannelServer(String pluginId) {
        store = new Store(pluginId);
    }

    /** Starts on 127.0.0.1 ({@code port} 0 = any free port) and returns "http://127.0.0.1:<port>". */
    public synchronized String start(int port) {
        if (server != null) throw new IllegalStateException("already started");
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setHttpCompression(false);
        config.setMaxHttpContentLength(64 * 1024 * 1024);
        config.setMaxFramePayloadLength(1024 * 1024);
        AtomicReference<Channel> serverChannel = new AtomicReference<>();
        SocketIOServer s = new SocketIOServer(config) {
            @Override
            protected void applyConnectionOptions(ServerBootstrap b) {
                super.applyConnectionOptions(b);
                b.handler(new ChannelInboundHandlerAdapter() {
                    @Override
                    public void handlerAdded(ChannelHandlerContext ctx) { serverChannel.set(ctx.channel()); }
                });
            }
        };
        RestHandler rest = new RestHandler(store, socketChannels);
        s.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void initChannel(Channel ch) throws Exception {
                super.initChannel(ch);
                allChannels.add(ch);
            }

            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addBefore(PACKET_HANDLER, "rest", rest);
            }
        });
        sockets = new Sockets(s, store);
        store.emitter = sockets;
        s.start();
        server = s;
        bound = serverChannel.get();
        String base = "http://127.0.0.1:" + ((InetSocketAddress) bound.localAddress()).getPort();
        store.base = base;
        return base;
    }

    /**
     * Stops listening and drops every connection at once; netty's threads then wind down in the
     * background (their graceful shutdown takes seconds).
     */
    public synchronized void stop() {
        if (server == null) return;
        bound.close().syncUninterruptibly();
        allChannels.close().syncUninterruptibly();
        Thread t = new Thread(server::stop, "channel-server-stop");
        t.setDaemon(true);
        t.start();
        server = null;
    }

    public void setMinCompatibleVersion(String v) { store.setMinCompatibleVersion(v); }

    /** Manager m1 writes {@code text} in the chat, as the desk call does; returns the message. */
    public JsonObject postManagerMessage(String chatId, String text) {
        return store.managerMessage(chatId, text).getAsJsonObject("message");
    }

    /** How many heartbeats the clients have sent. */
    public int getHeartbeats() { return sockets == null ? 0 : sockets.heartbeats.get(); }

    /** The device tokens currently stored. */
    public Set<String> getDeviceTokens() { return store.deviceTokens(); }

    /** Closes every socket.io connection without a disconnect packet: an unplanned drop for the clients. */
    public void disconnectClients() { socketChannels.close().syncUninterruptibly(); }

    /**
     * Makes check-in answer {@code httpStatus} (0 = normal); -1 drops the connection without an
     * answer, -2 answers 200 with a body of the wrong shape.
     */
    public void setFailCheckIn(int httpStatus) { store.setFailCheckIn(httpStatus); }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String pluginId = args.length > 1 ? args[1] : "plugin-key";
        ChannelServer s = new ChannelServer(pluginId);
        System.out.println("ChannelServer listening on " + s.start(port));
        Thread.currentThread().join();
    }
}
