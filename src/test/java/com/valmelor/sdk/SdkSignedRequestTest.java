/*
 * Sends real Retrofit calls through ApiService to the StandInServer. It checks what arrives there
 * and how CallKt.asyncExec turns each response into an ApiResult. After an OAID is cached and
 * onLoginSuccess sets a user, forms carry both. Changing the server's app key makes the sign fail.
 * A silent local socket, and then its closed port, give the timeout and network error texts. exec
 * waits for asyncExec's result and relies on the completion callback running first.
 */
package com.valmelor.sdk;

import com.valmelor.sdk.internal.*;
import com.valmelor.sdk.internal.fx.FxUser;
import com.valmelor.sdk.internal.http.*;
import com.valmelor.sdk.internal.ktx.CallKt;
import com.valmelor.sdk.util.DeviceKtKt;

import org.junit.Test;

import java.net.*;
import java.util.*;
import java.util.concurrent.atomic.*;

import kotlin.Unit;
import retrofit2.Call;
import standin.StandInServer;
import testsupport.Device;

import static com.valmelor.sdk.internal.Endpoints.*;
import static org.junit.Assert.*;

/**
 * SignInterceptor sends a form as one encrypted field: its params, the common ones (oaid once
 * cached, user once logged in) and the sign, which the server checks with the app key (another key:
 * 1002); a password is signed in plain, sent encrypted. asyncExec: Success, Nil (code 0, no data),
 * Error (other codes; failures with Endpoints' texts). Encipher's pairs round-trip.
 */
public class SdkSignedRequestTest extends SdkSteps {

    @Test
    public void signedRequestsAndTheirResults() throws Exception {
        // The app's start already made this request, so get(0) below is that earlier hit, with the
        // same params.
        assertEquals(5, ((ApiResult.Success<AppVersion>) exec(ApiService.getApi().checkUpdate(2000))).getData().getPlugins().size());
        StandInServer.Hit hit = server.received("/index/updategame_v3").get(0); // the app's start sends the same
        assertEquals("{android_id=8f2c1a9e4b7d3c60, appId=1000, appid=1000, channel_id=4000, imei=fffffffffffffff, isid=2000}",
                hit.params.toString());

        DeviceKtKt.cacheOAID("oaid-42");
        // The host's onLoginSuccess alone supplies userid and sessionid; no login screen runs.
        PluginHostFactory.newInstance().create().onLoginSuccess(new UserInfo("u9", "token9", "ann", false, 0, 0));
        Map<String, String> form = new HashMap<>();
        form.put("username", "ann");
        form.put("password", "p@ss word");
        assertEquals("ann", ((ApiResult.Success<FxUser>) exec(ApiService.getApi().login(form))).getData().getUsername());
        hit = server.received("/index/login").get(0);
        // The raw body holds no URL-encoded password, while the server's decoded params show it in
        // plain. The password travels encrypted.
        assertFalse(hit.body.contains("p%40ss"));
        assertEquals("p@ss word oaid-42 u9 token9", hit.params.get("password") + " " + hit.params.get("oaid") + " "
                + hit.params.get("userid") + " " + hit.params.get("sessionid"));

        server.appKey("another-key");
        // Error is compared by message and code. 1002 comes back because the sign no longer
        // matches the server's key.
        assertEquals(new ApiResult.Error("sign error", 1002), exec(ApiService.getApi().checkUpdate(2000)));
        server.appKey(null);
        // Code 0 with no data gives the Nil singleton, not Success.
        assertEquals(ApiResult.Nil.INSTANCE, exec(ApiService.api().activate("d", "m")));
        server.answerCode("/Auth/activate", 1003);
        assertEquals(new ApiResult.Error("code 1003", 1003), exec(ApiService.api().activate("d", "m")));

        String url;
        // A loopback socket with a backlog of 1 that never accepts. The request gets no answer and
        // ends in the client's timeout, with code -1.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { // never answers
            url = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            assertEquals(new ApiResult.Error(TIMEOUT_ERROR_MSG, -1), exec(ApiService.reportApi().reportPlayDuration(url, 1)));
        }
        // Once the socket is closed, the port refuses connections, so the same call gives the
        // network error instead.
        assertEquals(new ApiResult.Error(NETWORK_ERROR_MSG, -1), exec(ApiService.reportApi().reportPlayDuration(url, 1)));

        assertEquals("a=1&b=%E5%AE c", Encipher.aesDecrypt(Encipher.aesEncrypt("a=1&b=%E5%AE c")));
        assertEquals("安娜 & co", Encipher.aesDecryptApi(Encipher.aesEncryptApi("安娜 & co")));
        assertEquals("密码 p@ss", Encipher.decryptPassword(Encipher.encryptPassword("密码 p@ss")));
    }

    /** The call's result through asyncExec, which runs "completed" first. */
    private static <T> ApiResult<?> exec(Call<ApiResponse<T>> call) throws InterruptedException {
        // completed records that the first lambda ran. A result is kept only after that, so a
        // result delivered first would leave null and the wait would run out.
        AtomicBoolean completed = new AtomicBoolean();
        AtomicReference<ApiResult<?>> result = new AtomicReference<>();
        CallKt.asyncExec(call, () -> { completed.set(true); return Unit.INSTANCE; },
                r -> { if (completed.get()) result.set(r); return Unit.INSTANCE; });
        // waitFor's outcome is ignored; after 20 seconds exec returns null, which fails the
        // caller's assertion.
        Device.waitFor(() -> result.get() != null, 20000);
        return result.get();
    }
}
