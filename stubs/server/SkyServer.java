// Stand-in for the app's processing and feedback server, which cannot be had here.
// Run: java stubs/server/SkyServer.java [port]   (default 8787; listens on 127.0.0.1 only)
// Received data goes to the folder in system property "received" (default target/received).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayDeque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class SkyServer {
    static Path received;
    static int feedbackCount = 0;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        received = Path.of(System.getProperty("received", "target/received"));
        Files.createDirectories(received);
        // Numbering goes on after what earlier runs kept, so a restart overwrites nothing.
        while (Files.exists(received.resolve("feedback-" + (feedbackCount + 1) + ".json"))) feedbackCount++;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", SkyServer::handle);
        server.start();
        System.out.println("SkyServer listening on 127.0.0.1:" + port);
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.equals("/") && method.equals("GET")) {
                send(ex, 200, "text/plain", "SkyServer stand-in is up\n".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/replace_sky") && method.equals("POST")) {
                replaceSky(ex);
            } else if (path.equals("/api/storage/file/feedback") && method.equals("POST")) {
                feedback(ex);
            } else {
                send(ex, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void replaceSky(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] data = part(body, ex.getRequestHeaders().getFirst("Content-Type"), "image");
        BufferedImage img = data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
        if (img == null) {
            send(ex, 400, "text/plain", "image part missing or unreadable\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(mask(img), "png", out);
        Files.writeString(received.resolve("uploads.log"),
                "replace_sky " + img.getWidth() + "x" + img.getHeight() + " " + data.length + " bytes\n",
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        send(ex, 200, "image/png", out.toByteArray());
    }

    // Sky rule: a pixel is sky-like when (r+g+b)/3 >= 100, b >= r and b >= g - 10;
    // it is sky when it is sky-like and 4-connected to the top row through sky-like pixels.
    static boolean skyLike(int rgb) {
        int r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
        return (r + g + b) / 3 >= 100 && b >= r && b >= g - 10;
    }

    static BufferedImage mask(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        boolean[] sky = new boolean[w * h];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        for (int x = 0; x < w; x++) {
            if (skyLike(img.getRGB(x, 0))) { sky[x] = true; queue.add(x); }
        }
        int[][] steps = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        while (!queue.isEmpty()) {
            int i = queue.poll(), x = i % w, y = i / w;
            for (int[] s : steps) {
                int nx = x + s[0], ny = y + s[1];
                if (nx < 0 || ny < 0 || nx >= w || ny >= h) continue;
                int n = ny * w + nx;
                if (!sky[n] && skyLike(img.getRGB(nx, ny))) { sky[n] = true; queue.add(n); }
            }
        }
        BufferedImage m = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                m.setRGB(x, y, sky[y * w + x] ? 0x000000 : 0xFFFFFF);
        return m;
    }

    static final Pattern VALID = Pattern.compile("(?s)\\s*\\{.*\\}\\s*");
    static final String STR = "\"(?:[^\"\\\\]|\\\\.)*\"";

    static boolean validParams(String json) {
        if (!VALID.matcher(json).matches()) return false;
        return json.matches("(?s).*\"featureQuality\"\\s*:\\s*-?\\d+.*")
                && json.matches("(?s).*\"featureType\"\\s*:\\s*-?\\d+.*")
                && json.matches("(?s).*\"email\"\\s*:\\s*" + STR + ".*")
                && json.matches("(?s).*\"message\"\\s*:\\s*" + STR + ".*");
    }

    static void feedback(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] params = part(body, type, "params");
        String json = params == null ? null : new String(params, StandardCharsets.UTF_8);
        if (json == null || !validParams(json)) {
            send(ex, 400, "application/json", "{\"status\":\"bad request\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int n = ++feedbackCount;
        Files.writeString(received.resolve("feedback-" + n + ".json"), json);
        byte[] file = part(body, type, "file");
        if (file != null) Files.write(received.resolve("feedback-" + n + ".file"), file);
        send(ex, 200, "application/json", "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
    }

    // Returns the body of the multipart part with the given name, or null.
    static byte[] part(byte[] body, String contentType, String name) {
        if (contentType == null) return null;
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return null;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] end = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern named = Pattern.compile("(?i)content-disposition:[^\r\n]*\\bname=\"" + Pattern.quote(name) + "\"");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int headStart = pos + delim.length;
            int headEnd = indexOf(body, blank, headStart);
            if (headEnd < 0) return null;
            int dataEnd = indexOf(body, end, headEnd + 4);
            if (dataEnd < 0) return null;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.ISO_8859_1);
            if (named.matcher(head).find()) {
                byte[] out = new byte[dataEnd - headEnd - 4];
                System.arraycopy(body, headEnd + 4, out, 0, out.length);
                return out;
            }
            pos = dataEnd + 2;
        }
        return null;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        ex.getResponseBody().write(data);
    }
}
