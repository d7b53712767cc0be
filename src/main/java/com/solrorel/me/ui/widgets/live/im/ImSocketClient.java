/*
 * Keeps one WebSocket to the host's /im endpoint alive. A Handler polls every 4.5 seconds and
 * reconnects whenever the socket is neither connected nor connecting. The OkHttp listener updates
 * the shared connected, connecting and failureCount flags, answers server pings and forwards
 * events to the ImListener. After too many failures in a row, polling stops and the string
 * "force_show_dialog" is posted to the event bus. start begins the loop, restart resumes it with a
 * fresh failure budget, and stop ends it.
 */
package com.solrorel.me.ui.widgets.live.im;

import android.os.Handler;
import android.os.Message;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import com.solrorel.me.global.EventBusHolder;
import com.solrorel.me.network.NetworkManagerBase;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.ConfigurationTools;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import com.solrorel.me.json.JsonUtils;

public class ImSocketClient {

    private ImListener listener;

    private int normalCloseCode = 1000;

    private WebSocket webSocket;

    /**
     * -1 means no attempt has finished yet. A successful open sets it to 0, and each failure adds
     * 1.
     */
    private int failureCount = -1; // 连续的失败次数

    private boolean connected = false; // 正常的连接状态

    private boolean connecting = false; // 正在建立socket连接

    /**
     * Cancels any old socket and clears all flags, so the first check, posted with no delay, opens
     * a new connection.
     */
    public void start() {
        if (webSocket != null) {
            webSocket.cancel();
        }
        connecting = false;
        connected = false;
        failureCount = -1;
        checkHandler.sendEmptyMessageDelayed(101, 0);
    }

    /**
     * Keeps the current socket and flags and only resets the failure budget. After a give-up, this
     * re-posts the check that the give-up removed.
     */
    public void restart() {
        resetFailureCount();
        checkHandler.sendEmptyMessageDelayed(101, 0);
    }

    private void openConnection() {
        // While offline, nothing is attempted and failureCount is untouched, so offline time never
        // uses up the retry budget.
        if (!NetworkUtils.isNetworkAvailable()) {
            connected = false;
            connecting = false;
        } else {
            connecting = true;
            OkHttpClient.Builder clientBuilder = NetworkManagerBase.getOkHttpClient().newBuilder();
            clientBuilder.readTimeout(20, TimeUnit.SECONDS);
            clientBuilder.connectTimeout(10, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(20, TimeUnit.SECONDS);
            Request request = new Request.Builder().url("ws://" + ConfigurationTools.getHost() + "/im").build();
            webSocket = clientBuilder.build().newWebSocket(request, new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    super.onOpen(webSocket, response);
                    Logger.info("VshowImClient", "received: " + response);
                    connecting = false; // 连接成功了
                    connected = true;
                    failureCount = 0;
                    if (listener != null) {
                        if (response != null) {
                            listener.onResponse(response.code(), response.message());
                        } else {
                            listener.onResponse(-1, "unknow");
                        }
                    }
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    super.onMessage(webSocket, text);
                    Logger.info("VshowImClient", "received: " + text);
                    connecting = false; // 连接成功了
                    connected = true;
                    try {
                        String type = JsonUtils.getValue(text, "type");
                        // Replies to ping messages with a pong. Parse errors are ignored, and the
                        // text still reaches the listener.
                        if (type != null && "ping".equals(type)) {
                            webSocket.send("{\"type\":\"pong\"}");
                        }
                    } catch (Exception e) {
                    }
                    if (listener != null) {
                        listener.onMessage(text);
                    }
                }

                @Override
                public void onMessage(WebSocket webSocket, ByteString bytes) {
                    super.onMessage(webSocket, bytes);
                    Logger.info("VshowImClient", "received: " + bytes);
                    connecting = false; // 连接成功了
                    connected = true;
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    super.onClosing(webSocket, code, reason);
                    Logger.error("VshowImClient", "onClosing: " + reason);
                }

                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    super.onClosed(webSocket, code, reason);
                    // "us" is logged only when the reason text equals "1000". In every case both
                    // flags drop, so the next check reconnects.
                    Logger.error("VshowImClient", "Connection closed by " + ((!String.valueOf(normalCloseCode).equals(reason)) ? "remote peer" : "us"));
                    connected = false;
                    connecting = false;
                    if (listener != null) {
                        listener.onClosed(code, reason);
                    }
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    super.onFailure(webSocket, t, response);
                    Logger.error("VshowImClient", "onFailure: " + response);
                    failureCount++;
                    connecting = false; // 连接失败
                    connected = false;
                    if (listener != null) {
                        if (response != null) {
                            try {
                                CommonTools.trackEventWithLabel("websocket", t.getMessage(), response.message());
                            } catch (Exception e) {

                            }
                            listener.onError(t, response.code(), response.message());
                        } else {
                            listener.onError(t, -1, "unknow");
                        }
                    }
                }
            });
        }
    }

    private void resetFailureCount() {
        failureCount = -1;
    }

    /**
     * Removes pending checks and clears the handler's owner, which ends the loop. The socket is
     * cancelled, not closed with a close code.
     */
    public void stop() {
        if (checkHandler != null) {
            checkHandler.removeCallbacksAndMessages(null);
            checkHandler.clearOwner();
        }
        if (webSocket != null) {
            webSocket.cancel();
        }
    }

    public void setListener(ImListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the client weakly so queued checks don't keep it alive; message 101 runs
     * checkConnection.
     */
    private static class SocketCheckHandler extends Handler {

        private WeakReference<ImSocketClient> ownerRef;

        private SocketCheckHandler(ImSocketClient owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        private void clearOwner() {
            this.ownerRef.clear();
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            ImSocketClient owner = ownerRef.get();
            if (owner != null) {
                switch (msg.what) {
                    case 101: {
                        owner.checkConnection();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Uses Handler's default constructor, so checks run on the Looper of the thread that builds
     * this client.
     */
    private SocketCheckHandler checkHandler = new SocketCheckHandler(this);

    private void checkConnection() {
        if (checkHandler != null) {
            // Rescheduled before the state is examined; only the give-up branch below removes it.
            checkHandler.sendEmptyMessageDelayed(101, 4500);
        }
        Logger.verbose("VshowImClient", "checkSocket...............");
        if (connected || connecting) {
            // 当前的连接状态没有问题，或者是在连接中
        } else {
            // Starting from start with no successful open, attempts run at failureCount -1, 0, 1,
            // 2, 3 and 4, and the check at 5 gives up, so six failures end the loop.
            if (failureCount < 5) {
                Logger.error("VshowImClient", "连接socket.....................");
                // 当前的状态失败，需要建立socket连接
                openConnection();
            } else {
                checkHandler.removeCallbacksAndMessages(null);
                EventBusHolder.getEventBus().post("force_show_dialog");
                Logger.error("VshowImClient", "强制退出直播间!!!!!!!!!!!!!!!!!!");
            }
        }
    }
}
