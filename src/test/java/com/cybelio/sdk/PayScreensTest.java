/*
 * Tests the UQ pay screens end to end under Robolectric. A plain caller activity registers a
 * recording PeiMenteListener and starts the chooser with an order; a button then opens the Alipay
 * or WeChat screen, whose web page PayPage plays against a test server. Results are read from the
 * got list, from the server's recorded requests, and from the page address, whose encryptedData is
 * decrypted with the UPay private key held here. Further tests cover CallbackCp's screen registry
 * and error mapping, ConnectionNet's status and cookie handling, and CusRes's lookups by name.
 */
package com.cybelio.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;

import com.cybelio.sdk.activity.BaPActivity;
import com.cybelio.sdk.activity.Constant;
import com.cybelio.sdk.activity.TnxWNActivity;
import com.cybelio.sdk.activity.UQUIPeiActivity;
import com.cybelio.sdk.bean.UQUserAode;
import com.cybelio.sdk.callback.CallbackCp;
import com.cybelio.sdk.callback.PeiMenteListener;
import com.cybelio.sdk.utils.ConnectionNet;
import com.cybelio.sdk.utils.CusRes;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import standin.StandInServer;
import testsupport.Device;
import testsupport.PayPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The UQ pay screens as a caller starts them (README, "The pay screens as a library"). */
@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {
    /**
     * CANCEL is how the recording listener writes a cancel (code 100, message UPAY_CANCELS, no
     * info); TOAST is the text a screen shows when it gets no trade number.
     */
    private static final String CANCEL = "error 100 UPAY_CANCELS null", TOAST = "交易失败，请稍后再试...";
    private static StandInServer server;
    /**
     * Generated once per class: upay's private half decrypts what the screens send, and merchant's
     * public half verifies their signature.
     */
    private static KeyPair upay, merchant;
    /**
     * Each result the listener gets, as "success transId" or "error code msg infor"; JUnit creates
     * a new instance per test, so the list starts empty.
     */
    private final List<String> got = new ArrayList<>();
    /**
     * chooser is kept so tests can check it finished after choose returns.
     */
    private Activity caller, chooser;

    /** Before Constant loads, so that the UPay addresses point at the stand-in. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start().pointSettingsHere();
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(1024);
        upay = rsa.generateKeyPair();
        merchant = rsa.generateKeyPair();
    }

    @Before
    public void setUp() throws Exception {
        // Every test begins from a reset server, statistics pointed at it, a new caller and a
        // freshly registered recording listener.
        server.reset();
        Device.pointStatisticsAt(server);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        CallbackCp.setCallback(new PeiMenteListener() {
            @Override
            public void paySucess(Bundle msg) {
                got.add("success " + msg.getString(Constant.HTTP_TRANSID));
            }

            @Override
            public void payError(int errorCode, String msg, String infor) {
                got.add("error " + errorCode + " " + msg + " " + infor);
            }
        });
    }

    /** The caller starts the chooser with the order (or none), the player presses a button; the screen it opened. */
    private Activity choose(UQUserAode order, int button) throws Exception {
        // Builds the explicit intent from the caller, as a library user would; the order is put
        // only when given.
        Intent intent = new Intent(caller, UQUIPeiActivity.class);
        if (order != null) {
            intent.putExtra(Constant.PAYINFO_BEAN, order);
        }
        caller.startActivity(intent);
        chooser = Device.launchNext();
        chooser.findViewById(button).performClick();
        // Returns null when the click started no screen.
        return Device.launchNext();
    }

    private static UQUserAode order() {
        UQUserAode o = new UQUserAode();
        o.setTransId("CP-1");
        o.setGoodsName("60 gems");
        o.setCpId("cp7");
        o.setAppId("app9");
        o.setAppName("aoztaiqi");
        o.setCpName("Cybelio");
        o.setUserId("u42");
        o.setMarkMsg("note");
        o.setAmount(6f);
        o.setCurrency("CNY");
        // java.util.Base64's basic encoder adds no line breaks, matching the NO_WRAP encoding used
        // in PayScreenExample.
        o.setRSA_UPAY_PUBLIC(Base64.getEncoder().encodeToString(upay.getPublic().getEncoded()));
        o.setRSA_PRIVATE(Base64.getEncoder().encodeToString(merchant.getPrivate().getEncoded()));
        return o;
    }

    /** A query parameter as the screen wrote it (raw: the screens do not URL-encode their Base64). */
    private static String param(String url, String name) {
        // Captures the value up to the next '&'; for "...?os=AND&appid=wx" and name os it gives
        // AND. Requiring ? or & before the name keeps "Data" from matching inside "encryptedData".
        Matcher m = Pattern.compile("[?&]" + name + "=([^&]*)").matcher(url);
        return m.find() ? m.group(1) : null;
    }

    /** The order as the UPay server reads it: the encryptedData blocks decrypted with its private key. */
    private static JsonObject decrypt(String url) throws Exception {
        // The value is decoded as plain Base64, so the test depends on the screen writing it
        // without URL encoding.
        byte[] data = Base64.getDecoder().decode(param(url, "encryptedData"));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, upay.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 1024-bit key gives 128-byte ciphertext blocks, so each block is decrypted on its own
        // and the plaintexts are joined; a length that is not a multiple of 128 makes the last
        // doFinal fail.
        for (int i = 0; i < data.length; i += 128) {
            out.write(rsa.doFinal(data, i, 128));
        }
        // The joined plaintext is the order as UTF-8 JSON.
        return JsonParser.parseString(out.toString("UTF-8")).getAsJsonObject();
    }

    // ---- the chooser ----

    @Test
    public void chooserOpensTheChosenScreenOrCloses() throws Exception {
        // The WeChat button passes the same order on to the opened screen and finishes the
        // chooser.
        Activity screen = choose(order(), R.id.uq_vx_tv);
        assertTrue(screen instanceof TnxWNActivity);
        assertEquals("60 gems", ((UQUserAode) screen.getIntent().getSerializableExtra(Constant.PAYINFO_BEAN)).getGoodsName());
        assertTrue(chooser.isFinishing());

        // The close button leaves launchNext nothing to build, so choose returns null.
        assertNull(choose(order(), R.id.uq_delete_iv)); // closed: a cancel
        assertTrue(chooser.isFinishing());
        assertEquals(Arrays.asList(CANCEL), got);

        // no order: reported as a cancel, and the pay buttons open nothing
        assertNull(choose(null, R.id.uq_babapei_tv));
        assertEquals(Arrays.asList(CANCEL, CANCEL), got);
    }

    // ---- Alipay ----

    @Test
    public void alipayPaysWithTheServersTradeNumber() throws Exception {
        // With pay(true) the run ends in success; payPageAnswers shows that the default ends in a
        // cancel.
        server.pay(true);
        String page = PayPage.play(choose(order(), R.id.uq_babapei_tv), 10000);

        JsonObject sent = decrypt(page);
        String transId = sent.get("transId").getAsString();
        // The trade number comes from the server, not the caller's CP-1; markMsg joins the
        // caller's transId and note with '-'.
        assertTrue(transId, transId.startsWith("U"));
        assertEquals("CP-1-note", sent.get("markMsg").getAsString());
        assertEquals("UQ", sent.get("pubChannel").getAsString());
        assertEquals("8f2c1a9e4b7d3c60", sent.get("deviceId").getAsString());
        assertEquals(6.0, sent.get("amount").getAsDouble(), 0);
        // The merchant private key is not part of the encrypted order.
        assertFalse(sent.has("RSA_PRIVATE"));
        assertEquals(Arrays.asList("success " + transId), got);
    }

    /** The page's answer: unpaid is a cancel; a page that says neither is not an answer. */
    @Test
    public void payPageAnswers() throws Exception {
        // Without pay(true) the page's answer maps to a cancel.
        PayPage.play(choose(order(), R.id.uq_babapei_tv), 10000);
        assertEquals(Arrays.asList(CANCEL), got);

        got.clear();
        // A page that shows neither answer produces no callback at all, so got stays empty.
        server.serve("/alipay/V2/wap/getSign.json", "<html><head><title>UPay</title></head><body>处理中</body></html>");
        PayPage.play(choose(order(), R.id.uq_babapei_tv), 10000);
        assertEquals(Collections.emptyList(), got);
    }

    /** Without a trade number each screen ends with its toast, as a cancel. */
    @Test
    public void noTradeNumberEndsTheScreen() throws Exception {
        // An empty transId counts as having no trade number.
        server.serve("/common/genTransId.json", "{\"transId\":\"\"}");
        for (int button : new int[]{R.id.uq_babapei_tv, R.id.uq_vx_tv}) {
            // Toasts are reset for each button, so the latest toast belongs to this screen.
            ShadowToast.reset();
            Activity screen = choose(order(), button);
            // The screen finishes only after its trade-number request, so it is polled for up to
            // 10 s.
            assertTrue(Device.waitFor(screen::isFinishing, 10000));
            assertEquals(TOAST, ShadowToast.getTextOfLatestToast());
        }
        assertEquals(Arrays.asList(CANCEL, CANCEL), got);
    }

    // ---- WeChat ----

    @Test
    public void wechatLoadsTheSignedOrder() throws Exception {
        // Without pay(true) this WeChat run loads its page but ends in a cancel.
        String page = PayPage.play(choose(order(), R.id.uq_vx_tv), 10000);

        // The address starts at the server url with encryptedData first; os, appid and signedData
        // follow as raw parameters.
        assertTrue(page, page.startsWith(server.url() + "/zhangling/createOrder.json?encryptedData="));
        assertEquals("AND", param(page, "os"));
        assertEquals("wx0000000000000000", param(page, "appid"));
        JsonObject o = decrypt(page);
        // signedData is SHA1withRSA over exactly this string: the fields in this order joined with
        // '&', channelTransId as null, amount as 6.0, goods name unencoded; any change in order or
        // format fails the verify.
        String signed = "transId=" + o.get("transId").getAsString() + "&channelTransId=null&goodsName=60 gems&cpId=cp7"
                + "&appId=app9&appName=aoztaiqi&cpName=Cybelio&userId=u42&markMsg=CP-1-note&amount=6.0&currency=CNY"
                + "&noticeUrl=SI-http://usdk.paygate.example/channel/UQ/notify";
        Signature sha1 = Signature.getInstance("SHA1withRSA");
        sha1.initVerify(merchant.getPublic());
        sha1.update(signed.getBytes("UTF-8"));
        assertTrue(sha1.verify(Base64.getDecoder().decode(param(page, "signedData"))));
        assertEquals(Arrays.asList(CANCEL), got);
    }

    /** Only weixin://wap/pay with something after it goes to WeChat (and alipays://platformapi to Alipay). */
    @Test
    public void payAppUrlsAreHandedOff() throws Exception {
        // checkActivities makes startActivity throw for intents that nothing resolves, so the
        // hand-offs depend on the two apps registered below.
        shadowOf(Device.app()).checkActivities(true);
        installApp("com.tencent.mm", "weixin");
        installApp("com.eg.android.AlipayGphone", "alipays");

        Activity screen = choose(order(), R.id.uq_vx_tv);
        WebView view = PayPage.view(screen);
        assertTrue(Device.waitFor(() -> shadowOf(view).getWebViewClient() != null, 10000));
        for (String url : new String[]{"weixin://wap/pay", "http://x.example/weixin://wap/pay?p=1", "weixin://wap/paz?p=1"}) {
            assertFalse(url, shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
        }
        assertNull(shadowOf(Device.app()).getNextStartedActivity());
        assertFalse(screen.isFinishing());

        // With a query after the path the URL is taken over: a VIEW intent with that exact Uri
        // starts and the screen finishes.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=wx1"));
        assertEquals(Uri.parse("weixin://wap/pay?prepayid=wx1"), shadowOf(Device.app()).getNextStartedActivity().getData());
        assertTrue(screen.isFinishing());

        screen = choose(order(), R.id.uq_babapei_tv);
        WebView alipay = PayPage.view(screen);
        assertTrue(Device.waitFor(() -> shadowOf(alipay).getWebViewClient() != null, 10000));
        // The alipays scheme is handed off the same way; neither hand-off reports a result to the
        // listener.
        shadowOf(alipay).getWebViewClient().shouldOverrideUrlLoading(alipay, "alipays://platformapi/startApp?appId=1");
        assertEquals("alipays", shadowOf(Device.app()).getNextStartedActivity().getScheme());
        assertTrue(screen.isFinishing());
        assertEquals(Collections.emptyList(), got);
    }

    /** A pay app as installed on a device: it opens the URLs of its scheme. */
    private static void installApp(String pkg, String scheme) {
        // Registers the activity by name in the package manager so it resolves VIEW intents of the
        // scheme.
        ComponentName c = new ComponentName(pkg, pkg + ".PayEntryActivity");
        shadowOf(Device.app().getPackageManager()).addActivityIfNotPresent(c);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(Device.app().getPackageManager()).addIntentFilterForActivity(c, filter);
    }

    // ---- CallbackCp ----

    /** The caller's own screens, registered after setCallback, close once the listener has the success. */
    @Test
    public void registeredScreensCloseAfterTheResult() throws Exception {
        CallbackCp.setCallback(new PeiMenteListener() {
            @Override
            public void paySucess(Bundle msg) {
                // Records whether the caller was already finishing when the listener ran; false
                // shows the listener is called before registered screens are finished.
                got.add("success, caller finishing " + caller.isFinishing());
            }

            @Override
            public void payError(int errorCode, String msg, String infor) {
                fail();
            }
        });
        // Registers the caller as a screen to close on the result.
        CallbackCp.setMianActivity(caller);
        server.pay(true);
        PayPage.play(choose(order(), R.id.uq_babapei_tv), 10000);
        assertEquals(Arrays.asList("success, caller finishing false"), got);
        assertTrue(caller.isFinishing());
    }

    /** Records the order its screens are finished in. */
    public static class Screen extends Activity {
        /**
         * Static and shared by all Screen instances; the test clears it right before the calls it
         * checks.
         */
        static final List<Screen> finished = new ArrayList<>();

        @Override
        public void finish() {
            finished.add(this);
            super.finish();
        }
    }

    @Test
    public void callBackErrorMapsToCancelAfterFinishing() {
        CallbackCp.setCallback(new PeiMenteListener() {
            @Override
            public void paySucess(Bundle msg) {
                got.add("success after " + Screen.finished.size());
            }

            @Override
            public void payError(int errorCode, String msg, String infor) {
                got.add(errorCode + " " + msg + " " + infor + " after " + Screen.finished.size());
            }
        });
        // Three screens are registered in order; b is finished by hand first, so the registry
        // holds one screen that is already finishing.
        Screen a = Robolectric.buildActivity(Screen.class).setup().get(), b = Robolectric.buildActivity(Screen.class).setup().get(),
                c = Robolectric.buildActivity(Screen.class).setup().get();
        CallbackCp.setMianActivity(a);
        CallbackCp.setMianActivity(b);
        CallbackCp.setMianActivity(c);
        b.finish();
        Screen.finished.clear();
        CallbackCp.callBackError(-5, "declined", "T1");
        assertEquals(Arrays.asList(c, a), Screen.finished); // last first; b was already finishing
        CallbackCp.callBackError(3, "declined", "T2");
        CallbackCp.callBackError(3, null, "T3");
        CallbackCp.callBackError(0, "", "T4");
        // -5 becomes the cancel triple, dropping its message and info; 3 with a message passes
        // through; 3 with a null message becomes the cancel; 0 with an empty message passes
        // through. finished stays at 2 throughout, so screens close before the first listener call
        // and not again.
        assertEquals(Arrays.asList("100 UPAY_CANCELS null after 2", "3 declined T2 after 2", "100 UPAY_CANCELS null after 2",
                "0  T4 after 2"), got);

        // setCallback forgets the screens registered before it
        Screen d = Robolectric.buildActivity(Screen.class).setup().get();
        CallbackCp.setMianActivity(d);
        // With the listener null, callBackSuccess still returns and does not finish d.
        CallbackCp.setCallback(null);
        CallbackCp.callBackSuccess(new Bundle());
        assertFalse(d.isFinishing());
    }

    // ---- ConnectionNet ----

    /** A player who cancels and pays again: the second trade number request carries the first one's session. */
    @Test
    public void sessionCookieIsKeptBetweenTradeNumbers() throws Exception {
        // The first run ends in a cancel and leaves a JSESSIONID in the Cookie preferences.
        PayPage.play(choose(order(), R.id.uq_babapei_tv), 10000);
        server.pay(true);
        String page = PayPage.play(choose(order(), R.id.uq_vx_tv), 10000);

        // Both trade-number requests are recorded in order: the first carries no cookie, the
        // second the stored JSESSIONID.
        List<StandInServer.Hit> asked = server.received("/genTransId.json");
        assertNull(asked.get(0).cookie);
        String session = Device.app().getSharedPreferences("Cookie", 0).getString("JSESSIONID", null);
        assertEquals("JSESSIONID=" + session, asked.get(1).cookie);
        assertEquals(Arrays.asList(CANCEL, "success " + decrypt(page).get("transId").getAsString()), got);
    }

    @Test
    public void statusCodesMapToStatusInfor() throws Exception {
        // A 200 body is trimmed and kept as the statusInfor string, whose quotes are escaped when
        // the JSON is printed.
        BasicHttpResponse ok = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        ok.setEntity(new StringEntity("  {\"transId\":\"U1\"}\n"));
        assertEquals("{\"statusCode\":200,\"statusInfor\":\"{\\\"transId\\\":\\\"U1\\\"}\"}",
                ConnectionNet.getCodeInfor(200, ok, Device.app()).toString());
        for (int code : new int[]{201, 404}) {
            BasicHttpResponse told = new BasicHttpResponse(HttpVersion.HTTP_1_1, code, "x");
            told.setEntity(new StringEntity("body"));
            // For 201 and 404 the RESULT_INFO header takes precedence over the body and is
            // URL-decoded, with '+' becoming a space.
            told.addHeader(Constant.RESULT_INFO, "%E8%AE%A2%E5%8D%95%E5%B7%B2%E5%85%B3%E9%97%AD+1");
            assertEquals("订单已关闭 1", ConnectionNet.getCodeInfor(code, told, Device.app()).getString("statusInfor"));
        }
        // A 500 with neither header nor body falls back to the server-error string resource.
        JSONObject silent = ConnectionNet.getCodeInfor(500, new BasicHttpResponse(HttpVersion.HTTP_1_1, 500, "x"), Device.app());
        assertEquals(500, silent.getInt("statusCode"));
        assertEquals("服务器异常，请稍后再试", silent.getString("statusInfor"));

        // the plain variant posts the form without cookies
        Device.app().getSharedPreferences("Cookie", 0).edit().putString("JSESSIONID", "s1").commit();
        server.serve("/echo", "{\"ok\":1}");
        HashMap<String, String> form = new HashMap<>();
        form.put("gameId", "7");
        // The form field reaches the server as a request parameter, and the JSON answer comes back
        // as statusInfor text.
        assertEquals("{\"ok\":1}", ConnectionNet.connectServiceByHttp(server.url() + "/echo", form, Device.app()).getString("statusInfor"));
        StandInServer.Hit hit = server.received("/echo").get(0);
        assertEquals("7", hit.params.get("gameId"));
        assertNull(hit.cookie);
        // connectService returns null for a null url rather than throwing.
        assertNull(ConnectionNet.connectService(null, form, Device.app()));
    }

    // ---- CusRes ----

    @Test
    public void cusResFindsResourcesByName() {
        CusRes res = CusRes.getInstance(Device.app());
        // CusRes resolves names at runtime, so its ids match the generated R fields.
        assertEquals(R.anim.large_progressbar_animator, res.getResAnimId("large_progressbar_animator"));
        AnimationSet set = (AnimationSet) res.getResAnim(Device.app(), "large_progressbar_animator");
        assertEquals(1, set.getAnimations().size());
        assertTrue(set.getAnimations().get(0) instanceof RotateAnimation);
        assertEquals(1000, set.getAnimations().get(0).getDuration());

        assertEquals(R.layout.channelpay_layout, res.getResLayoutId("channelpay_layout"));
        assertTrue(res.getResView(res.getResLayoutView("channelpay_layout"), "webview_pay") instanceof WebView);
        assertEquals("服务器异常，请稍后再试", res.getResString("upay_sdk_txt_service_error"));
        // An unknown anim name gives 0, while an unknown string name throws NotFoundException.
        assertEquals(0, res.getResAnimId("no_such_anim"));
        try {
            res.getResString("no_such_string");
            fail();
        } catch (Resources.NotFoundException expected) {
        }
    }
}
