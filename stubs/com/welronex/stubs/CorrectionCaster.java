/*
 * Stand-in for the vendor's correction caster (the real one can't be had here): a small working
 * NTRIP v1 caster plus raw TCP correction server on one port of 127.0.0.1.
 *
 * NTRIP v1: a client sends "GET /<mount point> HTTP/1.0" and headers (SN, Bind-Station, ...).
 *  - empty mount point: "SOURCETABLE 200 OK", one STR line per mount point, "ENDSOURCETABLE";
 *  - unknown mount point: "ERROR - Mount Point Invalid";
 *  - no Authorization: "HTTP/1.0 401 Unauthorized"; unknown user: "ERROR - Account Invalid";
 *    wrong password: "ERROR - Bad Password";
 *  - accepted: "ICY 200 OK", then the correction bytes.
 * Raw TCP: a client that sends nothing within 500 ms gets the correction bytes straight away.
 * Correction bytes go out in chunks of up to 512 bytes every 100 ms, starting over at the end of
 * the data, until the client leaves. Every GGA sentence a client sends is kept (receivedGga()).
 *
 * By hand: java com.welronex.stubs.CorrectionCaster <port> <corrections file>
 *          <accounts file (user:password per line)> <mount points, comma separated>
 */
package com.welronex.stubs;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CorrectionCaster implements Closeable {
    private static final int CHUNK = 512;
    private static final long CHUNK_INTERVAL_MS = 100;
    private static final int REQUEST_WAIT_MS = 500;

    private final int port;
    private final byte[] corrections;
    private final Map<String, String> accounts;
    private final List<String> mountPoints;
    private final List<String> gga = new ArrayList<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private ServerSocket server;
    private Thread accept;

    public CorrectionCaster(int port, byte[] corrections, Map<String, String> accounts, List<String> mountPoints) {
        this.port = port;
        this.corrections = corrections;
        this.accounts = accounts;
        this.mountPoints = mountPoints;
    }

    public CorrectionCaster start() throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    clients.add(s);
                    Thread t = new Thread(() -> serve(s), "caster-client");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "caster-accept");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Every GGA sentence clients sent, in order of arrival. */
    public List<String> receivedGga() {
        synchronized (gga) {
            return new ArrayList<>(gga);
        }
    }

    @Override
    public void close() {
        try {
            if (server != null) server.close();
            // the listening socket is released only once the accept thread has left accept()
            if (accept != null) accept.join(1000);
        } catch (IOException | InterruptedException ignored) {
        }
        for (Socket s : clients) closeQuietly(s);
        clients.clear();
    }

    private void serve(Socket s) {
        try {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            s.setSoTimeout(REQUEST_WAIT_MS);
            try {
                int n = in.read(buf);
                if (n < 0) return;
                head.write(buf, 0, n);
            } catch (SocketTimeoutException e) {
                // Silent client: raw TCP mode.
                s.setSoTimeout(0);
                stream(s, in, out, new StringBuilder());
                return;
            }
            s.setSoTimeout(5000);
            String text = head.toString("ISO-8859-1");
            while (!text.contains("\r\n\r\n") && text.startsWith("GET ")) {
                int n = in.read(buf);
                if (n < 0) return;
                head.write(buf, 0, n);
                text = head.toString("ISO-8859-1");
            }
            s.setSoTimeout(0);
            if (!text.startsWith("GET ")) {
                // A client that speaks first without a request is a raw TCP client sending GGA.
                stream(s, in, out, new StringBuilder(text));
                return;
            }
            int end = text.indexOf("\r\n\r\n");
            String[] lines = text.substring(0, end).split("\r\n");
            String[] request = lines[0].split(" ");
            String mount = request.length > 1 ? request[1].replaceFirst("^/", "") : "";
            String auth = null;
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0 && lines[i].substring(0, colon).trim().equalsIgnoreCase("Authorization")) {
                    auth = lines[i].substring(colon + 1).trim();
                }
            }
            String reply = check(mount, auth);
            if (reply != null) {
                out.write(reply.getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                return;
            }
            out.write("ICY 200 OK\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            stream(s, in, out, new StringBuilder(text.substring(end + 4)));
        } catch (IOException | InterruptedException ignored) {
        } finally {
            closeQuietly(s);
            clients.remove(s);
        }
    }

    /** The refusal for a request, or null when the client may have the stream. */
    private String check(String mount, String auth) {
        if (mount.isEmpty()) {
            StringBuilder table = new StringBuilder();
            for (String mp : mountPoints) {
                table.append("STR;").append(mp).append(';').append(mp)
                        .append(";RTCM 3.2;1004(1),1012(1);2;GPS+GLO+GAL+BDS;LOCAL;CHN;0.00;0.00;1;0;stub;none;B;N;9600;\r\n");
            }
            table.append("ENDSOURCETABLE\r\n");
            return "SOURCETABLE 200 OK\r\nServer: CorrectionCaster\r\nContent-Type: text/plain\r\nContent-Length: "
                    + table.length() + "\r\n\r\n" + table;
        }
        if (!mountPoints.contains(mount)) return "ERROR - Mount Point Invalid\r\n";
        if (auth == null || !auth.startsWith("Basic ")) return "HTTP/1.0 401 Unauthorized\r\n\r\n";
        String userPass;
        try {
            userPass = new String(Base64.getMimeDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "HTTP/1.0 401 Unauthorized\r\n\r\n";
        }
        int colon = userPass.indexOf(':');
        String user = colon < 0 ? userPass : userPass.substring(0, colon);
        String password = colon < 0 ? "" : userPass.substring(colon + 1);
        if (!accounts.containsKey(user)) return "ERROR - Account Invalid\r\n";
        if (!accounts.get(user).equals(password)) return "ERROR - Bad Password\r\n";
        return null;
    }

    /** Sends the correction bytes in chunks while a reader thread collects the client's GGA. */
    private void stream(Socket s, InputStream in, OutputStream out, StringBuilder pending)
            throws IOException, InterruptedException {
        Thread reader = new Thread(() -> {
            byte[] buf = new byte[1024];
            StringBuilder text = pending;
            try {
                takeGga(text, false);
                int n;
                while ((n = in.read(buf)) >= 0) {
                    text.append(new String(buf, 0, n, StandardCharsets.ISO_8859_1));
                    takeGga(text, false);
                }
            } catch (IOException ignored) {
            }
            takeGga(text, true);
            closeQuietly(s);
        }, "caster-gga");
        reader.setDaemon(true);
        reader.start();
        Thread.sleep(CHUNK_INTERVAL_MS);
        int pos = 0;
        while (!s.isClosed() && corrections.length > 0) {
            int n = Math.min(CHUNK, corrections.length - pos);
            out.write(corrections, pos, n);
            out.flush();
            pos = (pos + n) % corrections.length;
            Thread.sleep(CHUNK_INTERVAL_MS);
        }
        reader.join();
    }

    /**
     * Moves the complete sentences out of text: a sentence ends at a line break or where the next
     * "$" starts (a client may send GGA without a line break); at the end of input, the rest.
     */
    private void takeGga(StringBuilder text, boolean atEnd) {
        while (true) {
            int start = text.indexOf("$");
            if (start < 0) {
                text.setLength(0);
                return;
            }
            int end = start + 1;
            while (end < text.length() && text.charAt(end) != '\r' && text.charAt(end) != '\n'
                    && text.charAt(end) != '$') end++;
            if (end == text.length() && !atEnd) {
                text.delete(0, start);
                return;
            }
            synchronized (gga) {
                gga.add(text.substring(start, end));
            }
            text.delete(0, end);
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: CorrectionCaster <port> <corrections file> <accounts file> <mount points>");
            System.exit(2);
        }
        byte[] data = Files.readAllBytes(Paths.get(args[1]));
        Map<String, String> accounts = new LinkedHashMap<>();
        for (String line : Files.readAllLines(Paths.get(args[2]), StandardCharsets.UTF_8)) {
            int colon = line.indexOf(':');
            if (colon > 0) accounts.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
        List<String> mounts = new ArrayList<>(Arrays.asList(args[3].split(",")));
        mounts.removeIf(String::isEmpty);
        CorrectionCaster caster = new CorrectionCaster(Integer.parseInt(args[0]), data, accounts, mounts).start();
        System.out.println("CorrectionCaster listening on 127.0.0.1:" + caster.getPort());
        Thread.currentThread().join();
    }
}
