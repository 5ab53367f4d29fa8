/*
 * Replacement for the songs API server (https://songs-api.example/ks/ksv2/index.php), which
 * cannot be had here. Plain Java on com.sun.net.httpserver, listening on 127.0.0.1 only, serving
 * the catalogue in stubs/catalogue.json. Each answer is {"results": [...]}, sent the way the app's
 * GsonGetRequest reads it: as Base64 with one extra character inserted at index 20. An unknown
 * path gets 404, a malformed one 400. The tests and the start run it in-process.
 */
package songsapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public class SongsApiServer {
    private static final String API = "/ks/ksv2/index.php/apiv4/";
    private final HttpServer server;
    private final JsonObject catalogue;
    private final Map<String, JsonObject> albums = new HashMap<>();
    private final Map<String, JsonObject> singers = new HashMap<>();

    private SongsApiServer(int port) throws IOException {
        catalogue = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "catalogue.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement production : catalogue.getAsJsonArray("productions")) {
            for (JsonElement album : production.getAsJsonObject().getAsJsonArray("albums")) {
                albums.put(album.getAsJsonObject().get("id").getAsString(), album.getAsJsonObject());
            }
        }
        for (JsonElement singer : catalogue.getAsJsonArray("singers")) {
            singers.put(singer.getAsJsonObject().get("id").getAsString(), singer.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on the port, or on a free one for 0. */
    public static SongsApiServer start(int port) throws IOException {
        SongsApiServer api = new SongsApiServer(port);
        api.server.start();
        return api;
    }

    /** The address to give the app's khmermusic.api.domain setting. */
    public String domain() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        int status = 404;
        byte[] body = "not found".getBytes(StandardCharsets.US_ASCII);
        try {
            JsonArray results = path.startsWith(API) ? answer(path.substring(API.length()).split("/")) : null;
            if (results != null) {
                JsonObject answer = new JsonObject();
                answer.add("results", results);
                String encoded = Base64.getEncoder().encodeToString(answer.toString().getBytes(StandardCharsets.UTF_8));
                body = (encoded.substring(0, 20) + "=" + encoded.substring(20)).getBytes(StandardCharsets.US_ASCII);
                status = 200;
            }
        } catch (RuntimeException e) {
            status = 400;
            body = "bad request".getBytes(StandardCharsets.US_ASCII);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonArray answer(String[] path) {
        for (int i = 0; i < path.length; i++) {
            path[i] = URLDecoder.decode(path[i].replace("+", "%2B"), StandardCharsets.UTF_8);
        }
        switch (path[0]) {
            case "getLastSong":
                return page(songs(s -> true, "id"), path, 1);
            case "getTopModern":
                return page(songs(s -> s.get("style").getAsString().equals("modern"), "plays"), path, 1);
            case "getTopClassic":
                return page(songs(s -> s.get("style").getAsString().equals("classic"), "plays"), path, 1);
            case "getAllProduction":
                return titled(catalogue.getAsJsonArray("productions"), "production");
            case "getAllSinger":
                return titled(catalogue.getAsJsonArray("singers"), "singer");
            case "getAllAlbumByProductionID":
                for (JsonElement production : catalogue.getAsJsonArray("productions")) {
                    if (production.getAsJsonObject().get("id").getAsString().equals(path[1])) {
                        return page(titled(production.getAsJsonObject().getAsJsonArray("albums"), "album"), path, 2);
                    }
                }
                return new JsonArray();
            case "album_id":
                return page(songs(s -> s.get("album").getAsString().equals(path[1]), "id"), path, 2);
            case "getSongBySingerID":
                return page(songs(s -> s.get("singer").getAsString().equals(path[1]), "id"), path, 2);
            case "searchSong":
                String query = path[1].toLowerCase(Locale.ROOT);
                return page(songs(s -> s.get("title").getAsString().toLowerCase(Locale.ROOT).contains(query), "id"), path, 2);
            default:
                return null;
        }
    }

    /** The songs that pass, newest (highest id) or most played first, as the app reads them. */
    private JsonArray songs(Predicate<JsonObject> filter, String order) {
        List<JsonObject> picked = new ArrayList<>();
        for (JsonElement song : catalogue.getAsJsonArray("songs")) {
            if (filter.test(song.getAsJsonObject())) {
                picked.add(song.getAsJsonObject());
            }
        }
        picked.sort(Comparator.comparingLong((JsonObject s) -> s.get(order).getAsLong()).reversed());
        JsonArray songs = new JsonArray();
        for (JsonObject song : picked) {
            JsonObject album = albums.get(song.get("album").getAsString());
            JsonObject singer = singers.get(song.get("singer").getAsString());
            JsonObject out = new JsonObject();
            out.addProperty("id", song.get("id").getAsString());
            out.addProperty("title", song.get("title").getAsString());
            out.addProperty("artwork_url", media("album/" + album.get("id").getAsString() + ".png"));
            out.addProperty("duration", song.get("duration").getAsString());
            out.addProperty("singer_image", media("singer/" + singer.get("id").getAsString() + ".png"));
            out.addProperty("album", album.get("title_kh").getAsString());
            out.addProperty("play_count", song.get("plays").getAsString());
            out.addProperty("mp3_url", media("mp3/" + song.get("title").getAsString() + ".mp3"));
            out.addProperty("singer_title", singer.get("title_kh").getAsString());
            songs.add(out);
        }
        return songs;
    }

    /** Productions, singers or albums as id, title_kh and image. */
    private JsonArray titled(JsonArray items, String kind) {
        JsonArray out = new JsonArray();
        for (JsonElement item : items) {
            JsonObject copy = new JsonObject();
            copy.add("id", item.getAsJsonObject().get("id"));
            copy.add("title_kh", item.getAsJsonObject().get("title_kh"));
            copy.addProperty("image", media(kind + "/" + copy.get("id").getAsString() + ".png"));
            out.add(copy);
        }
        return out;
    }

    /** Media files are not served: their addresses only name them. */
    private String media(String name) {
        return domain() + "/media/" + name;
    }

    /** The items from the offset at path[at], at most the limit at path[at + 1]. */
    private static JsonArray page(JsonArray items, String[] path, int at) {
        int offset = Integer.parseInt(path[at]);
        int limit = Integer.parseInt(path[at + 1]);
        JsonArray out = new JsonArray();
        for (int i = offset; i < items.size() && i < offset + limit; i++) {
            out.add(items.get(i));
        }
        return out;
    }
}
