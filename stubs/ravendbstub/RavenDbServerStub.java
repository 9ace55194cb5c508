/*
 * Stand-in for a RavenDB 3.x server, for the tests and the example only: it keeps documents in
 * memory and answers the part of the HTTP protocol that the RavenDB Java client 3.2.0 uses for
 * RavenDbProvider (document loads, batches of puts and deletes, dynamic queries).
 */
package ravendbstub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

/**
 * An in-memory RavenDB server stand-in on a loopback port.
 */
public class RavenDbServerStub {

    private static final ObjectMapper JSON = new ObjectMapper();

    /** A stored document with its key, metadata and etag. */
    static class StoredDocument {
        String key;
        ObjectNode body;
        ObjectNode metadata;
        String etag;
    }

    private final ServerSocket serverSocket;
    /** Documents by lower-cased key, in the order they were first stored. */
    private final Map<String, StoredDocument> documents = new LinkedHashMap<>();
    private long lastEtag;

    /**
     * Starts the stand-in on the loopback port; 0 takes a free one.
     */
    public RavenDbServerStub(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(this::acceptConnections, "ravendb-stub-accept").start();
    }

    public static void main(String[] args) throws IOException {
        RavenDbServerStub stub = new RavenDbServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("RavenDB stand-in listening on http://127.0.0.1:" + stub.getPort());
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void acceptConnections() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread connection = new Thread(() -> serve(socket), "ravendb-stub-connection");
                connection.setDaemon(true);
                connection.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    /**
     * Answers the HTTP/1.1 requests of one connection until the client closes it. Header names are
     * written exactly as given, since the client reads ETag and metadata headers case-sensitively.
     */
    private void serve(Socket socket) {
        try (socket; InputStream in = new BufferedInputStream(socket.getInputStream());
                OutputStream out = new BufferedOutputStream(socket.getOutputStream())) {
            String requestLine;
            while ((requestLine = readLine(in)) != null && !requestLine.isEmpty()) {
                String[] parts = requestLine.split(" ");
                Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in))
                    headers.put(line.substring(0, line.indexOf(':')).trim(), line.substring(line.indexOf(':') + 1).trim());
                byte[] body = readBody(in, headers);
                Map<String, String> replyHeaders = new LinkedHashMap<>();
                JsonNode reply;
                int status;
                synchronized (this) {
                    try {
                        status = 200;
                        reply = handle(parts[0], URI.create(parts[1]), body, replyHeaders);
                        if (reply == null)
                            status = 404;
                    } catch (RuntimeException e) {
                        status = 500;
                        reply = JSON.createObjectNode().put("Error", e.toString());
                    }
                }
                byte[] bytes = reply == null ? new byte[0] : JSON.writeValueAsBytes(reply);
                StringBuilder head = new StringBuilder("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n");
                replyHeaders.forEach((name, value) -> head.append(name).append(": ").append(value).append("\r\n"));
                head.append("Content-Type: application/json; charset=utf-8\r\nContent-Length: ").append(bytes.length).append("\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                out.write(bytes);
                out.flush();
            }
        } catch (IOException e) {
            // the client went away; nothing to answer
        }
    }

    /**
     * Returns the reply body, or null for 404.
     */
    private JsonNode handle(String method, URI uri, byte[] body, Map<String, String> replyHeaders) throws IOException {
        String path = uri.getRawPath();
        Map<String, List<String>> parameters = parseQueryString(uri.getRawQuery());
        if (method.equals("GET") && path.equals("/docs"))
            return getDocument(parameters.get("id").get(0), replyHeaders);
        if (method.equals("POST") && path.equals("/bulk_docs"))
            return bulk(JSON.readTree(body));
        if (method.equals("GET") && path.startsWith("/indexes/dynamic/")) {
            replyHeaders.put("ETag", "\"" + etag(lastEtag) + "\"");
            return query(decode(path.substring("/indexes/dynamic/".length())), parameters);
        }
        if (method.equals("POST") && path.equals("/multi_get"))
            return multiGet(JSON.readTree(body));
        // Any other endpoint gets an empty 404 here, while RavenDB serves many more operations.
        return null;
    }

    private JsonNode getDocument(String key, Map<String, String> replyHeaders) {
        StoredDocument document = documents.get(key.toLowerCase(Locale.ROOT));
        if (document == null)
            return null;
        document.metadata.fields().forEachRemaining(field -> replyHeaders.put(field.getKey(), field.getValue().asText()));
        replyHeaders.put("ETag", "\"" + document.etag + "\"");
        return document.body;
    }

    private ArrayNode bulk(JsonNode commands) {
        ArrayNode results = JSON.createArrayNode();
        for (JsonNode command : commands) {
            String key = command.get("Key").asText();
            String method = command.get("Method").asText();
            ObjectNode result = results.addObject().put("Method", method).put("Key", key);
            // An Etag sent with a command is never read in this stub, so a PUT or DELETE always
            // goes through. RavenDB instead rejects a command whose etag does not match the stored
            // one with a concurrency error.
            if (method.equals("PUT")) {
                StoredDocument document = new StoredDocument();
                document.key = key;
                document.body = (ObjectNode) command.get("Document");
                document.metadata = JSON.createObjectNode();
                command.get("Metadata").fields().forEachRemaining(field -> {
                    String name = field.getKey();
                    if (!name.startsWith("@") && !name.equals("Last-Modified") && !name.equals("Raven-Last-Modified"))
                        document.metadata.set(name, field.getValue());
                });
                document.etag = etag(++lastEtag);
                documents.put(key.toLowerCase(Locale.ROOT), document);
                result.put("Etag", document.etag).set("Metadata", document.metadata.deepCopy());
            } else if (method.equals("DELETE")) {
                result.put("Deleted", documents.remove(key.toLowerCase(Locale.ROOT)) != null);
            } else {
                throw new IllegalArgumentException("Unsupported batch command " + method);
            }
        }
        return results;
    }

    /**
     * Runs a dynamic query on one collection: filter, sort, then page.
     */
    private ObjectNode query(String collection, Map<String, List<String>> parameters) {
        List<StoredDocument> matches = new ArrayList<>();
        LuceneQuery condition = parameters.containsKey("query") ? LuceneQuery.parse(parameters.get("query").get(0)) : null;
        for (StoredDocument document : documents.values()) {
            if (collection.equalsIgnoreCase(document.metadata.path("Raven-Entity-Name").asText())
                    && (condition == null || condition.matches(document.key, document.body)))
                matches.add(document);
        }
        List<String> sorts = parameters.getOrDefault("sort", List.of());
        for (int i = sorts.size() - 1; i >= 0; i--) {
            String field = sorts.get(i).replaceFirst("^-", "");
            Comparator<StoredDocument> order = Comparator.comparing(d -> LuceneQuery.fieldValue(field, d.key, d.body),
                    Comparator.nullsFirst(LuceneQuery::compareValues));
            matches.sort(sorts.get(i).startsWith("-") ? order.reversed() : order);
        }
        int start = Integer.parseInt(parameters.getOrDefault("start", List.of("0")).get(0));
        int pageSize = Integer.parseInt(parameters.getOrDefault("pageSize", List.of("128")).get(0));
        ArrayNode results = JSON.createArrayNode();
        for (StoredDocument document : matches.subList(Math.min(start, matches.size()), Math.min(start + pageSize, matches.size()))) {
            ObjectNode item = document.body.deepCopy();
            item.set("@metadata", document.metadata.deepCopy().put("@id", document.key).put("@etag", document.etag));
            results.add(item);
        }
        ObjectNode answer = JSON.createObjectNode();
        answer.set("Results", results);
        // Includes is always empty and an include parameter is ignored. RavenDB returns the
        // included documents in this array.
        answer.set("Includes", JSON.createArrayNode());
        // IsStale is always false and SkippedResults always 0. RavenDB can report a stale index
        // and a count of skipped results.
        return answer.put("IsStale", false).put("TotalResults", matches.size()).put("SkippedResults", 0)
                .put("IndexEtag", etag(lastEtag)).put("ResultEtag", etag(lastEtag));
    }

    /**
     * Answers the queries that the client sends in a body because they are too long for a URL.
     */
    private ArrayNode multiGet(JsonNode requests) {
        ArrayNode answers = JSON.createArrayNode();
        for (JsonNode request : requests) {
            String url = request.get("Url").asText();
            // Only dynamic queries are answered inside a multi_get. Any other URL ends the whole
            // request with a 500, whereas RavenDB runs each inner GET request.
            if (!url.startsWith("/indexes/dynamic/"))
                throw new IllegalArgumentException("Unsupported multi_get url " + url);
            ObjectNode answer = answers.addObject().put("Status", 200);
            answer.putObject("Headers").put("ETag", "\"" + etag(lastEtag) + "\"");
            answer.set("Result", query(decode(url.substring("/indexes/dynamic/".length())),
                    parseQueryString(request.get("Query").asText().replaceFirst("^\\?", ""))));
        }
        return answers;
    }

    private static String etag(long value) {
        return String.format("01000000-0000-0001-0000-%012X", value);
    }

    /**
     * Reads the body, chunked or of Content-Length, and unpacks it when gzip-compressed.
     */
    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
            for (int size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); size > 0;
                    size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                body.write(in.readNBytes(size));
                readLine(in);
            }
            while (!readLine(in).isEmpty()) {
                // trailer lines
            }
        } else if (headers.containsKey("Content-Length")) {
            body.write(in.readNBytes(Integer.parseInt(headers.get("Content-Length"))));
        }
        if ("gzip".equalsIgnoreCase(headers.get("Content-Encoding")))
            return new GZIPInputStream(new ByteArrayInputStream(body.toByteArray())).readAllBytes();
        return body.toByteArray();
    }

    /**
     * Reads one CRLF-terminated line, or null at the end of the stream.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0)
                return line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
            if (b != '\r')
                line.write(b);
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static Map<String, List<String>> parseQueryString(String rawQuery) {
        Map<String, List<String>> parameters = new HashMap<>();
        if (rawQuery == null)
            return parameters;
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0)
                parameters.computeIfAbsent(decode(pair.substring(0, equals)), k -> new ArrayList<>()).add(decode(pair.substring(equals + 1)));
        }
        return parameters;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
