package com.cybelio.sdk;

public final class R {
	/**
	 * 字符串
	 *
	 */
	public static final class string {
		public static final int uq_txt_pay_failed = 0x7f050024;
		public static final int uq_txt_server_error_tip = 0x7f050025;
		public static final int uq_txt_order_dealing = 0x7f050027;
		public static final int upay_sdk_txt_service_error = 0x7f050026;
	}
	/**
	 * layout布局文件
	 *
	 */
	public static final class layout {
		public static final int channelpay_layout = 0x7f030018;
		public static final int uq_pay_layout = 0x7f030019;
	}
	/**
	 * id名称
	 *
	 */
	public static final class id {
		public static final int webview_pay = 0x7f0900c6;
		public static final int pay_loadingdialog = 0x7f0900c7;
		public static final int uq_pay_layout = 0x7f0900c8;
		public static final int uq_pay_type_tv = 0x7f0900c9;
		public static final int uq_babapei_tv = 0x7f0900ca;
		public static final int uq_vx_tv = 0x7f0900cb;
		public static final int uq_delete_iv = 0x7f0900cc;
	}

	/**
	 * 图片
	 *
	 */
	public static final class drawable {
		public static final int default_uq_pay = 0x7f02003f;
		public static final int default_uq_pay_head = 0x7f020041;
		public static final int default_uq_babapei_button_selector = 0x7f02003d;
		public static final int default_uq_babapei = 0x7f02003c;
		public static final int default_uq_babapei_press = 0x7f02003e;
		public static final int default_uq_vx_button_selector = 0x7f020042;
		public static final int default_uq_vx_pay = 0x7f020043;
		public static final int default_uq_vx_pay_press = 0x7f020044;
		public static final int default_uq_pay_delete = 0x7f020040;
		public static final int icon_largeloading = 0x7f020046;
	}

	public static final class anim {
		public static final int large_progressbar_animator = 0x7f0b0000;
	}
}
