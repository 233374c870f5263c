/*
 * Switches the SDK to FxGameSdkApiExport through the KY_GAME_SDK_API_IMPL meta-data. It then
 * drives fxLogin, fxOrder and queryFxPlatformPayStatus against the StandInServer, reading each
 * outcome from one shared queue. Callbacks implements all three callback interfaces and pushes
 * every answer into results. next waits for running HTTP calls and the main looper before polling,
 * so each request leaves exactly one answer. Server answers are set before the call they shape,
 * and fxOrder succeeds only after onLoginSuccess gives the delegate the user from the first login.
 */
package com.valmelor.sdk;

import com.valmelor.sdk.internal.GameSdk;
import com.valmelor.sdk.internal.fx.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.*;
import java.util.concurrent.*;

import testsupport.Device;

import static java.util.Collections.singletonMap;
import static org.junit.Assert.*;

/**
 * The Fx host: fxLogin sends the caller's params with the host's and answers the user, or
 * fails on another code or no user (1037 ends the process). fxOrder needs a login; codes 0 and 1
 * give the order (1: switched pay channel); others fail with the server's text. Pay status: code 0
 * succeeds, others fail.
 */
public class SdkFxHostTest extends SdkSteps {
    /**
     * poll returns null when no callback ran, so a lost answer fails the following assertion
     * instead of blocking.
     */
    private static final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    @Test
    public void fxLoginOrderAndPayStatus() throws Exception {
        Device.metaData().putString("KY_GAME_SDK_API_IMPL", "com.valmelor.sdk.internal.fx.FxGameSdkApiExport");
        // attachBaseContext reads the meta-data and picks the delegate, so the putString above has
        // to come first. Only then does the cast below hold.
        KYGameSdk.attachBaseContext(Device.app().getBaseContext()); // as the app's start does
        KYGameSdk.initialize(Device.app());
        FxGameSdkApiExport fx = (FxGameSdkApiExport) GameSdk.getInstance().getDelegate();
        Callbacks callbacks = new Callbacks();

        Map<String, String> params = new HashMap<>();
        params.put("username", "fx-player");
        params.put("isid", "9");
        fx.fxLogin(params, callbacks);
        FxUser user = (FxUser) next();
        assertEquals("fx-player", user.getUsername());
        Map<String, String> sent = server.received("/index/login").get(0).params;
        // Joined so one assertion covers several facts. The host sends its own isid, 2000, plus
        // device and package, and adds an md5value. The caller's map still holds its isid of 9.
        assertEquals("2000 fffffffffffffff com.brarotra.aoztaiqi true 9", sent.get("isid") + " " + sent.get("device") + " "
                + sent.get("package") + " " + sent.containsKey("md5value") + " " + params.get("isid"));
        server.answerCode("/index/login", 1004);
        fx.fxLogin(params, callbacks);
        assertEquals("failed", next());
        server.answerCode("/index/login", 1037); // an illegal channel: the game ends
        // trappingExit turns the exit into a returned status of 0. settle runs inside the step so
        // that the response's callback finishes while exit is still trapped.
        assertEquals(Integer.valueOf(0), trappingExit(() -> { fx.fxLogin(params, callbacks); settle(); }));
        assertEquals("非法渠道", ShadowToast.getTextOfLatestToast());
        // Code 0 without a user object still ends in onFailed.
        server.serve("/index/login", "{\"result\":0,\"error\":\"\"}"); // code 0 without a user
        fx.fxLogin(params, callbacks);
        assertEquals("failed", next());

        PayRequest pay = new PayRequest.Builder(600).setOrderId("o1").setProductId("p1").setProductName("gems")
                .setProductDesc("60 gems").setServerId("s1").setServerName("S1").setRoleId("r1").setRoleName("Ann")
                .setPayNotifyUrl("").setPayload("").build();
        // Fails before any request is sent, because the delegate holds no user yet.
        fx.fxOrder(pay, null, false, callbacks);
        assertEquals("未登录", next());
        // Built from the FxUser's uid, session id and name. The sessionid sent with the following
        // order is that user's.
        fx.onLoginSuccess(new UserInfo(user.getUid(), user.getSessionId(), user.getUsername(), false, 0, 0));
        // The extra map's price is what gets sent. With the third argument false, the request
        // carries fx_order_for_yyb=true; with true, as below, the key is left out.
        fx.fxOrder(pay, singletonMap("price", "1"), false, callbacks);
        assertFalse(((FxOrder) next()).getSwitchedPayChannel());
        sent = server.received("/index/pay").get(0).params;
        assertEquals("1 true " + user.getSessionId(), sent.get("price") + " " + sent.get("fx_order_for_yyb") + " " + sent.get("sessionid"));
        // Code 1 still gives an order, now marked as a switched pay channel.
        server.answerCode("/index/pay", 1);
        fx.fxOrder(pay, null, true, callbacks);
        assertTrue(((FxOrder) next()).getSwitchedPayChannel());
        assertFalse(server.received("/index/pay").get(1).params.containsKey("fx_order_for_yyb"));
        server.answerCode("/index/pay", 1201);
        fx.fxOrder(pay, null, true, callbacks);
        // Any code other than 0 or 1 goes to orderFailed with the server's error text as sent.
        assertEquals("code 1201", next());

        fx.queryFxPlatformPayStatus(FxPlatform.TENCENT, singletonMap("openid", "q1"), callbacks);
        // Code 0 reaches onSuccess, even though the answer carries no data.
        assertEquals("succeeded", next()); // code 0: its answer carries no data
        server.answerCode("/Ysdk/notify", 5);
        fx.queryFxPlatformPayStatus(FxPlatform.TENCENT, singletonMap("openid", "q2"), callbacks);
        assertEquals("failed", next());
        // The first pay-status request carried the caller's openid unchanged.
        assertEquals("q1", server.received("/Ysdk/notify").get(0).params.get("openid"));
    }

    /** The next answer, once the requests are done and their callbacks ran on the main thread. */
    private static Object next() throws InterruptedException {
        settle();
        return results.poll();
    }

    /**
     * One object serves every callback type, so all answers land in one queue in arrival order.
     * Failures arrive as strings; successes arrive as the user or order itself, or as "succeeded".
     */
    private static final class Callbacks implements FxLoginCallback, FxOrderCallback, FxPlatformPayStatusListener {
        @Override public void onFailed() { results.add("failed"); }
        @Override public void onSuccess(FxUser user) { results.add(user); }
        @Override public void orderSucceed(FxOrder order) { results.add(order); }
        @Override public void orderFailed(String error) { results.add(error); }
        @Override public void onSuccess() { results.add("succeeded"); }
    }
}
