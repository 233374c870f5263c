/*
 * Runs the web payment step for one order. onCreate reads the order bean from the intent extras,
 * builds the WebView page, and reads the app id from manifest metadata. It then starts
 * reportDataTask, which fetches a server transaction id, rewrites the order, and builds payUrl
 * from encrypted order JSON plus an RSA signature. onPostExecute loads that URL. Matching links
 * are handed to an external app. After every page load, the page HTML is passed to showSource,
 * which reports success or failure through CallbackCp by substring match. initView and initUrl
 * must run before the task, because onPostExecute uses mWebView and payUrl uses os and appid.
 */
package com.cybelio.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cybelio.sdk.bean.PeiAoDe;
import com.cybelio.sdk.bean.UQUserAode;
import com.cybelio.sdk.callback.CallbackCp;
import com.cybelio.sdk.utils.ConnectionNet;
import com.cybelio.sdk.utils.CusRes;
import com.cybelio.sdk.utils.JsonTools;
import com.cybelio.sdk.utils.RSASignatureManager;
import com.cybelio.sdk.utils.UPeiUtils;

import org.json.JSONObject;

public class TnxWNActivity extends Activity{

    private static final String TAG = "VXPayActivity ";

    /**
     * Filled from the extras in onCreate, rewritten by reportDataTask, and read again by
     * showSource for the transaction id it reports.
     */
    private UQUserAode mUserOrder;

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private String transId;
    /**
     * Built on the background thread in doInBackground and read on the main thread in
     * onPostExecute.
     */
    private String payUrl;
    private String appid;
    private String os;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // The extras must carry the order bean under Constant.PAYINFO_BEAN.
            mUserOrder = (UQUserAode) bundle.getSerializable(Constant.PAYINFO_BEAN);
        } else {
            CallbackCp.callBackError(0, null, null);
        }

        initView();
        initUrl();
        new reportDataTask().execute();
    }

    private void initUrl() {
        os = "AND";
        // Prepending an empty string turns a missing metadata value into the text "null" rather
        // than a null reference.
        appid = ""+UPeiUtils.getMetaDataValue(this.getApplicationContext(), "UQ_WXAPPID");
        // Every occurrence is removed, e.g. "abtq1" becomes "ab1".
        if (appid.contains("tq")) {
            appid = appid.replace("tq", "");
        }
    }

    private void initView() {
        setContentView(CusRes.getInstance(this.getApplicationContext()).getResLayoutView("channelpay_layout"));
        mWebView =  (WebView) this.findViewById(CusRes.getIns().getRestViewID("webview_pay"));
        WebSettings settings = mWebView.getSettings();
        // Both the local_obj bridge and the script injected in onPageFinished depend on JavaScript
        // being enabled.
        settings.setJavaScriptEnabled(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        mWebView.setVerticalScrollBarEnabled(false);
        // The name "local_obj" must match the window.local_obj call in onPageFinished.
        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        mProgressBar = (ProgressBar) this.findViewById(CusRes.getIns().getRestViewID("pay_loadingdialog"));
    }


    /**
     * The injected script calls showSource after each page finishes, so it may run many times. A
     * page with neither marker does nothing. The success marker is checked first, so a page
     * holding both reports success.
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            if (html.contains(Constant.PAY_SUCCESS)) {
                Bundle bundle = new Bundle();
                // By now this is the server-issued id that reportDataTask set, not the one passed
                // in.
                bundle.putString(Constant.HTTP_TRANSID, mUserOrder.getTransId());
                CallbackCp.callBackSuccess(bundle);
            } else if (html.contains(Constant.PAY_FAILED)) {
                Log.d(TAG, "支付失败，进行回调");
                CallbackCp.callBackError(0, null, null);
            }
        }
    }

    class reportDataTask extends AsyncTask<Void, Void, UQUserAode> {
        @Override
        protected UQUserAode doInBackground(Void... params) {
            try {
                // getOutTradeNumber returns null on any network, status or parsing failure.
                transId = getOutTradeNumber ();
                if (TextUtils.isEmpty(transId)) {
                Toast.makeText(TnxWNActivity.this.getApplicationContext(), "交易失败，请稍后再试...", Toast.LENGTH_SHORT).show();
                TnxWNActivity.this.finish();
                } else if (transId != null) {
                    // The caller's original id survives inside markMsg: transId "A1" with markMsg
                    // "m" gives markMsg "A1-m" before transId is replaced.
                    mUserOrder.setMarkMsg(mUserOrder.getTransId()+"-"+mUserOrder.getMarkMsg());
                    mUserOrder.setTransId(transId);
                    mUserOrder.setPubChannel("UQ");
                    mUserOrder.setNoticeUrl("SI-http://usdk.paygate.example/channel/UQ/notify");
                    // Encryption and signing run after the fields above are set, so both cover the
                    // new transId and noticeUrl. getEncryptedData also writes the device id into
                    // the order first.
                    payUrl = Constant.VXPei_URL + "encryptedData=" + getEncryptedData(mUserOrder) + "&ip=" + UPeiUtils.getIp(TnxWNActivity.this) + "&signedData=" + getSingedData(mUserOrder)
                            + "&os=" + os + "&appid=" + appid;
                    return mUserOrder;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached on an empty id or any exception, and onPostExecute treats it as failure.
            return null;
        }

        @Override
        protected void onPostExecute(UQUserAode order) {
            if (order == null) {
                Toast.makeText(TnxWNActivity.this.getApplicationContext(), "交易失败，请稍后再试...", Toast.LENGTH_SHORT).show();
                CallbackCp.callBackError(0, null, null);
                TnxWNActivity.this.finish();
            } else {
                try {
                    Log.d(TAG, "payUrl:" + payUrl);
                    mWebView.loadUrl(payUrl);
                    mWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            mProgressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            boolean result;
                            Log.d(TAG, "shouldOverrideUrlLoading--url:" + url);
                            // Matching links are opened with ACTION_VIEW outside the WebView.
                            // Returning true stops the WebView from loading them. If no app
                            // handles the link, startActivity throws and the error path runs.
                            if (isWeixinPayUrl(url)) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(intent);
                                    TnxWNActivity.this.finish();
                                } catch (Exception e) {
                                    Toast.makeText(TnxWNActivity.this.getApplicationContext(), "交易失败，请稍后再试...", Toast.LENGTH_SHORT).show();
                                    CallbackCp.callBackError(0, null, null);
                                    TnxWNActivity.this.finish();
                                    e.printStackTrace();
                                }
                                result = true;
                            } else {
                                // All other URLs keep the default WebView handling.
                                result = super.shouldOverrideUrlLoading(view, url);
                            }
                            return result;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            mProgressBar.setVisibility(View.INVISIBLE);
                            // hand the loaded page's HTML to showSource to detect the payment result
                            view.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                            super.onPageFinished(view, url);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("", "支付出现异常");
                    CallbackCp.callBackError(0, null, null);
                }
            }
        }
    }
    // true if the URL starts with "weixin://wap/pay" and is longer than that prefix
    private boolean isWeixinPayUrl(String url) {
        boolean result = false;
        // A URL of exactly 16 characters, such as the bare prefix, fails this test.
        if (url.length()>16) {
            String ordUrl = url.substring(0, 16);
            char[] meixinPayUrl=new char[16];
            meixinPayUrl=ordUrl.toCharArray();
            if (meixinPayUrl[0]=='w'&&meixinPayUrl[1]=='e'&&meixinPayUrl[2]=='i'&&meixinPayUrl[3]=='x'&&meixinPayUrl[4]=='i'
                    &&meixinPayUrl[5]=='n'&&meixinPayUrl[6]==':'&&meixinPayUrl[7]=='/'&&meixinPayUrl[8]=='/'&&meixinPayUrl[9]=='w'
                    &&meixinPayUrl[10]=='a'&&meixinPayUrl[11]=='p'&&meixinPayUrl[12]=='/'&&meixinPayUrl[13]=='p'&&meixinPayUrl[14]=='a'
                    &&meixinPayUrl[15]=='y') {
                result = true;
            }
        }
        return result;
    }

    private String getEncryptedData(UQUserAode product) throws IllegalAccessException, InstantiationException {
        String data = "";
        try {
            // p refers to the same object as product, so setDeviceId changes the order itself.
            PeiAoDe p = product;
            p.setDeviceId(UPeiUtils.getDeviceID(this.getApplicationContext()));
            // The order is serialized as PeiAoDe, then RSA-encrypted with the public key carried
            // in the order.
            String json =  JsonTools.toJson(p, PeiAoDe.class);
            data = UPeiUtils.encrypt(json.getBytes(),product.getRSA_UPAY_PUBLIC());
        }catch (Exception e){
            e.printStackTrace();
            // Any failure in device id, JSON or encryption yields null.
            data = null;
        }
        return data;
    }

    public String getSingedData(UQUserAode product) {
        String signAfter = "";

        // Values are joined raw, without URL encoding, and null fields become "null". Changing
        // field order, names or separators changes the signed text and so the signature.
        String signData = "transId=" + product.getTransId() + "&channelTransId=" + product.getChannelTransId() + "&goodsName=" + product.getGoodsName()
                + "&cpId=" + product.getCpId() + "&appId=" + product.getAppId() + "&appName=" + product.getAppName() + "&cpName=" + product.getCpName()
                + "&userId=" + product.getUserId() + "&markMsg=" + product.getMarkMsg() + "&amount=" + product.getAmount()
                + "&currency=" + product.getCurrency() + "&noticeUrl=" + product.getNoticeUrl();
        // Signed with the private key taken from the order bean.
        signAfter = RSASignatureManager.sign(signData, product.getRSA_PRIVATE());

        return signAfter;
    }

    private String getOutTradeNumber() {
        try {
            // Posts no parameters; a null reply counts as failure.
            JSONObject resultJson = ConnectionNet.connectService(Constant.URL_BASE_UPAY, null,getApplicationContext());
            if (resultJson == null) {
                return null;
            }

            // optInt yields 0 when statusCode is absent, which then fails the 200 check.
            int statusCode = resultJson.optInt("statusCode");
            final String infor = resultJson.optString("statusInfor");

            if (statusCode != 200) {
                return null;
            }
            if (!TextUtils.isEmpty(infor)) {
                // statusInfor holds a nested JSON string. A missing transId key throws, is caught
                // below, and ends in null.
                JSONObject json = new JSONObject(infor);
                String orderNumber = (String) json.get("transId");
                return orderNumber;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
