// Stand-in for the online video search service that the app's RetrofitClient names, which cannot
// be reached here. It answers fetch.jsp (videos whose captions say the term) and fetchcap.jsp
// (a video's caption info, then batches of its captions), computing every answer from the made-up
// videos in videos.json beside it. Start by hand: see README.md.
package videosearch;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Loads the JSON array of videos once in the constructor, then start binds an HttpServer on the
 * loopback address whose two handlers parse the raw query into a map, build a map answer and send
 * it as JSON with status 200 through reply. A search keeps only the first caption per video where
 * the term stands as a whole word, ignoring case, then cuts the hits into pages of PAGE_SIZE
 * chosen by nagla. Caption batches need two calls in order: op=1 looks a video up by its vid
 * string and returns its number as id with its first caption id, and later calls pass that number
 * as vid, a starting caption id and hm as the batch size.
 */
public class VideoSearchService {
    public static final Path DATA = Paths.get("stubs", "video-search-service", "videos.json");
    static final int PAGE_SIZE = 2;

    /** One made-up video: its transcript is numbered by its place in the file, from 1. */
    static class VideoData {
        String vid;
        int cid;
        /** Each caption: start second, end second, text. Its id: see captionId. */
        List<List<Object>> captions;
    }

    private final VideoData[] videos;
    private final Gson gson = new Gson();
    private HttpServer server;

    public VideoSearchService(Path data) throws IOException {
        videos = gson.fromJson(Files.readString(data), VideoData[].class);
    }

    /** Serves on 127.0.0.1 at the given port (0: a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/fetch.jsp", exchange -> reply(exchange, fetchVideos(query(exchange))));
        server.createContext("/fetchcap.jsp", exchange -> {
            Map<String, String> query = query(exchange);
            reply(exchange, "1".equals(query.get("op")) ? captionInfo(query) : captions(query));
        });
        server.start();
        return server.getAddress().getPort();
    }

    private Map<String, Object> fetchVideos(Map<String, String> query) {
        Pattern word = Pattern.compile("(?<!\\p{L})" + Pattern.quote(query.getOrDefault("q", "").trim())
                + "(?!\\p{L})", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        List<Map<String, Object>> matches = new ArrayList<>();
        for (int n = 1; n <= videos.length; n++) {
            VideoData video = videos[n - 1];
            for (int i = 0; i < video.captions.size(); i++) {
                if (word.matcher(text(video, i)).find()) {
                    Map<String, Object> result = new LinkedHashMap<>();
                    result.put("vid", video.vid);
                    result.put("start", second(video, i, 0));
                    result.put("id", captionId(n, i));
                    result.put("cid", video.cid);
                    matches.add(result);
                    break;
                }
            }
        }
        int page = Integer.parseInt(query.getOrDefault("nagla", "1"));
        int from = Math.max(page - 1, 0) * PAGE_SIZE;
        Map<String, Object> answer = new LinkedHashMap<>();
        boolean found = from < matches.size();
        answer.put("total_results", found ? matches.size() : 0);
        answer.put("results", found ? matches.subList(from, Math.min(from + PAGE_SIZE, matches.size()))
                : new ArrayList<>());
        return answer;
    }

    private Map<String, Object> captionInfo(Map<String, String> query) {
        Map<String, Object> answer = new LinkedHashMap<>();
        for (int n = 1; n <= videos.length; n++) {
            VideoData video = videos[n - 1];
            if (video.vid.equals(query.get("vid"))) {
                int last = video.captions.size() - 1;
                answer.put("vid", video.vid);
                answer.put("id", n);
                answer.put("fid", captionId(n, 0));
                answer.put("lid", captionId(n, last));
                answer.put("start", second(video, 0, 0));
                answer.put("end", second(video, last, 1));
            }
        }
        return answer;
    }

    private Map<String, Object> captions(Map<String, String> query) {
        List<Map<String, Object>> results = new ArrayList<>();
        int n = Integer.parseInt(query.getOrDefault("vid", "0"));
        if (n >= 1 && n <= videos.length) {
            VideoData video = videos[n - 1];
            int from = Math.max(Integer.parseInt(query.getOrDefault("id", "0")) - captionId(n, 0), 0);
            int count = Integer.parseInt(query.getOrDefault("hm", "10"));
            for (int i = from; i < Math.min(from + count, video.captions.size()); i++) {
                Map<String, Object> caption = new LinkedHashMap<>();
                caption.put("id", captionId(n, i));
                caption.put("vid", n);
                caption.put("cid", video.cid);
                caption.put("start", second(video, i, 0));
                caption.put("end", second(video, i, 1));
                caption.put("display", text(video, i).replace("&", "&amp;")
                        .replace("<", "&lt;").replace(">", "&gt;"));
                results.add(caption);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("results", results);
        return answer;
    }

    /** Caption ids run on within a transcript: transcript number * 100 + place in it. */
    private static int captionId(int transcript, int place) {
        return transcript * 100 + place;
    }

    private static String text(VideoData video, int caption) {
        return (String) video.captions.get(caption).get(2);
    }

    private static int second(VideoData video, int caption, int which) {
        return ((Number) video.captions.get(caption).get(which)).intValue();
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private void reply(HttpExchange exchange, Object answer) throws IOException {
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = new VideoSearchService(DATA).start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Video search stand-in on http://127.0.0.1:" + port + "/");
    }
}
