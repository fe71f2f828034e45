// Stand-in for the tracks site (https://tracks.example), not the real one: serves a folder on
// 127.0.0.1:443 with the key build.sh makes. GET /media.php lists its .mp3 files, one line each (a
// subfolder is an album, its cover.png their cover); any other GET answers a file's bytes, or 404.
// As root, after a build: java stubs/TracksSite.java [folder, default stubs/site]
package stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.stream.Stream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TracksSite {
    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : "stubs/site");
    }

    // Bound to 127.0.0.1:443 with the certificate in target/site.p12, not yet started.
    public static HttpsServer server() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/site.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(managers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return server;
    }

    public static HttpsServer start(String folder) throws Exception {
        Path root = Path.of(folder).toAbsolutePath().normalize();
        HttpsServer server = server();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Path file = root.resolve(path.substring(1)).normalize();
            byte[] body;
            if (path.equals("/media.php")) {
                body = page(root).getBytes(StandardCharsets.UTF_8);
            } else if (file.startsWith(root) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    static String page(Path root) throws IOException {
        StringBuilder html = new StringBuilder("<html><body>\n");
        List<Path> tracks;
        try (Stream<Path> files = Files.walk(root)) {
            tracks = files.filter(f -> f.toString().endsWith(".mp3")).sorted().toList();
        }
        for (Path track : tracks) {
            Path folder = track.getParent();
            String name = track.getFileName().toString();
            html.append("<div class=\"track\" data-src=\"").append(root.relativize(track))
                .append("\" data-title=\"").append(name, 0, name.length() - 4).append('"');
            if (Files.exists(folder.resolve("cover.png"))) {
                html.append(" data-cover=\"").append(root.relativize(folder.resolve("cover.png"))).append('"');
            }
            if (!folder.equals(root)) {
                html.append(" data-album=\"").append(folder.getFileName()).append('"');
            }
            html.append("></div>\n");
        }
        return html.append("</body></html>\n").toString();
    }
}
