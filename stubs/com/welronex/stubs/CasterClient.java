/*
 * Part of the vendor correction SDK stand-ins in stubs/ (com.cmcc.sy.hap.sdk, com.sixents.sdk),
 * not vendor code: the small NTRIP v1 client with which they fetch their corrections from the
 * local correction caster (CorrectionCaster). The caster's host is the setting
 * "stubs.caster.host" (system property, default 127.0.0.1).
 */
package com.welronex.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

public class CasterClient {

    /** What happens on the link; every call comes on the client's own thread. */
    public interface Listener {
        /** The caster took the connection; the request goes out next. */
        void connected();

        /** "ICY 200 OK": correction bytes follow. */
        void accepted();

        /** The caster's refusal (its whole reply), e.g. "ERROR - Bad Password". */
        void refused(String reply);

        void data(byte[] data);

        /** The caster can't be reached (wasConnected false) or the link dropped. */
        void lost(boolean wasConnected);
    }

    public static String host() {
        return System.getProperty("stubs.caster.host", "127.0.0.1");
    }

    private final int port;
    private final String mountPoint;
    private final String user;
    private final String password;
    private final Listener listener;
    private volatile Socket socket;
    private volatile boolean closed;
    private volatile boolean streaming;
    private String gga = "";

    public CasterClient(int port, String mountPoint, String user, String password, Listener listener) {
        this.port = port;
        this.mountPoint = mountPoint;
        this.user = user;
        this.password = password;
        this.listener = listener;
    }

    public CasterClient start() {
        Thread t = new Thread(this::run, "caster-client");
        t.setDaemon(true);
        t.start();
        return this;
    }

    private void run() {
        boolean wasConnected = false;
        try (Socket s = new Socket()) {
            socket = s;
            if (closed) return;
            s.connect(new InetSocketAddress(host(), port), 5000);
            wasConnected = true;
            listener.connected();
            String auth = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            out.write(("GET /" + mountPoint + " HTTP/1.0\r\nUser-Agent: NTRIP stub\r\nAuthorization: Basic "
                    + auth + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            InputStream in = s.getInputStream();
            byte[] buf = new byte[4096];
            StringBuilder head = new StringBuilder();
            int n;
            while ((n = in.read(buf)) >= 0) {
                if (streaming) {
                    listener.data(Arrays.copyOf(buf, n));
                    continue;
                }
                head.append(new String(buf, 0, n, StandardCharsets.ISO_8859_1));
                int end = head.indexOf("\r\n");
                if (end < 0) continue;
                if (!head.toString().startsWith("ICY 200 OK")) {
                    while ((n = in.read(buf)) >= 0) head.append(new String(buf, 0, n, StandardCharsets.ISO_8859_1));
                    if (!closed) listener.refused(head.toString().trim());
                    return;
                }
                synchronized (this) {
                    streaming = true;
                    sendGga(gga);
                }
                listener.accepted();
                byte[] rest = head.substring(end + 2).getBytes(StandardCharsets.ISO_8859_1);
                if (rest.length > 0) listener.data(rest);
            }
            if (!closed) listener.lost(true);
        } catch (IOException e) {
            if (!closed) listener.lost(wasConnected);
        }
    }

    /** Sends a GGA sentence to the caster, or keeps it until the stream starts. */
    public synchronized void sendGga(String gga) {
        this.gga = gga;
        Socket s = socket;
        if (!streaming || s == null || gga.isEmpty()) return;
        try {
            s.getOutputStream().write((gga + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException ignored) {
            // the reading thread reports the lost link
        }
    }

    public void close() {
        closed = true;
        try {
            Socket s = socket;
            if (s != null) s.close();
        } catch (IOException ignored) {
        }
    }
}
