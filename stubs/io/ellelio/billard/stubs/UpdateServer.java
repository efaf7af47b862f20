/*
 * Stand-in for the update server updates.example, which can't be had here: a small HTTPS server on
 * port 443 that serves download/latest.json and download/billard-<version>.apk from the folder it
 * is given (anything else is 404, so a folder without latest.json refuses the check). The app's
 * URLs stay as they are: a setting, not code, points updates.example at this machine and trusts
 * the server's certificate (jdk.net.hosts.file, javax.net.ssl.trustStore; build/update-fixture.sh
 * makes both, the key store and a folder to serve).
 *
 * Command line (as root, for port 443), after a build:
 *   java stubs/io/ellelio/billard/stubs/UpdateServer.java target/update/served target/update/server.p12
 * Tests start it in-process with the same two arguments and close it when done.
 */
package io.ellelio.billard.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class UpdateServer implements AutoCloseable {
    private static final char[] PASSWORD = "billard".toCharArray();
    private final Path folder;
    private final HttpsServer server;
    private final List<String> requests = new ArrayList<>();

    public UpdateServer(Path folder, Path keyStore) throws IOException, GeneralSecurityException {
        this.folder = folder;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::serve);
        server.start();
    }

    /** The paths asked for so far, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            requests.add(path);
        }
        String name = path.startsWith("/download/") ? path.substring("/download/".length()) : "";
        boolean known = name.equals("latest.json") || name.matches("billard-\\d+\\.\\d+\\.\\d+\\.apk");
        Path file = folder.resolve(name);
        int status = known && Files.isRegularFile(file) ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_NOT_FOUND;
        System.out.println("update server: " + exchange.getRequestMethod() + " " + path + " " + status);
        if (status != HttpURLConnection.HTTP_OK) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json") ? "application/json" : "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: UpdateServer FOLDER KEYSTORE  (e.g. target/update/served target/update/server.p12)");
            System.exit(2);
        }
        new UpdateServer(Paths.get(args[0]), Paths.get(args[1]));
        System.out.println("update server: serving " + args[0] + " as https://updates.example/download/ on 127.0.0.1:443");
    }
}
