/*
 * Builds every backend address from one base, read once when the class first loads, so the
 * "assistant.server" property must be set before any code touches this class. REST calls go under
 * baseUrl, static files sit at the server root, and websocket addresses reuse the host with a ws
 * scheme. Settings name and default assistant id live here too.
 */
package app.support;

/**
 * The backend's addresses and the app's constants. Every host comes from one setting, the system
 * property "assistant.server" (scheme, host and port), which defaults to the app's own backend;
 * websocket addresses are the same host under ws/wss.
 */
public final class ApiEndpoints {
    /**
     * Evaluated once at class initialisation; changing the system property afterwards has no
     * effect on any of these constants.
     */
    public static final String server = System.getProperty("assistant.server", "https://api.assistant.example");
    public static final String socketServer = server.replaceFirst("^http", "ws");
    /** The chat websocket; callers append "&roleId=…" and the other parameters. */
    public static final String chatSocketUrl = socketServer + "/so/web/api/fish/ws?";
    public static final String baseUrl = server + "/so/web/api";

    public static final String prefsName = "assistant_settings";
    /** The assistant id of the default role, 小思. */
    public static final String clientId = "67c82064fcd50a4b227834e2";

    public static final String registryUrl = baseUrl + "/user/registry";
    public static final String smsVerifyCodeUrl = baseUrl + "/user/smsCode";
    public static final String phoneLoginUrl = baseUrl + "/user/phoneLogin";
    public static final String wxLoginUrl = baseUrl + "/user/wxLogin";
    public static final String userInfoUrl = baseUrl + "/user/info";
    /**
     * Ends with "?" because callers append the query string directly, as with welcomeUrl below.
     */
    public static final String findLogUrl = baseUrl + "/fish/findLog?";
    public static final String welcomeUrl = baseUrl + "/fish/welcome?";
    public static final String hotSearchUrl = baseUrl + "/fish/hotSearch";
    public static final String dietQuestionUrl = baseUrl + "/fish/dietQuestion";
    public static final String appAskUrl = baseUrl + "/fish/appAsk";
    public static final String uploadUrl = baseUrl + "/file/upload";
    public static final String batchUploadUrl = baseUrl + "/file/batchUpload";
    public static final String ttsUrl = baseUrl + "/tts";
    public static final String streamTtsUrl = baseUrl + "/tts/stream";
    public static final String EMOTION_URL = baseUrl + "/emotion";
    /**
     * Static assets hang off the server root, not off baseUrl.
     */
    public static final String loadingUrl = server + "/static/loading.gif";
    public static final String loadingImageUrl = server + "/static/loading_image.gif";
    public static final String privacyUrl = server + "/static/privacy.html";
    public static final String userAgreementUrl = server + "/static/agreement.html";
}
