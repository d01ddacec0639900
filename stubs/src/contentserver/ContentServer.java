package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's content server, which can't be had here. It serves the files of a data
 * folder over plain HTTP on 127.0.0.1 (GET, bytes as stored, 404 when missing), and answers the
 * pro sign-in (the UrlJsonEspacePro link) at LOGIN_PATH from the users file espacepro/users.txt of
 * that folder, one "email;password" per line, or "email;password;inactive" for an account not yet
 * activated.
 *
 * Run on its own: java -cp <classes> contentserver.ContentServer [port] [dataDir], or with
 * -Dcontentserver.port and -Dcontentserver.data; defaults 8765 and stubs/data.
 */
public class ContentServer {

    public static final int DEFAULT_PORT = 8765;
    public static final String LOGIN_PATH = "/espacepro/login";
    static final String USERS_FILE = "espacepro/users.txt";

    private final HttpServer server;
    private final ExecutorService executor;
    private final File dataDir;

    private ContentServer(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
        // Daemon threads, so a server left running never keeps a test JVM alive.
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serveFile);
        server.createContext(LOGIN_PATH, this::login);
    }

    public static ContentServer start(int port, File dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ContentServer cs = new ContentServer(http, dataDir);
        http.start();
        return cs;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0]
                : System.getProperty("contentserver.port", String.valueOf(DEFAULT_PORT)));
        File dir = new File(args.length > 1 ? args[1] : System.getProperty("contentserver.data", "stubs/data"));
        start(port, dir);
        System.out.println("Content server on http://127.0.0.1:" + port + "/ serving " + dir.getAbsolutePath());
    }

    private void serveFile(HttpExchange ex) throws IOException {
        try {
            if (!"GET".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "Method not allowed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // The path is taken without its query, so "a.png?w=320&h=480" serves a.png.
            File root = dataDir.getCanonicalFile();
            File f = new File(root, ex.getRequestURI().getPath()).getCanonicalFile();
            if (!f.isFile() || !f.getPath().startsWith(root.getPath() + File.separator)) {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] bytes = Files.readAllBytes(f.toPath());
            send(ex, 200, contentType(f.getName(), bytes), bytes);
        } finally {
            ex.close();
        }
    }

    /**
     * No charset is named: the app's Volley requests decode bodies as ISO-8859-1 and its handlers
     * re-decode them as UTF-8, which is how the files are stored.
     */
    static String contentType(String name, byte[] bytes) {
        // Placeholder photos are PNG bytes even under a .jpg name; Android decodes by content.
        if (bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') {
            return "image/png";
        }
        String n = name.toLowerCase();
        String ext = n.substring(n.lastIndexOf('.') + 1);
        switch (ext) {
            case "xml": return "text/xml";
            case "html": return "text/html";
            case "txt": return "text/plain";
            case "json": return "application/json";
            case "js": return "application/javascript";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "mp4": return "video/mp4";
            default: return "application/octet-stream";
        }
    }

    /**
     * GET answers that the service is up (LoginPro GETs it before wiring its buttons). POST reads
     * the query email=..&motDePasse=.. and answers the status code that LoginPro maps: "0" signed
     * in, "2" (alert2) an unknown or empty e-mail, "1" (alert4) a wrong or empty password, "101"
     * (alert3) an account not yet activated. The messages hold no apostrophe, because LoginPro
     * turns ' into ".
     */
    private void login(HttpExchange ex) throws IOException {
        try {
            ex.getRequestBody().readAllBytes();
            String json;
            if ("GET".equals(ex.getRequestMethod())) {
                json = "{\"service\":\"espacepro\",\"status\":\"ok\"}";
            } else if ("POST".equals(ex.getRequestMethod())) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                String[] user = user(q.getOrDefault("email", "").trim());
                if (user == null) {
                    json = answer("2", "Adresse e-mail inconnue", "UnknownUserException");
                } else if (!user[1].equals(q.getOrDefault("motDePasse", ""))) {
                    json = answer("1", "Mot de passe incorrect", "WrongPasswordException");
                } else if (user.length > 2 && "inactive".equals(user[2].trim())) {
                    json = answer("101", "Compte non activ\\u00e9", "InactiveAccountException");
                } else {
                    json = answer("0", "Connexion r\\u00e9ussie", "ProUser");
                }
            } else {
                send(ex, 405, "text/plain", "Method not allowed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static String answer(String code, String msg, String javaType) {
        return "{\"statuscode\":\"" + code + "\",\"msg\":\"" + msg + "\",\"javaType\":\"" + javaType + "\"}";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** The fields of the users-file line whose e-mail matches (ignoring case), or null. */
    private String[] user(String email) throws IOException {
        File f = new File(dataDir, USERS_FILE);
        if (email.isEmpty() || !f.isFile()) {
            return null;
        }
        List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
        for (String line : lines) {
            String[] fields = line.split(";", -1);
            if (fields.length > 1 && fields[0].trim().equalsIgnoreCase(email)) {
                return fields;
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of 0 would mean chunked; -1 means no body.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }
}
