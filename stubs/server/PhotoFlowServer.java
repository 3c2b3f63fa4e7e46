// A small working stand-in for the PhotoFlow server, which can't be had. It answers the app's
// requests (POST /<request name> with a UTF-8 form, JSON replies) from the state it keeps: users
// loaded from users.txt (number,nickname,coins), devices bound to numbers, friends, photos, praises,
// follows, whispers and the announcement; GET /banner.png serves the banner.png found beside the
// users file. Plain JDK only, bound to 127.0.0.1.
// Command line: java -cp target/classes server.PhotoFlowServer [port] [usersFile]
// (defaults 8090 and stubs/server/users.txt). In tests: PhotoFlowServer.start(0, file), getPort(), stop().
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The PhotoFlow server's stand-in; every reply carries "success" (boolean) and "result" (the
 * result, or the reason it failed), plus the fields of its request.
 */
public class PhotoFlowServer {

    /** A user: number, nickname and coins (one coin per photo sent to a friend). */
    private static class User {
        final String number, nickname;
        int coins;

        User(String number, String nickname, int coins) {
            this.number = number;
            this.nickname = nickname;
            this.coins = coins;
        }
    }

    /** A stored photo: sent to receivers, or set adrift (no receivers). */
    private static class Photo {
        final int id;
        final String sender, label;
        final byte[] image;
        final List<String> receivers;
        final boolean drift;

        Photo(int id, String sender, String label, byte[] image, List<String> receivers) {
            this.id = id;
            this.sender = sender;
            this.label = label;
            this.image = image;
            this.receivers = receivers;
            this.drift = receivers.isEmpty();
        }
    }

    private final HttpServer http;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> deviceNumbers = new HashMap<>();
    private final Map<String, Map<String, String>> friends = new HashMap<>();
    private final List<Photo> photos = new ArrayList<>();
    private final Map<String, Integer> praiseCounts = new HashMap<>();
    private final Map<String, Set<String>> praisers = new HashMap<>();
    private final Map<String, Set<String>> follows = new HashMap<>();
    private final Map<String, List<String[]>> whispers = new HashMap<>();
    private final String publishDate = LocalDate.now().toString();
    private final byte[] banner;

    /** Loads the users (and banner.png beside them) and starts serving on 127.0.0.1:port; 0 picks a free port. */
    public PhotoFlowServer(int port, String usersFile) throws IOException {
        File file = new File(usersFile);
        int lineNumber = 0;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            lineNumber++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split(",");
            if (parts.length != 3 || !parts[0].trim().matches("\\d{6}") || !parts[2].trim().matches("\\d+")) {
                throw new IOException(usersFile + ":" + lineNumber + ": expected number,nickname,coins");
            }
            users.put(parts[0].trim(), new User(parts[0].trim(), parts[1].trim(), Integer.parseInt(parts[2].trim())));
        }
        File png = new File(file.getAbsoluteFile().getParentFile(), "banner.png");
        banner = png.isFile() ? Files.readAllBytes(png.toPath()) : null;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Same as the constructor. */
    public static PhotoFlowServer start(int port, String usersFile) throws IOException {
        return new PhotoFlowServer(port, usersFile);
    }

    /** The port it listens on. */
    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Its address with a trailing slash, as AppConstants.SERVER_URL wants it. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** Stops serving at once. */
    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        String usersFile = args.length > 1 ? args[1] : "stubs/server/users.txt";
        PhotoFlowServer server = new PhotoFlowServer(port, usersFile);
        System.out.println("PhotoFlow server on " + server.getUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.equals("/banner.png") && method.equals("GET") && banner != null) {
                send(exchange, 200, "image/png", banner);
            } else if (path.equals("/banner.png")) {
                send(exchange, 404, "text/plain", "no banner\n".getBytes(StandardCharsets.UTF_8));
            } else if (!method.equals("POST")) {
                sendJson(exchange, 405, fail("POST expected"));
            } else {
                String reply;
                try {
                    reply = answer(path.substring(1), parseForm(exchange.getRequestBody().readAllBytes()));
                } catch (RuntimeException e) {
                    reply = fail(e.getMessage() != null ? e.getMessage() : e.toString());
                }
                sendJson(exchange, reply == null ? 404 : 200, reply == null ? fail("unknown request " + path) : reply);
            }
        } finally {
            exchange.close();
        }
    }

    /** The reply to one request, or null for an unknown request name. */
    private synchronized String answer(String name, Map<String, String> form) {
        switch (name) {
            case "AddFriend": return addFriend(need(form, "deviceId"), need(form, "number").trim(), form.getOrDefault("remark", ""));
            case "VerificationBeforeSend": return verify(need(form, "deviceId"), need(form, "myNumber"), need(form, "receivers"));
            case "UploadImage":
            case "MultiUploadImage": return upload(need(form, "deviceId"), need(form, "receivers"), form.getOrDefault("label", ""), need(form, "image"));
            case "SendFlowPhoto":
            case "MultiFlowPhoto": return drift(need(form, "myNumber"), form.getOrDefault("label", ""), need(form, "image"));
            case "PraisePhoto": return praise(need(form, "picId"), form.getOrDefault("myNumber", ""));
            case "FollowUser": return follow(need(form, "myNumber"), need(form, "followNumber"), true);
            case "CancelFollowUser": return follow(need(form, "myNumber"), need(form, "followNumber"), false);
            case "AddFlowCommend": return whisper(form.getOrDefault("myNumber", ""), need(form, "picId"), need(form, "message"));
            case "GetAnnouncement": return json("success", true, "result", "", "publishDate", publishDate,
                    "subtitle", "欢迎来到照片漂流，今天也把好照片漂给陌生人吧！", "showImgBanner", banner != null ? "1" : "0",
                    "bannerImageUrl", getUrl() + "banner.png", "bannerUrl", "http://www.example.com/photoflow");
            default: return null;
        }
    }

    private String addFriend(String deviceId, String number, String remark) {
        User user = users.get(number);
        if (deviceId.isEmpty() || number.equals(deviceNumbers.get(deviceId))) {
            return json("success", false, "result", deviceId.isEmpty() ? "设备号为空" : "不能添加自己", "Exist", 0, "NickName", "");
        }
        if (user == null) {
            return json("success", false, "result", "此号不存在", "Exist", -2, "NickName", "");
        }
        friends.computeIfAbsent(deviceId, k -> new LinkedHashMap<>()).put(number, remark);
        return json("success", true, "result", "", "Exist", 1, "NickName", user.nickname);
    }

    private String verify(String deviceId, String myNumber, String receivers) {
        User user = users.get(myNumber);
        if (user == null) {
            return fail("发送者号码不存在");
        }
        if (!deviceId.isEmpty()) {
            deviceNumbers.put(deviceId, myNumber);
        }
        List<String> unknown = new ArrayList<>();
        int valid = 0;
        for (String number : numbers(receivers)) {
            if (users.containsKey(number)) {
                valid++;
            } else {
                unknown.add(number);
            }
        }
        String money = user.coins < valid ? "您的金币余额不足" : String.valueOf(user.coins);
        return json("success", true, "result", "", "Money", money, "Check", unknown);
    }

    private String upload(String deviceId, String receivers, String label, String image) {
        User user = users.get(deviceNumbers.get(deviceId));
        if (user == null) {
            return fail("设备未登记");
        }
        List<String> valid = new ArrayList<>();
        for (String number : numbers(receivers)) {
            if (users.containsKey(number)) {
                valid.add(number);
            }
        }
        if (valid.isEmpty()) {
            return fail("没有有效的接收人");
        }
        if (user.coins < valid.size()) {
            return fail("您的金币余额不足");
        }
        byte[] bytes = decodeImage(image);
        user.coins -= valid.size();
        photos.add(new Photo(photos.size() + 1, user.number, label, bytes, valid));
        return ok("1");
    }

    private String drift(String myNumber, String label, String image) {
        photos.add(new Photo(photos.size() + 1, myNumber, label, decodeImage(image), new ArrayList<>()));
        return ok("1");
    }

    private String praise(String picId, String myNumber) {
        if (picId.isEmpty()) {
            return fail("照片号为空");
        }
        int count = praiseCounts.merge(picId, 1, Integer::sum);
        if (!myNumber.isEmpty()) {
            praisers.computeIfAbsent(picId, k -> new LinkedHashSet<>()).add(myNumber);
        }
        return ok(String.valueOf(count));
    }

    private String follow(String myNumber, String followNumber, boolean add) {
        if (myNumber.isEmpty() || !users.containsKey(followNumber)) {
            return fail(myNumber.isEmpty() ? "号码为空" : "此号不存在");
        }
        if (myNumber.equals(followNumber)) {
            return fail("不能关注自己");
        }
        Set<String> followed = follows.computeIfAbsent(myNumber, k -> new LinkedHashSet<>());
        if (add) {
            followed.add(followNumber);
        } else if (!followed.remove(followNumber)) {
            return fail("未关注此用户");
        }
        return ok(String.valueOf(followed.size()));
    }

    private String whisper(String myNumber, String picId, String message) {
        if (picId.isEmpty() || message.trim().isEmpty()) {
            return fail(picId.isEmpty() ? "照片号为空" : "悄悄话不能为空");
        }
        List<String[]> list = whispers.computeIfAbsent(picId, k -> new ArrayList<>());
        list.add(new String[]{myNumber, message});
        return ok(String.valueOf(list.size()));
    }

    /** The picture's bytes from its Base64 text; throws with the reason when it is empty or not Base64. */
    private static byte[] decodeImage(String text) {
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(text.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("图片不是Base64文本");
        }
        if (bytes.length == 0) {
            throw new IllegalArgumentException("图片为空");
        }
        return bytes;
    }

    /** The distinct non-empty numbers of a comma-joined list. */
    private static Set<String> numbers(String joined) {
        Set<String> numbers = new LinkedHashSet<>();
        for (String number : joined.split(",")) {
            if (!number.trim().isEmpty()) {
                numbers.add(number.trim());
            }
        }
        return numbers;
    }

    private static String need(Map<String, String> form, String key) {
        String value = form.get(key);
        if (value == null) {
            throw new IllegalArgumentException("缺少字段 " + key);
        }
        return value;
    }

    private static Map<String, String> parseForm(byte[] body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.US_ASCII).split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                form.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return form;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String ok(String result) {
        return json("success", true, "result", result);
    }

    private static String fail(String reason) {
        return json("success", false, "result", reason);
    }

    /** A JSON object from key, value pairs; values are strings, numbers, booleans or collections of strings. */
    private static String json(Object... pairs) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            out.append(i == 0 ? "" : ",").append(quote((String) pairs[i])).append(':');
            Object value = pairs[i + 1];
            if (value instanceof Collection) {
                out.append('[');
                int n = 0;
                for (Object item : (Collection<?>) value) {
                    out.append(n++ == 0 ? "" : ",").append(quote(String.valueOf(item)));
                }
                out.append(']');
            } else {
                out.append(value instanceof String ? quote((String) value) : String.valueOf(value));
            }
        }
        return out.append('}').toString();
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static void sendJson(HttpExchange exchange, int code, String json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }
}
