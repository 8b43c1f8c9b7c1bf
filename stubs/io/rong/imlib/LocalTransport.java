// Part of the stand-in for the IM cloud SDK (vendor SDK served by no registry): the wire between clients.
// A line-based JSON link to the IM server stand-in at 127.0.0.1 (port: system property "rong.im.port",
// default 9700). Each line is one JSON object:
//   client -> server  {"op":"connect","token":T}            server -> client {"op":"connected","userId":U} or {"op":"error","code":31004}
//   client -> server  {"op":"send","to":T,"type":N,"objectName":O,"content":C,"sentTime":S,"uid":ID}
//   server -> client  {"op":"message","from":U,"to":T,"type":N,"objectName":O,"content":C,"sentTime":S,"uid":ID}
//   client -> server  {"op":"discussion","id":D,"name":N,"creator":U,"members":[..],"to":[..]}  (a discussion made or changed)
//   server -> client  {"op":"discussion","id":D,"name":N,"creator":U,"members":[..]}             (kept by the members)
// The server side is stubs/emserver/ImServer.java.
// With no server listening, only messages a user sends to itself count as sent (there is no other device).
package io.rong.imlib;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;

class LocalTransport {
    interface Listener {
        void onLine(JSONObject json);

        void onClosed();
    }

    private Socket socket;
    private Writer writer;
    private final Listener listener;

    LocalTransport(Listener listener) {
        this.listener = listener;
    }

    static int port() {
        try {
            return Integer.parseInt(System.getProperty("rong.im.port", "9700"));
        } catch (NumberFormatException e) {
            return 9700;
        }
    }

    /** Opens the link and waits for the server's answer to the token; returns it, or null when no server listens. */
    synchronized JSONObject open(String token) {
        close();
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress("127.0.0.1", port()), 2000);
            s.setSoTimeout(5000);
            final BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            writer = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
            socket = s;
            JSONObject hello = new JSONObject();
            hello.put("op", "connect");
            hello.put("token", token);
            write(hello);
            String line = reader.readLine();
            if (line == null) {
                close();
                return null;
            }
            JSONObject answer = new JSONObject(line);
            s.setSoTimeout(0);
            Thread t = new Thread("rong-transport") {
                public void run() {
                    try {
                        String l;
                        while ((l = reader.readLine()) != null) {
                            try {
                                listener.onLine(new JSONObject(l));
                            } catch (Exception ignored) {
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    listener.onClosed();
                }
            };
            t.setDaemon(true);
            t.start();
            return answer;
        } catch (Exception e) {
            close();
            return null;
        }
    }

    synchronized boolean isOpen() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    synchronized boolean write(JSONObject json) {
        if (writer == null) {
            return false;
        }
        try {
            writer.write(json.toString());
            writer.write('\n');
            writer.flush();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    synchronized void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception ignored) {
        }
        socket = null;
        writer = null;
    }
}
