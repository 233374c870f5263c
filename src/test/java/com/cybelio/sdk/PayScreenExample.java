/*
 * Shows in one run how a caller uses the pay screens: register a PeiMenteListener with CallbackCp,
 * start UQUIPeiActivity with an order in the PAYINFO_BEAN extra, press the Alipay button, and let
 * PayPage play the page that screen loads. The listener only prints and the method asserts
 * nothing, so the printed result and the page address are its whole output. The order carries a
 * freshly generated public key for UPay and a merchant private key, both Base64 without line
 * breaks.
 */
package com.cybelio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.cybelio.sdk.activity.Constant;
import com.cybelio.sdk.activity.UQUIPeiActivity;
import com.cybelio.sdk.bean.UQUserAode;
import com.cybelio.sdk.callback.CallbackCp;
import com.cybelio.sdk.callback.PeiMenteListener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import standin.StandInServer;
import testsupport.Device;
import testsupport.PayPage;

/**
 * The README's pay screens as a library: a caller sets its listener, starts the chooser with an order,
 * and the player chooses Alipay. Not a test (`mvn -q test -Dtest=PayScreenExample`).
 */
@RunWith(RobolectricTestRunner.class)
public class PayScreenExample {
    private static StandInServer server;

    /** Before Constant loads, so that the UPay addresses point at the stand-in. */
    @BeforeClass
    public static void startServer() {
        server = StandInServer.start().pointSettingsHere();
    }

    @Test
    public void payWithAlipay() throws Exception {
        // A bare activity plays the caller; the chooser is started from it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        CallbackCp.setCallback(new PeiMenteListener() {
            @Override
            public void paySucess(Bundle msg) {
                // Reads the trade number from the success bundle under Constant.HTTP_TRANSID.
                System.out.println("paySucess: transId=" + msg.getString(Constant.HTTP_TRANSID));
            }

            @Override
            public void payError(int errorCode, String msg, String infor) {
                System.out.println("payError: " + errorCode + ", " + msg + ", " + infor);
            }
        });
        Intent intent = new Intent(activity, UQUIPeiActivity.class);
        intent.putExtra(Constant.PAYINFO_BEAN, order());
        activity.startActivity(intent);

        // launchNext builds the screen the previous one started: first the chooser, then the
        // Alipay screen after the click.
        Activity chooser = Device.launchNext();
        chooser.findViewById(R.id.uq_babapei_tv).performClick();
        Activity alipay = Device.launchNext();
        // Waits up to 10 s for the pay page and returns its address; only the part before the
        // query is printed, so an address without '?' would throw here.
        String page = PayPage.play(alipay, 10000);
        System.out.println("the pay page was " + page.substring(0, page.indexOf('?')));
        // The server is started once in startServer, so stopping it here ends it for the rest of
        // the class.
        server.stop();
    }

    private static UQUserAode order() throws Exception {
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        // Two fresh 1024-bit pairs per run; only the UPay public key and the merchant private key
        // go into the order.
        rsa.initialize(1024);
        KeyPair upay = rsa.generateKeyPair(), merchant = rsa.generateKeyPair();
        UQUserAode order = new UQUserAode();
        order.setTransId("CP20240001");
        order.setGoodsName("60 gems");
        order.setCpId("cp7");
        order.setAppId("aoztaiqi");
        order.setAppName("aoztaiqi");
        order.setCpName("Cybelio");
        order.setUserId("u42");
        order.setMarkMsg("first purchase");
        order.setAmount(6f);
        order.setCurrency("CNY");
        order.setRSA_UPAY_PUBLIC(Base64.encodeToString(upay.getPublic().getEncoded(), Base64.NO_WRAP));
        order.setRSA_PRIVATE(Base64.encodeToString(merchant.getPrivate().getEncoded(), Base64.NO_WRAP));
        return order;
    }
}
