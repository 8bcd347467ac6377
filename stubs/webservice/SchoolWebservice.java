// Stand-in for the school webservice (http://school-app.example/webservice.asmx/) that the app calls;
// not the real server. Its accounts are in stubs/accounts.txt, one per line, tab-separated name=value fields.
// Run alone from the project folder: java stubs/webservice/SchoolWebservice.java PORT [VERSION]
package webservice;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;

public class SchoolWebservice {
    public final List<String> contacts = Collections.synchronizedList(new ArrayList<>());
    public final HttpServer server;
    private final List<Map<String, String>> accounts = new ArrayList<>();

    public SchoolWebservice(int port, String version) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/accounts.txt"))) {
            accounts.add(parse(line, "\t"));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = String.valueOf(exchange.getRequestURI().getRawQuery());
            Map<String, String> q = parse(query, "&");
            String body = "[{\"sts\":\"0\",\"type_status\":\"\"}]";
            if (path.endsWith("/app_version")) {
                body = "[{\"version\":\"" + version + "\"}]";
            }
            for (Map<String, String> account : accounts) {
                if (path.endsWith("/app_login") && account.get("user").equals(q.get("user")) && account.get("password").equals(q.get("password"))) {
                    StringBuilder json = new StringBuilder("[{\"sts\":\"1\"");
                    account.forEach((name, value) -> {
                        if (!name.equals("user") && !name.equals("password")) {
                            json.append(",\"").append(name).append("\":\"").append(value).append('"');
                        }
                    });
                    body = json.append("}]").toString();
                }
            }
            if (path.endsWith("/createContact")) {
                contacts.add(query);
                System.out.println("createContact " + query);
                body = "[{\"sts\":\"0\"}]";
                for (Map<String, String> account : accounts) {
                    String id = account.get("S".equals(q.get("user_type")) ? "stu_id" : "f_id");
                    if (account.get("school_id").equals(q.get("school_id")) && account.get("type_status").equals(q.get("user_type")) && Objects.equals(id, q.get("userId"))) {
                        body = "[{\"sts\":\"1\"}]";
                    }
                }
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    private static Map<String, String> parse(String fields, String separator) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String field : fields.split(separator)) {
            String[] pair = field.split("=", 2);
            values.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    public static void main(String[] args) throws IOException {
        new SchoolWebservice(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "1.0");
        System.out.println("School webservice stand-in on 127.0.0.1:" + args[0]);
    }
}
