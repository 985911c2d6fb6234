/*
 * Stand-in server for the app's own backend and for iFlytek's IAT streaming speech recognition,
 * neither of which can be reached here. It listens on 127.0.0.1 only, and the app finds it through
 * the system property "assistant.server" (app.support.ApiEndpoints). Every answer is computed from
 * the request and from what the server stored: apiKeys, SMS codes, users and their tokens,
 * uploaded files and each session's turns. The questions it hands out come from
 * stubs/questions.txt and the role names from stubs/roles.txt, read relative to the project root.
 * The images its answers show (/images/RRGGBB.png) are one colour each, drawn when asked for.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** The stand-in server: one MockWebServer whose dispatcher computes every answer. */
public final class StubServer {
    private static final String API = "/so/web/api";
    /** System property key of the JVM-wide SMS code map (a JDK type, so every class loader sees it). */
    private static final String SMS_CODES = "stubs.server.smsCodes";
    /** Turns per page of findLog. */
    private static final int PAGE_SIZE = 10;
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /** A web link quoted in a question. */
    private static final Pattern QUOTED_LINK = Pattern.compile("https?://[!-~&&[^\\s\\[\\]()<>\"]]+");
    /** A drawn image's path: its colour as six hex digits. */
    private static final Pattern IMAGE = Pattern.compile("/images/([0-9a-f]{6})\\.png");
    private static StubServer shared;

    private final String url;
    private final Map<String, String> smsCodes;
    private final Set<String> apiKeys = ConcurrentHashMap.newKeySet();
    /** Token to the key of its user in users. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** "phone:<number>" or "wx:<openid>" to {id, name, phone, wxuser, avatar_key}. */
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private final Set<String> usedWxCodes = ConcurrentHashMap.newKeySet();
    /** Session id to its turns, oldest first. */
    private final Map<String, List<JSONObject>> turns = new ConcurrentHashMap<>();
    private final Map<String, Upload> files = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(10000);
    private final Map<String, String> roles = new ConcurrentHashMap<>();
    private final List<String> hotQuestions = new ArrayList<>();
    private final List<String> dietQuestions = new ArrayList<>();

    /** One multipart part, or a stored file: form field, file name, content type and bytes. */
    private record Upload(String field, String name, String type, byte[] bytes) {
    }

    private StubServer(String url, Map<String, String> smsCodes) {
        this.url = url;
        this.smsCodes = smsCodes;
        for (String[] line : data("roles.txt")) {
            roles.put(line[0], line[1]);
        }
        for (String[] line : data("questions.txt")) {
            (line[0].equals("hot") ? hotQuestions : dietQuestions).add(line[1]);
        }
    }

    /**
     * Starts the server once per JVM on 127.0.0.1 (any free port) and sets System property
     * "assistant.server" to its http://127.0.0.1:PORT; later calls return the same server.
     */
    @SuppressWarnings("unchecked")
    public static synchronized StubServer shared() {
        if (shared == null) {
            Object codes = System.getProperties().get(SMS_CODES);
            String running = System.getProperty("assistant.server");
            if (codes instanceof Map && running != null) {
                // A copy of this class in another class loader (a Robolectric sandbox) started the
                // server; this object shares its address and SMS codes.
                shared = new StubServer(running, (Map<String, String>) codes);
            } else {
                shared = start(0);
            }
        }
        return shared;
    }

    /** Starts on args[0] port if given (else a free port), prints the URL, runs until the process ends. */
    public static void main(String[] args) throws InterruptedException {
        synchronized (StubServer.class) {
            shared = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        }
        System.out.println("Stand-in server listening on " + shared.url() + " (stop it with Ctrl-C)");
        new CountDownLatch(1).await();
    }

    /** The server's address, http://127.0.0.1:PORT. */
    public String url() {
        return url;
    }

    /** The last SMS code issued for a phone number and not yet used, or null: what the phone shows. */
    public String smsCode(String phoneNumber) {
        return smsCodes.get(phoneNumber);
    }

    private static StubServer start(int port) {
        try {
            MockWebServer server = new MockWebServer();
            server.start(InetAddress.getByName("127.0.0.1"), port);
            Map<String, String> codes = new ConcurrentHashMap<>();
            StubServer stub = new StubServer("http://127.0.0.1:" + server.getPort(), codes);
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                    // MockWebServer keeps every request for takeRequest(); nothing reads them back.
                    while (server.takeRequest(0, TimeUnit.MILLISECONDS) != null) {
                    }
                    MockResponse response = stub.answer(request);
                    log(request.getMethod() + " " + request.getRequestUrl().encodedPath() + " -> "
                            + response.getStatus());
                    return response;
                }
            });
            System.getProperties().put(SMS_CODES, codes);
            System.setProperty("assistant.server", stub.url);
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Tab-separated lines of a data file under stubs/, without comments and blank lines. */
    private static List<String[]> data(String name) {
        try {
            List<String[]> lines = new ArrayList<>();
            for (String line : Files.readAllLines(Path.of("stubs", name))) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    lines.add(line.split("\t", 2));
                }
            }
            return lines;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes a line to the server's log, standard output. */
    static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    /** Routes a request to its answer; a request it cannot read gets 400. */
    private MockResponse answer(RecordedRequest request) {
        HttpUrl requestUrl = request.getRequestUrl();
        String path = requestUrl.encodedPath();
        try {
            switch (path) {
                case API + "/user/registry":
                    return registry();
                case API + "/user/smsCode":
                    return sendSmsCode(body(request));
                case API + "/user/phoneLogin":
                    return phoneLogin(body(request));
                case API + "/user/wxLogin":
                    return wxLogin(request);
                case API + "/emotion":
                    return json(200, obj("emotion", Replies.emotion(field(parts(request), "text"))));
                case API + "/fish/ws":
                    return new MockResponse().withWebSocketUpgrade(new ChatSocket(this, requestUrl));
                case "/v2/iat":
                    return iat(requestUrl);
                case "/static/loading.gif":
                    return bytes("image/gif", spinner(48));
                case "/static/loading_image.gif":
                    return bytes("image/gif", spinner(96));
                case "/static/privacy.html":
                    return page("隐私政策");
                case "/static/agreement.html":
                    return page("用户协议");
                default:
                    break;
            }
            Matcher image = IMAGE.matcher(path);
            if (image.matches()) {
                return bytes("image/png", solid(Integer.parseInt(image.group(1), 16), 96));
            }
            if (path.startsWith("/files/")) {
                Upload file = files.get(requestUrl.pathSegments().get(1));
                return file == null ? json(404, result(404, "文件不存在", null))
                        : bytes(file.type(), file.bytes());
            }
            if (!authorized(request)) {
                return json(401, result(401, "未登录或apiKey无效", null));
            }
            switch (path) {
                case API + "/user/info":
                    return userInfo(request.getHeader("Authorization"));
                case API + "/fish/findLog":
                    return findLog(requestUrl);
                case API + "/fish/welcome":
                    return ok(welcome(requestUrl.queryParameter("roleId")));
                case API + "/fish/hotSearch":
                    return hotSearch();
                case API + "/fish/dietQuestion":
                    return ok(dietQuestions);
                case API + "/fish/appAsk":
                    return appAsk(body(request));
                case API + "/file/upload":
                    return upload(parts(request));
                case API + "/file/batchUpload":
                    return batchUpload(parts(request));
                case API + "/tts":
                    return bytes("application/octet-stream", Replies.pcm(text(body(request))));
                case API + "/tts/stream":
                    return new MockResponse().setHeader("Content-Type", "application/octet-stream")
                            .setChunkedBody(new Buffer().write(Replies.pcm(text(body(request)))), 4096);
                default:
                    return json(404, result(404, "没有这个接口: " + path, null));
            }
        } catch (RuntimeException | IOException e) {
            return json(400, result(400, "请求无法解析: " + e.getMessage(), null));
        }
    }

    private MockResponse registry() {
        String apiKey = "ak" + UUID.randomUUID().toString().replace("-", "");
        apiKeys.add(apiKey);
        log("registry: issued apiKey " + apiKey);
        return ok(obj("apiKey", apiKey));
    }

    private MockResponse sendSmsCode(JSONObject body) {
        String phone = body.getString("phoneNumber");
        if (phone == null || !PHONE.matcher(phone).matches()) {
            return json(200, result(400, "手机号格式不正确", null));
        }
        String code = String.format("%06d", (int) (Math.random() * 1_000_000));
        smsCodes.put(phone, code);
        log("SMS code for " + phone + ": " + code);
        return json(200, result(200, "验证码已发送", null));
    }

    /**
     * Checks the code issued for the phone number (key "code", or "smsCode" / "verifyCode") and
     * answers a token; the code then is used up.
     */
    private MockResponse phoneLogin(JSONObject body) {
        String phone = body.getString("phoneNumber");
        String code = body.getString("code");
        for (String key : new String[] {"smsCode", "verifyCode"}) {
            code = code != null ? code : body.getString(key);
        }
        if (phone == null || code == null || !code.equals(smsCodes.get(phone))) {
            return json(200, result(400, "验证码错误", null));
        }
        smsCodes.remove(phone);
        return ok(login("phone:" + phone, phone, "", "用户" + phone.substring(7)));
    }

    /** Exchanges a WeChat auth code (query or JSON "code"; each works once) for a token. */
    private MockResponse wxLogin(RecordedRequest request) {
        String code = request.getRequestUrl().queryParameter("code");
        if (code == null && request.getBodySize() > 0) {
            code = body(request).getString("code");
        }
        if (code == null || code.isEmpty() || !usedWxCodes.add(code)) {
            return json(200, result(400, "微信授权码无效或已使用", null));
        }
        UUID fromCode = UUID.nameUUIDFromBytes(code.getBytes(StandardCharsets.UTF_8));
        // WeChat gives one user of one app the same openid at every login, whatever the auth code;
        // here the openid is derived from the code alone, so each fresh code makes a new user with
        // a new id.
        String openid = "wx" + fromCode.toString().replace("-", "").substring(0, 16);
        return ok(login("wx:" + openid, "", openid, "微信用户" + openid.substring(2, 6)));
    }

    /** Finds or makes the user under key, issues a token for it and returns the token. */
    private String login(String key, String phone, String wxuser, String name) {
        users.computeIfAbsent(key, k -> obj("id", String.valueOf(ids.incrementAndGet()), "name", name,
                "phone", phone, "wxuser", wxuser, "avatar_key", ""));
        String token = "tk" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, key);
        log("login " + key + ": token " + token);
        return token;
    }

    private MockResponse userInfo(String token) {
        JSONObject user = token == null ? null : users.get(tokens.getOrDefault(token, ""));
        return user == null ? json(401, result(401, "登录已过期，请重新登录", null)) : ok(user);
    }

    /** True when the request carries a token this server issued or an apiKey it registered. */
    private boolean authorized(RecordedRequest request) {
        String token = request.getHeader("Authorization");
        String apiKey = request.getHeader("apiKey");
        return (token != null && tokens.containsKey(token)) || (apiKey != null && apiKeys.contains(apiKey));
    }

    private MockResponse findLog(HttpUrl requestUrl) {
        String sessionId = requestUrl.queryParameter("sessionId");
        if (sessionId == null) {
            return json(200, result(400, "缺少sessionId", null));
        }
        String pageNum = requestUrl.queryParameter("pageNum");
        int page = Math.max(1, pageNum == null ? 1 : Integer.parseInt(pageNum));
        List<JSONObject> newestFirst = new ArrayList<>();
        List<JSONObject> stored = turns.getOrDefault(sessionId, Collections.emptyList());
        synchronized (stored) {
            newestFirst.addAll(stored);
        }
        Collections.reverse(newestFirst);
        int from = Math.min(newestFirst.size(), (page - 1) * PAGE_SIZE);
        int to = Math.min(newestFirst.size(), from + PAGE_SIZE);
        return ok(obj("data", new JSONArray(newestFirst.subList(from, to))));
    }

    /** The welcome of the role with this id. */
    String welcome(String roleId) {
        return Replies.welcome(roleId == null ? "助手" : roles.getOrDefault(roleId, "助手"));
    }

    private MockResponse hotSearch() {
        JSONArray entries = new JSONArray();
        for (String question : hotQuestions) {
            entries.add(obj("question", question, "answer", Replies.answer(question, List.of(), ""),
                    "attachment", "", "documents", new JSONArray()));
        }
        return ok(entries);
    }

    /**
     * The ask as server-sent events: trace, tip detect, tip generate, the GET_LOCATION directive
     * (a nearby question without a location), source, answers (text chunks, or one image answer),
     * tip complete.
     */
    private MockResponse appAsk(JSONObject ask) {
        String question = ask.getString("question");
        if (question == null || question.isBlank()) {
            return json(200, result(400, "问题为空", null));
        }
        String sessionId = ask.getString("sessionId");
        JSONObject extension = ask.getJSONObject("extension");
        String location = extension == null ? null : extension.getString("location");
        JSONObject turn = turn(sessionId, question, ask.getString("attachment"), ask.getString("rule"), location);
        List<JSONObject> events = new ArrayList<>();
        events.add(obj("type", "trace", "sessionId", sessionId, "turn", turn.getIntValue("turn")));
        events.add(obj("type", "tip", "text", "detect"));
        events.add(obj("type", "tip", "text", "generate"));
        if (Replies.nearby(question) && !Replies.located(location)) {
            events.add(obj("type", "directive", "text", "GET_LOCATION"));
        }
        events.add(obj("type", "source", "documents", turn.getJSONArray("resources")));
        if ("image".equals(turn.getString("outputType"))) {
            events.add(obj("type", "answer", "image", JSON.parseObject(turn.getString("answer"))));
        } else {
            for (String chunk : Replies.chunks(turn.getString("answer"))) {
                events.add(obj("type", "answer", "text", chunk));
            }
        }
        events.add(obj("type", "tip", "text", "complete"));
        StringBuilder stream = new StringBuilder();
        for (JSONObject event : events) {
            stream.append("data: ").append(event.toJSONString()).append("\n\n");
        }
        return new MockResponse().setHeader("Content-Type", "text/event-stream")
                .setHeader("Cache-Control", "no-cache").setChunkedBody(stream.toString(), 256);
    }

    /**
     * Answers a question and stores the turn in the session's history: {question, inputType,
     * answer, outputType, attachment (";"-joined URLs), resources (one document per attachment, then one web page per link quoted in the question),
     * startTime, turn}. inputType is "text" without attachments, "image" when all are images,
     * else "text/file". A question about what is nearby gets, with a location ("longitude,latitude"),
     * three "around" places with drawn photos, cited [[1]] to [[3]] ("text/image"), else a request
     * for the location; one about a place's weather gets its "weather" card; one asking for a
     * picture (画, 图片) without attachments gets an "image" answer, {content: [{localUrl}]}.
     */
    JSONObject turn(String sessionId, String question, String attachment, String rule, String location) {
        List<String> described = new ArrayList<>();
        JSONArray documents = new JSONArray();
        boolean images = true;
        for (String link : attachment == null ? new String[0] : attachment.split(";")) {
            if (link.isBlank()) {
                continue;
            }
            String ours = url + "/files/";
            String fileId = link.startsWith(ours) ? link.substring(ours.length()).split("/")[0] : "";
            Upload file = files.get(fileId);
            String name = file != null ? file.name() : link.substring(link.lastIndexOf('/') + 1);
            String size = file != null ? file.bytes().length + "字节" : "不在本服务器上";
            described.add("《" + name + "》" + size);
            documents.add(obj("resourceType", "document", "title", name, "url", link));
            images &= typeOf(name, "").startsWith("image/");
        }
        String inputType = documents.isEmpty() ? "text" : images ? "image" : "text/file";
        // Links quoted in the question are its web sources too, cited in the answer as [[n]].
        StringBuilder citations = new StringBuilder();
        Matcher link = QUOTED_LINK.matcher(question);
        while (link.find()) {
            documents.add(obj("resourceType", "web", "title", "网页" + (documents.size() + 1), "url", link.group()));
            citations.append("[[").append(documents.size()).append("]]");
        }
        String answer = Replies.answer(question, described, rule) + citations;
        String outputType = "text";
        String place = Replies.weatherPlace(question);
        if (Replies.nearby(question) && Replies.located(location)) {
            StringBuilder around = new StringBuilder("你的位置（" + location + "）附近有3处：");
            for (int n = 1; n <= 3; n++) {
                JSONArray photos = new JSONArray(List.of(obj("url", image(location + n)), obj("url", image(n + location))));
                documents.add(obj("resourceType", "around", "title", "第" + n + "处", "photos", photos));
                around.append("第").append(n).append("处，离你").append(((location + n).hashCode() & 0x3ff) + 50)
                        .append("米[[").append(n).append("]]").append(n < 3 ? "；" : "。");
            }
            answer = around.toString();
            outputType = "text/image";
        } else if (Replies.nearby(question)) {
            answer = "要回答「" + question + "」，需要知道你的位置：请允许定位后再问一次。";
        } else if (place != null) {
            JSONObject card = Replies.weatherCard(place, LocalDate.now());
            answer = Replies.forecast(card);
            documents.add(obj("resourceType", "weather", "title", place + "天气", "card", card.toJSONString(), "content", answer));
        } else if (described.isEmpty() && (question.contains("画") || question.contains("图片"))) {
            answer = obj("content", new JSONArray(List.of(obj("localUrl", image(question))))).toJSONString();
            outputType = "image";
        }
        List<JSONObject> session = sessionId == null ? new ArrayList<>()
                : turns.computeIfAbsent(sessionId, k -> Collections.synchronizedList(new ArrayList<>()));
        JSONObject turn = obj("question", question,
                "inputType", inputType,
                "answer", answer, "outputType", outputType,
                "attachment", attachment == null ? "" : attachment, "resources", documents,
                "startTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        synchronized (session) {
            session.add(turn.fluentPut("turn", session.size() + 1));
        }
        return turn;
    }

    private MockResponse upload(List<Upload> parts) {
        for (Upload part : parts) {
            if (part.field().equals("file") && part.name() != null) {
                return ok(obj("url", store(part)));
            }
        }
        return json(200, result(400, "没有名为file的文件", null));
    }

    private MockResponse batchUpload(List<Upload> parts) {
        JSONArray urls = new JSONArray();
        for (Upload part : parts) {
            if (part.field().equals("files") && part.name() != null) {
                urls.add(store(part));
            }
        }
        return urls.isEmpty() ? json(200, result(400, "没有名为files的文件", null)) : ok(urls);
    }

    /** Keeps an uploaded file, typed by its name, and returns the URL that serves it. */
    private String store(Upload part) {
        String id = String.valueOf(ids.incrementAndGet());
        files.put(id, new Upload(part.field(), part.name(), typeOf(part.name(), part.type()), part.bytes()));
        log("stored " + part.name() + " (" + part.bytes().length + " bytes) as file " + id);
        return HttpUrl.get(url).newBuilder().addPathSegment("files").addPathSegment(id)
                .addPathSegment(part.name()).build().toString();
    }

    /** The URL of the one-colour image drawn for a text: its colour comes from the text's hash. */
    private String image(String text) {
        return url + "/images/" + String.format("%06x", text.hashCode() & 0xffffff) + ".png";
    }

    /** The content type a file name implies, else fallback unless it is a wildcard, else octet-stream. */
    private static String typeOf(String name, String fallback) {
        String type = URLConnection.guessContentTypeFromName(name);
        if (type != null) {
            return type;
        }
        boolean usable = fallback != null && !fallback.isEmpty() && !fallback.endsWith("*");
        return usable ? fallback : "application/octet-stream";
    }

    /** The iFlytek IAT socket: the signed URL's authorization, date and host must be there, unchecked. */
    private MockResponse iat(HttpUrl requestUrl) {
        // The real iFlytek IAT service refuses the handshake unless authorization holds a valid
        // signature made over host, date and the request line, and unless date is close to its own
        // clock; this stub only checks that the three parameters are present, so stale or unsigned
        // values still open the socket.
        for (String name : new String[] {"authorization", "date", "host"}) {
            if (requestUrl.queryParameter(name) == null) {
                return json(401, obj("message", "missing " + name));
            }
        }
        return new MockResponse().withWebSocketUpgrade(new IatSocket());
    }

    private static JSONObject body(RecordedRequest request) {
        JSONObject body = JSON.parseObject(request.getBody().readUtf8());
        return body == null ? new JSONObject() : body;
    }

    private static String text(JSONObject body) {
        String text = body.getString("text");
        if (text == null || text.isEmpty()) {
            throw new IllegalArgumentException("text为空");
        }
        return text;
    }

    private static List<Upload> parts(RecordedRequest request) throws IOException {
        MediaType type = MediaType.get(request.getHeader("Content-Type"));
        List<Upload> parts = new ArrayList<>();
        ResponseBody body = ResponseBody.create(request.getBody().readByteArray(), type);
        try (MultipartReader reader = new MultipartReader(body)) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String disposition = part.headers().get("Content-Disposition");
                parts.add(new Upload(param(disposition, "name"), param(disposition, "filename"),
                        part.headers().get("Content-Type"), part.body().readByteArray()));
            }
        }
        return parts;
    }

    /** The text of the named multipart field, or null. */
    private static String field(List<Upload> parts, String name) {
        for (Upload part : parts) {
            if (name.equals(part.field())) {
                return new String(part.bytes(), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** A quoted parameter of a Content-Disposition header, or null. */
    private static String param(String disposition, String name) {
        Pattern quoted = Pattern.compile("(?:^|;)\\s*" + name + "=\"([^\"]*)\"");
        Matcher matcher = quoted.matcher(disposition == null ? "" : disposition);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** A JSON object of alternating keys and values. */
    static JSONObject obj(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    private static JSONObject result(int code, String message, Object data) {
        return obj("code", code, "message", message, "data", data);
    }

    private static MockResponse ok(Object data) {
        return json(200, result(200, "success", data));
    }

    private static MockResponse json(int status, JSONObject body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toJSONString());
    }

    private static MockResponse bytes(String type, byte[] bytes) {
        return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(bytes));
    }

    private static MockResponse page(String title) {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                        + "</title></head><body><h1>" + title + "</h1><p>本页由替身服务器提供，仅供本地运行，"
                        + "不是正式的" + title + "。</p></body></html>");
    }

    /** A size x size PNG of one colour. */
    private static byte[] solid(int rgb, int size) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[size * size];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, size, size, pixels, 0, size);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A size x size GIF of a ring whose shade turns with the angle, like a loading spinner. */
    private static byte[] spinner(int size) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        double center = (size - 1) / 2.0;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                double radius = Math.hypot(x - center, y - center);
                int shade = (int) (47 + 188 * (Math.atan2(y - center, x - center) + Math.PI) / (2 * Math.PI));
                boolean ring = radius > size * 0.3 && radius < size * 0.45;
                image.setRGB(x, y, ring ? (shade << 16) | (shade << 8) | 0xeb : 0xffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "gif", out);
        return out.toByteArray();
    }
}
