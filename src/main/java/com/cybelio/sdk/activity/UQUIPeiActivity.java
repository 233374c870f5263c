/*
 * Shows the payment method chooser. onCreate checks that the extras hold an order bean, then lays
 * out a close icon and two payment options. Each option forwards the unchanged extras bundle to
 * BaPActivity or TnxWNActivity and closes this screen. Close reports an error to CallbackCp.
 */
package com.cybelio.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybelio.sdk.bean.UQUserAode;
import com.cybelio.sdk.callback.CallbackCp;
import com.cybelio.sdk.utils.CusRes;

public class UQUIPeiActivity extends Activity {
	private CusRes cusRes;

	private ImageView imvDelete;//关闭
	private TextView tvBabaPay;//爸爸赔
	private TextView tvVxPay;//微信
	private UQUserAode mUserOrder;//用户请求参数
	private Bundle bundle;

	/**
	 * Becomes true only when the extras contain the order bean.
	 */
	private boolean isCanpay = false;//参数是否符合支付请求
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		bundle = this.getIntent().getExtras();
		if(bundle != null){
			mUserOrder = (UQUserAode) bundle.getSerializable(Constant.PAYINFO_BEAN);
			if (mUserOrder != null){
				isCanpay = true;
			} else {
				CallbackCp.callBackError(0, null, null);
			}
		}else {
			CallbackCp.callBackError(0, null, null);
		}
		// finish() does not end onCreate, so the views and listeners are still set up; the click
		// handlers therefore check isCanpay again.
		if (!isCanpay) finish();

		initView();
		initListener();
	}

	private void initListener() {

		imvDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closing the chooser is reported to the caller as a failed payment.
				CallbackCp.callBackError(0, null, null);
				UQUIPeiActivity.this.finish();
			}
		});

		tvBabaPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isCanpay) {
					Intent intent = new Intent();
					intent.setClass(UQUIPeiActivity.this, BaPActivity.class);
					// The whole original bundle is passed on so the next activity finds the order
					// under Constant.PAYINFO_BEAN.
					intent.putExtras(bundle);
					startActivity(intent);
					UQUIPeiActivity.this.finish();
				}
			}
		});

		tvVxPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isCanpay) {
					Intent intent = new Intent();
					intent.setClass(UQUIPeiActivity.this, TnxWNActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					UQUIPeiActivity.this.finish();
				}
			}
		});
	}

	private void initView() {
		cusRes = CusRes.getInstance(this.getApplicationContext());
		// Layout and view ids are resolved by name at runtime through CusRes, and this must happen
		// before the findViewById calls.
		setContentView(cusRes.getResLayoutView("uq_pay_layout"));

		imvDelete = (ImageView) findViewById(CusRes.getIns().getRestViewID("uq_delete_iv"));
		tvBabaPay = (TextView) findViewById(CusRes.getIns().getRestViewID("uq_babapei_tv"));
		tvVxPay = (TextView) findViewById(CusRes.getIns().getRestViewID("uq_vx_tv"));


	}
}
