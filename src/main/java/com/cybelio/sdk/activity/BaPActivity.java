/*
 * Takes an order passed in the intent extras, gets a fresh transaction id from the server on a
 * background thread, then builds, encrypts and loads a payment page in a WebView. The id is
 * written onto both the task's argument and mUserOrder, while firstTransId keeps the original id
 * so it can be prefixed to the mark message. The WebViewClient shows progress while pages load and
 * hands matching app-scheme URLs to an external activity. After each page finishes it injects
 * script that passes the page HTML to InJavaScriptLocalObj, which reports success or failure
 * through CallbackCp by searching for marker strings.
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
import android.view.KeyEvent;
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
import com.cybelio.sdk.utils.UPeiUtils;

import org.json.JSONObject;

public class BaPActivity extends Activity {
	private WebView		mWebView;
	private ProgressBar mProgressBar;
	public String		transId;
	public String		firstTransId;
	/**
	 * Starts at 0 and is set to 1 only by showSource when the success marker is found.
	 */
	public int			PAY_STATE	= 0;						//1-支付成功
	private static final String			TAG			= "AliNetPagePayActivity ";
	private UQUserAode			mUserOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mUserOrder = (UQUserAode) bundle.getSerializable(Constant.PAYINFO_BEAN);
			// Captured before the background task overwrites the id on mUserOrder, so
			// onPostExecute can still prefix the original id.
			firstTransId = mUserOrder.getTransId();
		} else {
			CallbackCp.callBackError(0, null, null);
		}
		initView();
		// The task argument is the same object as mUserOrder, so doInBackground's id update
		// reaches both references.
		new reportDataTask().execute(mUserOrder);
	}

	private void initView() {
		// Resources are resolved by name through CusRes at runtime rather than through the R
		// constants.
		setContentView(CusRes.getInstance(getApplicationContext()).getResLayoutView("channelpay_layout"));
		mWebView = (WebView) findViewById(CusRes.getIns().getRestViewID("webview_pay"));
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		mWebView.setVerticalScrollBarEnabled(false);
		// The name "local_obj" must match the script injected in onPageFinished; that script is
		// the only path by which page HTML reaches showSource.
		mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");

		mProgressBar = (ProgressBar) findViewById(CusRes.getIns().getRestViewID("pay_loadingdialog"));
	}

	/**
	 * Sets the device id on the order, serializes it as PeiAoDe to JSON and encrypts the JSON
	 * bytes with the order's public key; any exception is printed and null is returned.
	 */
	private String getEncryptedData(UQUserAode userOrder)
			throws IllegalAccessException, InstantiationException {
		PeiAoDe payment = userOrder;
		String normalInfo = null;
		String encryptedData = null;
		try {
			payment.setDeviceId(UPeiUtils.getDeviceID(getApplicationContext()));
			normalInfo = JsonTools.toJson(payment, PeiAoDe.class);
			encryptedData = UPeiUtils.encrypt(normalInfo.getBytes(), userOrder.getRSA_UPAY_PUBLIC());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptedData;

	}

	/**
	 * Makes a blocking network call, so it runs from doInBackground; it returns transId only for
	 * statusCode 200 with non-empty statusInfor, e.g. statusInfor {"transId":"T1"} yields "T1",
	 * and null in every other case.
	 */
	public String getOutTradeNumber() {
		try {
			JSONObject resultJson = ConnectionNet.connectService(Constant.URL_BASE_UPAY, null, getApplicationContext());
			if (resultJson == null) {
				return null;
			}
			int statusCode = resultJson.optInt("statusCode");
			String infor = resultJson.optString("statusInfor");
			if (statusCode == 200) {
				if (!TextUtils.isEmpty(infor)) {
					JSONObject obj = new JSONObject(infor);
					String transId = (String) obj.get("transId");
					return transId;
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String html) {
			// Plain substring search on the HTML with success checked first, so a page holding
			// both markers counts as success.
			if (html.contains(Constant.PAY_SUCCESS)) {
				PAY_STATE = 1;
				Bundle bundle = new Bundle();
				bundle.putString(Constant.HTTP_TRANSID, mUserOrder.getTransId());
				CallbackCp.callBackSuccess(bundle);
			} else if (html.contains(Constant.PAY_FAILED)) {
				Log.d(TAG, "支付失败，进行回调");
				CallbackCp.callBackError(0, null, null);
			}
		}
	}

	class reportDataTask extends AsyncTask<Object, Void, UQUserAode> {

		private String	encryptedData;

		@Override
		protected UQUserAode doInBackground(Object... params) {
			try {
				transId = getOutTradeNumber();
				// A null or empty id finishes the activity and falls through to return null.
				if (!TextUtils.isEmpty(transId)) {
					UQUserAode aode = (UQUserAode) params[0];
					if (transId != null) {
						aode.setTransId(transId);
						mUserOrder.setTransId(transId);
						return aode;
					}
				} else {
					Toast.makeText(getApplicationContext(), "交易失败，请稍后再试...", Toast.LENGTH_SHORT).show();
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(UQUserAode result) {
			if (result != null) {
				try {
					// With firstTransId "A1" and mark message "m" this becomes "A1-m".
					result.setMarkMsg(firstTransId + "-" + result.getMarkMsg());
					result.setPubChannel("UQ");
					result.setNoticeUrl("SI-http://usdk.gamepay.example/channel/UQ/notify");
					encryptedData = getEncryptedData(result);
					mWebView.loadUrl(Constant.payUrl + encryptedData);
					mWebView.setWebViewClient(new WebViewClient() {

						@Override
						public void onPageStarted(WebView view, String url, Bitmap favicon) {
							mProgressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							// A matching URL is opened with ACTION_VIEW in another app and this
							// activity finishes; the method still returns the superclass result.
							if (url.contains("alipays://platformapi")) {
								try {
									Intent intent = new Intent(Intent.ACTION_VIEW,
											Uri.parse(url));
									startActivity(intent);
									finish();

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							return super.shouldOverrideUrlLoading(view, url);
						}

						@Override
						public void onPageFinished(WebView view, String url) {
							// Runs after every finished page, so each page in the flow is scanned
							// for the result markers.
							mProgressBar.setVisibility(View.INVISIBLE);
							// 把页面内容交给 local_obj 以判断支付结果
							view.loadUrl("javascript:window.local_obj.showSource('<head>'+"
									+ "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
							super.onPageFinished(view, url);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("", "支付出现异常");
					CallbackCp.callBackError(0, null, null);
				}
			} else {
				// Reached when no transaction id was obtained or doInBackground threw.
				Toast.makeText(getApplicationContext(), "交易失败，请稍后再试...", Toast.LENGTH_SHORT).show();
				CallbackCp.callBackError(0, null, null);
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, not only back, closes the activity and consumes the event, and no callback is
		// sent.
		finish();
		return true;
	}
}
