package ai.norsatix.assistant.voicetools;

import static org.junit.Assert.assertEquals;

import app.net.HttpUtil;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DoubaoTTS.tts, which no screen calls: its host is fixed, so the gateway's answer is given here. */
@RunWith(RobolectricTestRunner.class)
public class DoubaoTTSTest {
    @Test
    public void aGatewayErrorPageYieldsNoAudio() {
        HttpUtil.getInstance();
        OkHttpClient shared = HttpUtil.client;
        HttpUtil.client = shared.newBuilder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(502).message("Bad Gateway")
                .body(ResponseBody.create("<html>502 Bad Gateway</html>", MediaType.get("text/html")))
                .build()).build();
        try {
            assertEquals(0, new DoubaoTTS().tts("你好").length);
        } finally {
            HttpUtil.client = shared;
        }
    }
}
