package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Stand-in for the real IM server: its HTTP side, the login server (check_login,
 * get_image_verify, send_sms_code, check_update) and the file server (POST upload, GET file/NAME),
 * as the app's LoginCallback, SimpleTask, StringTask, UpdateTask and TaskBase use them.
 */
final class HttpFront {
    private final StubServer server;
    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    /** Codes texted to phones (printed to the log, as no SMS can go out): phone -> code. */
    final Map<String, String> smsCodes = new HashMap<>();
    /** Codes drawn in pictures and not yet used, by the device they were drawn for; the last one drawn. */
    private final Map<String, String> imageCodes = new HashMap<>();
    String lastImageCode;
    /** The device whose login was last answered with a picture; get_image_verify carries nothing of its asker, so its new picture is for this device. */
    private volatile String pictureDevice;
    /** Wrong passwords in a row, by uid: from the third on, a login needs a picture code. */
    private final Map<Integer, Integer> failures = new HashMap<>();

    HttpFront(StubServer server, InetSocketAddress address) throws IOException {
        this.server = server;
        http = HttpServer.create(address, 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    int getPort() {
        return http.getAddress().getPort();
    }

    void stop() {
        http.stop(0);
    }

    String fileUrl(String name) {
        return "http://" + server.getHost() + ":" + getPort() + "/file/" + name;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.equals("/check_login")) {
                json(ex, checkLogin(form(ex)));
            } else if (path.equals("/get_image_verify")) {
                json(ex, Json.obj("result", 0, "image_str", fileUrl(imageCode(pictureDevice))));
            } else if (path.equals("/send_sms_code")) {
                json(ex, sendSmsCode(form(ex).get("phone")));
            } else if (path.equals("/check_update")) {
                // The newest version and its package's address (force: it must be installed to log in), or the asker's own version when it is the newest.
                int asked = Json.num(new HashMap<>(parse(ex.getRequestURI().getRawQuery())), "version_code", 0);
                String reply;
                synchronized (server) {
                    boolean newer = server.store.releaseCode > asked;
                    reply = Json.obj("version_code", newer ? server.store.releaseCode : asked, "url", newer ? fileUrl(server.store.releaseFile) : "",
                            "force", newer && server.store.releaseForced);
                }
                json(ex, reply);
            } else if (path.equals("/upload") && "POST".equals(ex.getRequestMethod())) {
                upload(ex);
            } else if (path.startsWith("/file/")) {
                byte[] data;
                synchronized (server) {
                    String name = path.substring("/file/".length());
                    data = server.store.files.get(name);
                    if (data == null && name.startsWith("big_")) {
                        // heads are kept in one size: the big one asked for is the picture itself
                        data = server.store.files.get(name.substring(4));
                    }
                }
                send(ex, data == null ? 404 : 200, "application/octet-stream", data == null ? new byte[0] : data);
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(Wire.UTF8));
        }
    }

    /** The login step before TCP: checks the password and gives the NS address and a session key. */
    private String checkLogin(Map<String, String> f) {
        synchronized (server) {
            Store.User u = server.store.findUser(f.get("account"));
            if (u == null) {
                u = userByPhone(f.get("account"));
            }
            if (u == null) {
                return Json.obj("result", -1, "message", "This account does not exist");
            }
            u.loginAsked = f.get("account");
            String device = f.get("device_id");
            if (failures.getOrDefault(u.uid, 0) >= 3 && !f.getOrDefault("verify_code", "").equals(imageCodes.remove(device))) {
                pictureDevice = device;
                return Json.obj("result", -2, "message", "Please enter the code in the picture",
                        "image_str", fileUrl(imageCode(device)));
            }
            String given = f.get("password") == null ? "" : f.get("password");
            // the app sends a typed password as its MD5 hex, a texted code as typed
            boolean ok = u != null && (given.equalsIgnoreCase(md5Hex(u.password)) || u.codePasswords.stream().anyMatch(p -> given.equalsIgnoreCase(md5Hex(p))));
            if (u != null && !ok) {
                // a code texted to the user's phone stands for the password once
                String code = smsCodes.get(u.phone);
                ok = code != null && given.equals(code);
                if (ok) {
                    smsCodes.remove(u.phone);
                    server.store.usedCodes.put(code, u.uid);
                }
            }
            if (!ok) {
                failures.merge(u.uid, 1, Integer::sum);
                return Json.obj("result", -2, "message", "Wrong account or password");
            }
            failures.remove(u.uid);
            String key = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            server.store.sessionKeys.put(key, u.uid);
            return Json.obj("result", 0, "message", "", "ns_host", server.getHost(), "ns_port", server.getTcpPort(),
                    "session_key", key, "uid", u.uid,
                    "account", u.loginName(), "digit_id", u.digitId);
        }
    }

    private String sendSmsCode(String phone) {
        synchronized (server) {
            Store.User u = userByPhone(phone);
            if (u != null) {
                String code = String.valueOf(100000 + random.nextInt(900000));
                smsCodes.put(u.phone, code);
                System.out.println("stub server: login code for " + u.phone + ": " + code);
                return Json.obj("result", 0, "message", "", "remind_time", 60);
            }
        }
        return Json.obj("result", 4, "message", "No account uses this phone number");
    }

    /** The user whose phone this is ("+86 13800000000" or the bare number), or null. */
    private Store.User userByPhone(String phone) {
        String number = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        for (Store.User u : server.store.users.values()) {
            String own = u.phone.replaceAll("[^0-9]", "");
            if (!own.isEmpty() && number.length() >= 7 && (number.endsWith(own) || own.endsWith(number))) {
                return u;
            }
        }
        return null;
    }

    /** A picture of a random code for the device, other than the one it has, kept as a file; its name is returned. */
    private String imageCode(String device) {
        String code;
        synchronized (server) {
            do {
                code = String.valueOf(1000 + random.nextInt(9000));
            } while (code.equals(imageCodes.get(device)));
        }
        BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
        g.drawString(code, 12, 22);
        g.dispose();
        synchronized (server) {
            imageCodes.put(device, code);
            lastImageCode = code;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String name = "verify_" + server.store.nextId() + ".png";
        synchronized (server) {
            server.store.files.put(name, png.toByteArray());
        }
        return name;
    }

    /** multipart/form-data with a part "file": kept under a new name, {"url"} returned. */
    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        byte[] body = readAll(ex.getRequestBody());
        if (b < 0) {
            send(ex, 400, "text/plain", new byte[0]);
            return;
        }
        byte[] boundary = ("--" + type.substring(b + 9).replace("\"", "")).getBytes(Wire.UTF8);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(Wire.UTF8), start);
            int next = indexOf(body, boundary, start + boundary.length);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, Wire.UTF8);
            if (head.contains("name=\"file\"")) {
                int fn = head.indexOf("filename=\"");
                String file = fn < 0 ? "file" : head.substring(fn + 10, head.indexOf('"', fn + 10));
                file = file.replaceAll("[^A-Za-z0-9._-]", "_");
                byte[] data = new byte[Math.max(0, next - 2 - (headEnd + 4))];
                System.arraycopy(body, headEnd + 4, data, 0, data.length);
                String name = server.store.nextId() + "_" + file;
                synchronized (server) {
                    server.store.files.put(name, data);
                    server.store.lastUpload = name;
                }
                json(ex, Json.obj("url", fileUrl(name)));
                return;
            }
            start = next;
        }
        send(ex, 400, "text/plain", new byte[0]);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private Map<String, String> form(HttpExchange ex) throws IOException {
        return parse(new String(readAll(ex.getRequestBody()), Wire.UTF8));
    }

    private static Map<String, String> parse(String query) throws UnsupportedEncodingException {
        Map<String, String> out = new HashMap<>();
        if (query == null) {
            return out;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", json.getBytes(Wire.UTF8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    static String md5Hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(Wire.UTF8))) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
