/*
 * Stand-in for com.danikula:videocache's HttpProxyCacheServer, which no registry here serves; only
 * the members that the app calls. A small caching proxy on 127.0.0.1: the first request for a URL
 * fetches it from the origin into the app's cache folder, later requests (Range ones too) are
 * served from that copy.
 */
package com.danikula.videocache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpProxyCacheServer {
    private static final Pattern RANGE = Pattern.compile("(?i)^range: *bytes=(\\d+)-");

    private final File cacheDir;
    private final ServerSocket serverSocket;

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getCacheDir(), "video-cache");
        cacheDir.mkdirs();
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("Error starting local proxy server", e);
        }
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }).start();
                    } catch (IOException ignored) {
                        // The next connection is accepted as usual.
                    }
                }
            }
        }, "HttpProxyCacheServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Always returns the loopback address, even for a URL that is already cached; the library's
     * getProxyUrl instead returns a file URI once a URL is fully cached.
     */
    public String getProxyUrl(String url) {
        try {
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket; OutputStream out = s.getOutputStream()) {
            Scanner request = new Scanner(s.getInputStream(), "UTF-8").useDelimiter("\r\n");
            String url = URLDecoder.decode(request.next().split(" ")[1].substring(1), "UTF-8");
            long offset = 0;
            for (String header = request.next(); !header.isEmpty(); header = request.next()) {
                Matcher range = RANGE.matcher(header);
                if (range.find()) offset = Long.parseLong(range.group(1));
            }
            File file;
            try {
                // The whole origin file is downloaded here before any response header reaches the
                // player, whereas the library streams bytes to the player while the download runs.
                file = cached(url);
            } catch (IOException e) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
                return;
            }
            long length = file.length();
            String head = offset > 0
                    ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + offset + "-" + (length - 1) + "/" + length + "\r\n"
                    : "HTTP/1.1 200 OK\r\n";
            out.write((head + "Accept-Ranges: bytes\r\nContent-Length: " + (length - offset)
                    + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            try (InputStream in = new FileInputStream(file)) {
                in.skip(offset);
                copy(in, out);
            }
        } catch (Exception ignored) {
            // The player closed the connection or sent no request.
        }
    }

    /**
     * The origin is fetched once per URL; a failed fetch leaves no file behind.
     */
    private synchronized File cached(String url) throws IOException {
        File file;
        try {
            String name = new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))).toString(16);
            file = new File(cacheDir, name);
        } catch (Exception e) {
            throw new IOException(e);
        }
        if (!file.exists()) {
            File part = new File(cacheDir, file.getName() + ".download");
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
                copy(in, out);
            }
            if (!part.renameTo(file)) throw new IOException("Cannot store " + url);
        }
        return file;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
