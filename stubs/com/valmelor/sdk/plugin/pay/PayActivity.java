// Stand-in for the pay plugin's billing screen (com.valmelor.sdk.plugin.pay.PayActivity), which
// ships only in its maker's plugin APK. It reads the request the host put under
// Endpoints.PAY_REQUEST_JSON_KEY and answers unpaid through the host's onPayFailed; only a test's
// own call to setPaying(true) makes it pay, and then it reports onPaySuccess with the request's
// amount. The host is reached through PluginHostFactory, as a plugin does.
package com.valmelor.sdk.plugin.pay;

import android.app.Activity;
import android.os.Bundle;

import com.valmelor.sdk.PayRequest;
import com.valmelor.sdk.internal.Endpoints;
import com.valmelor.sdk.internal.PayChannel;
import com.valmelor.sdk.internal.PluginHost;
import com.valmelor.sdk.internal.PluginHostFactory;
import com.valmelor.sdk.internal.ktx.PayRequestKt;

public class PayActivity extends Activity {

    private static volatile boolean sPaying;

    /** For tests only: whether the stand-in pays (true) or answers unpaid (false, the default). */
    public static void setPaying(boolean paying) {
        sPaying = paying;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PluginHost host = PluginHostFactory.newInstance().create();
        PayRequest request = PayRequestKt.PayRequest(getIntent().getStringExtra(Endpoints.PAY_REQUEST_JSON_KEY));
        if (sPaying) {
            host.onPaySuccess(request.getAmount(), PayChannel.XIN_KUAI);
        } else {
            host.onPayFailed("未支付");
        }
        finish();
    }
}
