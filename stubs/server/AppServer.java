/*
 * Stand-in for the app's own server, which can't be had: serves what the app asks of it on
 * 127.0.0.1:8080 (where the URL resources point) from a folder. Run:
 *     java stubs/server/AppServer.java [folder]      (default folder: stubs/server/site)
 * - config/<package>.json, pages (index.html for a folder path), F/<code>.zip, push/img/img_<n>.jpg:
 *   the files under the folder, for GET and POST alike; 404 when absent.
 * - POST F/bibles.json: {"bibles":"code|Name|lang|md5|sizeMB;..."} from the zips in <folder>/F/,
 *   name and language read from the "<package>.<code>.txt" ("Name|lang") inside each zip. A version
 *   zip also holds <code>.realm (the verses) and libros_<code>.xml (its book list: the four arrays
 *   peunuchIsaac_<code>, elengtDelic_<code>, pcannoMicht_<code>, eabfgTwiligh_<code>).
 * - POST push/api-user/: appends the posted registration to <folder>/push/registrations.txt, {}.
 * - POST push/img/: {"img":"n,..."} for the img_<n>.jpg files in <folder>/push/img/.
 * - generate_204: 204; __down?bytes=N: N bytes.
 * Each answer closes its connection, so no client reuses one that the server has dropped when idle.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class AppServer implements AutoCloseable {
    private final HttpServer server;
    private final File folder;

    public AppServer(File folder) throws IOException, InterruptedException {
        this.folder = folder;
        HttpServer bound = null;
        for (int i = 0; bound == null; i++) {
            try {
                bound = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
            } catch (BindException e) { // another run holds the port: wait for it
                if (i > 240) throw e;
                Thread.sleep(500);
            }
        }
        server = bound;
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : "stubs/server/site");
        new AppServer(folder);
        System.out.println("Serving " + folder.getAbsolutePath() + " on http://127.0.0.1:8080/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] reply = null;
        int status = 200;
        if (path.equals("generate_204")) {
            status = 204;
        } else if (path.equals("__down")) {
            int bytes = 0;
            String query = exchange.getRequestURI().getQuery();
            for (String pair : query == null ? new String[0] : query.split("&"))
                if (pair.startsWith("bytes=")) bytes = Integer.parseInt(pair.substring(6));
            reply = new byte[bytes];
        } else if (path.equals("F/bibles.json")) {
            reply = json("bibles", bibles());
        } else if (path.equals("push/api-user/")) {
            File log = new File(folder, "push/registrations.txt");
            log.getParentFile().mkdirs();
            Files.write(log.toPath(), (new String(body, StandardCharsets.UTF_8) + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            reply = "{}".getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("push/img/")) {
            StringBuilder codes = new StringBuilder();
            for (String name : names(new File(folder, "push/img")))
                if (name.matches("img_\\d+\\.jpg"))
                    codes.append(codes.length() > 0 ? "," : "").append(name, 4, name.length() - 4);
            reply = json("img", codes.toString());
        } else {
            File file = new File(folder, path);
            if (file.isDirectory()) file = new File(file, "index.html");
            if (path.contains("..") || !file.isFile()) status = 404;
            else reply = Files.readAllBytes(file.toPath());
        }
        System.out.println(exchange.getRequestMethod() + " /" + path + " " + status);
        exchange.getResponseHeaders().set("Connection", "close"); // no idle connection for a client to reuse
        exchange.sendResponseHeaders(status, reply == null ? -1 : reply.length);
        if (reply != null) exchange.getResponseBody().write(reply);
        exchange.close();
    }

    /** "code|Name|lang|md5|sizeMB" for each readable version zip in F/, ";"-joined. */
    private String bibles() throws IOException {
        StringBuilder list = new StringBuilder();
        for (String name : names(new File(folder, "F"))) {
            if (!name.endsWith(".zip")) continue;
            File zip = new File(folder, "F/" + name);
            String code = name.substring(0, name.length() - 4);
            String header = null;
            try (ZipFile zipFile = new ZipFile(zip)) {
                for (ZipEntry entry : java.util.Collections.list(zipFile.entries()))
                    if (entry.getName().endsWith("." + code + ".txt"))
                        try (InputStream in = zipFile.getInputStream(entry)) {
                            header = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                        }
            } catch (IOException e) {
                continue;   // not a zip
            }
            if (header == null || !header.contains("|")) continue;
            list.append(list.length() > 0 ? ";" : "").append(code).append('|').append(header).append('|')
                    .append(md5(zip)).append('|')
                    .append(String.format(Locale.ROOT, "%.2f", zip.length() / 1048576.0));
        }
        return list.toString();
    }

    private static String[] names(File dir) {
        String[] names = dir.list();
        if (names == null) return new String[0];
        Arrays.sort(names);
        return names;
    }

    private static String md5(File file) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath())))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static byte[] json(String key, String value) {
        return ("{\"" + key + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}")
                .getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
