/*
 * Stand-in for the app's API server (RetrofitService's paths under /ZhiDianYingYu/), which can't
 * be had here. It computes every answer from what the app sends: it finds a page's text lines by
 * its dark rows, crops the page, and scores a recording by its length and loudness. Pages and
 * recordings live in memory. It listens on 127.0.0.1 only (port 8090 when run alone):
 *   mvn -B -q compile exec:java -Dexec.mainClass=apiserver.ApiServer
 */
package apiserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class ApiServer {
    private static final String BASE = "/ZhiDianYingYu/";
    private static final int DARK = 128;

    private final HttpServer server;
    private final String baseUrl;
    private final Gson gson = new Gson();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Map<String, Page> pages = new ConcurrentHashMap<>();
    private final Map<String, List<Recording>> recordings = new ConcurrentHashMap<>();
    private final Map<String, byte[]> recordingAudio = new ConcurrentHashMap<>();

    private static class Page {
        BufferedImage image;
        Map<String, Object> discern;
    }

    private static class Recording {
        String userId;
        Map<String, Object> item;
        double total;
    }

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("API stand-in on " + server.baseUrl());
    }

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE, this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(BASE.length());
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            boolean post = "POST".equals(exchange.getRequestMethod());
            String user = exchange.getRequestHeaders().getFirst("UserID");
            switch (path) {
                case "ClickToRead.json":
                    if (post) {
                        recognise(exchange, part(exchange, "imgfile"));
                    } else {
                        Page page = pages.get(String.valueOf(query.get("ID")));
                        json(exchange, page == null ? fail("识别结果不存在") : ok(page.discern, user));
                    }
                    break;
                case "UserImages.jpg":
                    pageImage(exchange, query);
                    break;
                case "AssessSentence.json":
                    assess(exchange, query.get("textId"), user, post ? part(exchange, "audiofile") : null, post);
                    break;
                case "Audio.wav":
                    send(exchange, 200, "audio/wav", wav(tone(0.6)));
                    break;
                case "Recording.wav":
                    byte[] audio = recordingAudio.get(String.valueOf(query.get("id")));
                    send(exchange, audio == null ? 404 : 200, "audio/wav", audio == null ? new byte[0] : audio);
                    break;
                case "Avatar.png":
                    BufferedImage avatar = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
                    for (int y = 0; y < 32; y++) for (int x = 0; x < 32; x++) avatar.setRGB(x, y, 0x19A974);
                    send(exchange, 200, "image/png", encode(avatar, "png"));
                    break;
                default:
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            json(exchange, fail("服务器错误: " + e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    // ---- recognition -------------------------------------------------------------------------

    private void recognise(HttpExchange exchange, byte[] body) throws IOException {
        BufferedImage image = body == null ? null : ImageIO.read(new ByteArrayInputStream(body));
        if (image == null) {
            json(exchange, fail("图片无法识别"));
            return;
        }
        String id = String.valueOf(nextId.getAndIncrement());
        List<Map<String, Object>> areas = new ArrayList<>();
        for (int[] box : textLines(image)) {
            int n = areas.size() + 1;
            Map<String, Object> speaker = new LinkedHashMap<>();
            speaker.put("Audio", baseUrl + BASE + "Audio.wav?id=" + id + "-" + n);
            speaker.put("Avatar", baseUrl + BASE + "Avatar.png");
            Map<String, Object> area = new LinkedHashMap<>();
            area.put("ID", id + "-" + n);
            area.put("Text", "Sentence " + n + " of page " + id + ".");
            area.put("Explicate", "第" + n + "句");
            area.put("Assessment", "YES");
            area.put("Speaker", Map.of("Items", List.of(speaker)));
            area.put("Left", box[0]);
            area.put("Top", box[1]);
            area.put("Right", box[2]);
            area.put("Bottom", box[3]);
            areas.add(area);
        }
        Map<String, Object> discern = new LinkedHashMap<>();
        discern.put("ID", id);
        discern.put("Image", baseUrl + BASE + "UserImages.jpg?id=" + id);
        discern.put("Width", image.getWidth());
        discern.put("Height", image.getHeight());
        discern.put("Textarea", areas);
        Page page = new Page();
        page.image = image;
        page.discern = discern;
        pages.put(id, page);
        json(exchange, ok(discern, exchange.getRequestHeaders().getFirst("UserID")));
    }

    /**
     * Bands of rows holding dark pixels, each as {left, top, right, bottom}, a pixel past the ink.
     */
    static List<int[]> textLines(BufferedImage image) {
        List<int[]> lines = new ArrayList<>();
        int top = -1, left = Integer.MAX_VALUE, right = -1;
        for (int y = 0; y <= image.getHeight(); y++) {
            int rowLeft = Integer.MAX_VALUE, rowRight = -1;
            for (int x = 0; y < image.getHeight() && x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                int luma = (((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000;
                if (luma < DARK) {
                    rowLeft = Math.min(rowLeft, x);
                    rowRight = x;
                }
            }
            if (rowRight >= 0) {
                if (top < 0) top = y;
                left = Math.min(left, rowLeft);
                right = Math.max(right, rowRight);
            } else if (top >= 0) {
                lines.add(new int[]{left, top, right + 1, y});
                top = -1;
                left = Integer.MAX_VALUE;
                right = -1;
            }
        }
        return lines;
    }

    private void pageImage(HttpExchange exchange, Map<String, String> query) throws IOException {
        Page page = pages.get(String.valueOf(query.get("id")));
        if (page == null) {
            send(exchange, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = page.image;
        if (query.containsKey("x1")) {
            int[] xs = new int[4], ys = new int[4];
            for (int i = 0; i < 4; i++) {
                xs[i] = clamp(Integer.parseInt(query.get("x" + (i + 1))), image.getWidth());
                ys[i] = clamp(Integer.parseInt(query.get("y" + (i + 1))), image.getHeight());
            }
            // corners 1..4 are top-left, top-right, bottom-left, bottom-right: the part they
            // enclose is the rectangle inside all four
            int left = Math.max(xs[0], xs[2]), right = Math.min(xs[1], xs[3]);
            int top = Math.max(ys[0], ys[1]), bottom = Math.min(ys[2], ys[3]);
            if (right <= left || bottom <= top) {
                send(exchange, 400, "text/plain", "empty area".getBytes(StandardCharsets.UTF_8));
                return;
            }
            image = image.getSubimage(left, top, right - left, bottom - top);
        }
        send(exchange, 200, "image/jpeg", encode(image, "jpg"));
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(max, value));
    }

    // ---- assessment --------------------------------------------------------------------------

    private void assess(HttpExchange exchange, String textId, String user, byte[] audio, boolean post) throws IOException {
        if (textId == null || textId.isEmpty()) {
            json(exchange, fail("缺少句子编号"));
            return;
        }
        List<Recording> list = recordings.computeIfAbsent(textId, k -> new ArrayList<>());
        if (post) {
            double[] measure = audio == null ? null : measureWav(audio);
            if (measure == null) {
                json(exchange, fail("录音无法识别"));
                return;
            }
            String recId = textId + "-" + nextId.getAndIncrement();
            recordingAudio.put(recId, audio);
            Recording recording = score(user, measure[0], measure[1]);
            recording.item.put("Audio", baseUrl + BASE + "Recording.wav?id=" + recId);
            synchronized (list) {
                list.removeIf(r -> r.userId != null && r.userId.equals(user));
                list.add(recording);
            }
        }
        List<Recording> ranked;
        synchronized (list) {
            ranked = new ArrayList<>(list);
        }
        ranked.sort(Comparator.comparingDouble((Recording r) -> -r.total));
        for (int i = 0; i < ranked.size(); i++) {
            if (ranked.get(i).userId != null && ranked.get(i).userId.equals(user)) {
                ranked.add(0, ranked.remove(i));
                break;
            }
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (Recording r : ranked) items.add(r.item);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("LangType", "EN");
        result.put("Items", items);
        result.put("Count", items.size());
        json(exchange, ok(result, user));
    }

    /**
     * Scores from the recording itself: length (two seconds or more is whole) and loudness.
     */
    static Recording score(String user, double seconds, double rms) {
        double length = Math.min(1, seconds / 2);
        double loud = rms <= 0 ? 0 : Math.max(0, Math.min(1, (20 * Math.log10(rms / 32768.0) + 60) / 50));
        double fluency = 100 * (0.5 * length + 0.5 * loud);
        double integrity = 100 * length;
        double accuracy = 100 * loud;
        double standard = 100 * (0.3 * length + 0.7 * loud);
        Recording recording = new Recording();
        recording.userId = user;
        recording.total = (fluency + integrity + accuracy + standard) / 4;
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("UserID", user);
        item.put("UserName", "用户" + (user == null ? "" : user.substring(0, Math.min(4, user.length()))));
        item.put("Avatar", "");
        item.put("Total", number(recording.total));
        item.put("Fluency", number(fluency));
        item.put("Integrity", number(integrity));
        item.put("Accuracy", number(accuracy));
        item.put("Standard", number(standard));
        item.put("Phone", number(accuracy));
        item.put("Tone", number(standard));
        recording.item = item;
        return recording;
    }

    private static String number(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * {seconds, rms} of a 16-bit PCM WAV file, or null when it is none.
     */
    static double[] measureWav(byte[] wav) {
        if (wav.length < 44 || !new String(wav, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")
                || !new String(wav, 8, 4, StandardCharsets.US_ASCII).equals("WAVE")) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        int channels = 0, rate = 0, bits = 0, pos = 12;
        while (pos + 8 <= wav.length) {
            String chunk = new String(wav, pos, 4, StandardCharsets.US_ASCII);
            int size = buffer.getInt(pos + 4);
            if (chunk.equals("fmt ")) {
                channels = buffer.getShort(pos + 10);
                rate = buffer.getInt(pos + 12);
                bits = buffer.getShort(pos + 22);
            } else if (chunk.equals("data") && bits == 16 && channels > 0 && rate > 0) {
                int end = Math.min(wav.length, pos + 8 + size);
                int samples = (end - pos - 8) / 2;
                double sum = 0;
                for (int i = pos + 8; i + 1 < end; i += 2) {
                    double v = buffer.getShort(i);
                    sum += v * v;
                }
                return new double[]{(double) samples / channels / rate, samples == 0 ? 0 : Math.sqrt(sum / samples)};
            }
            pos += 8 + size + (size & 1);
        }
        return null;
    }

    // ---- audio -------------------------------------------------------------------------------

    private static short[] tone(double seconds) {
        short[] samples = new short[(int) (16000 * seconds)];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
        }
        return samples;
    }

    private static byte[] wav(short[] samples) {
        ByteBuffer buffer = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples.length * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples.length * 2);
        for (short s : samples) buffer.putShort(s);
        return buffer.array();
    }

    // ---- HTTP plumbing -----------------------------------------------------------------------

    private static Map<String, Object> ok(Object data, String user) {
        Map<String, Object> result = new HashMap<>();
        result.put("Code", "0");
        result.put("Msg", "ok");
        result.put("Data", data);
        result.put("UserID", user);
        return result;
    }

    private static Map<String, Object> fail(String message) {
        Map<String, Object> result = new HashMap<>();
        result.put("Code", "1");
        result.put("Msg", message);
        return result;
    }

    private void json(HttpExchange exchange, Object body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] encode(BufferedImage image, String format) throws IOException {
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        rgb.getGraphics().drawImage(image, 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(rgb, format, out);
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /**
     * The content of the multipart/form-data part with the given name, or null.
     */
    private static byte[] part(HttpExchange exchange, String name) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return null;
        byte[] boundary = ("--" + type.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int headerStart = pos + boundary.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, boundary, headerStart);
            if (headerEnd < 0 || next < 0) return null;
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            if (headers.contains("name=\"" + name + "\"")) {
                return Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            }
            pos = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
