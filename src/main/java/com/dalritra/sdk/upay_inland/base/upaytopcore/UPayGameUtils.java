/*
 * Static helpers that format the device time zone offset, make sure a notice URL carries the "SI-"
 * prefix, and turn app metadata into stored debug flags. initMode reads "TQ_debugMode" and calls
 * setDebugMode, which first calls setLogDebug to map "UQMODE" onto UPayGameSDK.isUQLogMode and the
 * "LogDebugMode" preference, then stores "DebugMode". Missing or unreadable metadata always ends
 * in false. The MD5 and hex helpers are private and only call each other.
 */
package com.dalritra.sdk.upay_inland.base.upaytopcore;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dalritra.sdk.upay_inland.base.core.UPayGameChannelHelper;
import com.dalritra.sdk.upay_inland.base.upaytopbean.UserOrder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.TimeZone;

public class UPayGameUtils {
	/**
	 * 获取本地手机的时区（原始偏移，不含夏时制）
	 * 
	 * @return 返回的字符串例如：USDK**时区    GMT+08:00  USDK**时区
	 */
	public static String getCurrentTimeZone() {
		TimeZone timZone = TimeZone.getDefault();
		// The raw offset leaves out daylight saving, so in summer time it can differ from the
		// current offset; 28800000 ms gives "GMT+08:00".
		int raw = timZone.getRawOffset();
		String timer = "USDK**时区    " + createGmtOffsetString(true, true, raw)
				+ "  USDK**时区";
		LogHelper.out("UPayGameUtils-->getCurrentTimeZone-->USDK当前时区=",
				timer);
		return timer;
	}

	/**
	 * 将毫秒偏移格式化为 GMT+hh:mm 形式
	 */
	private static String createGmtOffsetString(boolean includeGmt,
			boolean includeMinuteSeparator, int offsetMillis) {
		// Integer division drops leftover seconds; the sign is split off so both parts are
		// positive, e.g. -12600000 ms is -210 minutes, giving "GMT-03:30".
		int offsetMinutes = offsetMillis / 60000;
		char sign = '+';
		if (offsetMinutes < 0) {
			sign = '-';
			offsetMinutes = -offsetMinutes;
		}
		// Capacity 9 fits the longest form, "GMT+hh:mm".
		StringBuilder builder = new StringBuilder(9);
		if (includeGmt) {
			builder.append("GMT");
		}
		builder.append(sign);
		appendNumber(builder, 2, offsetMinutes / 60);
		if (includeMinuteSeparator) {
			builder.append(':');
		}
		appendNumber(builder, 2, offsetMinutes % 60);
		return builder.toString();
	}

	private static class MD5Util {
		static MessageDigest getDigest() {
			try {
				return MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e);
			}
		}

		public static byte[] md5(byte[] data) {
			// A new digest is created on each call, so no digest state is shared between calls.
			return getDigest().digest(data);
		}

		public static byte[] md5(String data) {
			// getBytes uses the platform default charset, so hashes of non-ASCII text depend on
			// it.
			return md5(data.getBytes());
		}

		public static String md5Hex(byte[] data) {
			return HexUtil.toHexString(md5(data));
		}

		public static String md5Hex(String data) {
			return HexUtil.toHexString(md5(data));
		}

	}

	private static class HexUtil {
		private static final String HEX_CHARS = "0123456789abcdef";

		public static String toHexString(byte[] b) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < b.length; i++) {
				// The byte is sign-extended to int before shifting, and the 0x0f mask keeps only
				// the high nibble; byte 0xAB gives "ab".
				sb.append(HEX_CHARS.charAt((b[i] >>> 4) & 0x0f));
				sb.append(HEX_CHARS.charAt(b[i] & 0x0f));
			}
			return sb.toString();
		}

		public static byte[] toByteArray(String s) {
			// Two characters make one byte, so a trailing odd character is ignored.
			byte[] buf = new byte[s.length() / 2];
			int j = 0;
			for (int i = 0; i < buf.length; i++) {
				buf[i] = (byte) ((Character.digit(s.charAt(j++), 16) << 4) | Character
						.digit(s.charAt(j++), 16));
			}
			return buf;
		}

	}

	private static void appendNumber(StringBuilder builder, int count, int value) {
		String string = Integer.toString(value);
		// Pads with zeros up to count digits but never truncates: count 2 and value 5 give "05",
		// value 123 stays "123".
		for (int i = 0; i < count - string.length(); i++) {
			builder.append('0');
		}
		builder.append(string);
	}

	public static UserOrder resetNoticeUrl(UserOrder product) {
		// The notice URL must not be null; the prefix is added only once, so calling this again
		// leaves the URL unchanged.
		String noticeUrl = product.getNoticeUrl();
		if (!noticeUrl.startsWith("SI-")) {
			noticeUrl = "SI-" + noticeUrl;
			product.setNoticeUrl(noticeUrl);
		}
		return product;
	}

	public static void initMode(Context mContext) {
		// 需要对app中的进行判断 是否为debugMode模式
		if (UPayGameChannelHelper.getMetaDataValue(mContext, "TQ_debugMode") != null) {
			try {
				// The metadata value must be a Boolean; any other type makes the cast throw and
				// the catch falls back to false.
				boolean debugMode = (Boolean) UPayGameChannelHelper
						.getMetaDataValue(mContext, "TQ_debugMode");
				if (debugMode) {
					LogHelper.out(
							"UPayGameSDK>---initApplication>---initApplication>---testuser",
							"0>>>>>" + debugMode);
					setDebugMode(mContext, true);
					LogHelper.out(
							"UPayGameSDK>---initApplication>---initApplication>--- 设置debug模式",
							"测试环境开始");
					Log.e("USDK", "--------测试环境开始--------");
				} else {

					LogHelper.out(
							"UPayGameSDK>---initApplication>---initApplication>---testuser",
							"1>>>>>" + debugMode);
					setDebugMode(mContext, false);
					LogHelper.out(
							"UPayGameSDK>---initApplication>---initApplication>--- 设置debug模式",
							"线上环境开始");
				}
				LogHelper
						.out("UPayGameSDK>---initApplication>---initApplication>---testuser  debugMode",
								"" + debugMode);
			} catch (Exception e) {
				e.printStackTrace();
				LogHelper.out(
						"UPayGameSDK>---initApplication>---testuser",
						"2>>>>>exception");
				setDebugMode(mContext, false);
				LogHelper
						.out("UPayGameSDK>---initApplication>---upay 异常设置debug模式",
								"线上环境开始");
			}
		} else {
			LogHelper.out("UPayGameSDK>---initApplication>---testuser",
					"3>>>>>false");
			setDebugMode(mContext, false);
			LogHelper
					.out("UPayGameSDK>---initApplication>---upay 设置debug模式",
							"线上环境开始");
		}

	}

	private static void setDebugMode(Context mContext, boolean flag) {
		try {
			// Runs first, so the log flag is set before the log calls below.
			setLogDebug(mContext);
			LogHelper.out("UPayGameSDK>---setDebugMode>---",
					"SDK 游戏setDebugMode启动");
			// SharedPreferences中存入一个是否是开发模式的boolean变量
			SharedPreferences settings = mContext.getSharedPreferences(
					"DebugMode", Context.MODE_PRIVATE);
			SharedPreferences.Editor editer = settings.edit();
			editer.putBoolean("DebugMode", flag);
			// commit writes synchronously, so the flag is stored before the method goes on.
			editer.commit();
			LogHelper.out("UPayGameSDK>---setDebugMode>---UPay debugMode===",
					flag);
			// The online or test address is only fetched and logged here, not stored.
			if (!flag) {
				// 若为线上模式 则取线上的受理地址
				String usdkOnline = UPayGameChannelHelper
						.getUsdkUrlOnline(mContext);
				LogHelper
						.out("UPayGameSDK>---setDebugMode>---setDebugMode(Context context, boolean flag)>---usdkOnline===",
								usdkOnline);
			} else {
				String usdkUrlTest = UPayGameChannelHelper
						.getUsdkUrlTest(mContext);
				LogHelper
						.out("UPayGameSDK>---setDebugMode>---setDebugMode(Context context, boolean flag)>---usdkTest===",
								usdkUrlTest);
			}
			LogHelper.out("UPayGameSDK>---setDebugMode>--- 设置debug模式",
					"结束");
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.out("UPayGameSDK>---setDebugMode>--- 设置debug模式",
					"结束：出现异常");
		}
	}

	private static void setLogDebug(Context mContext) {
		// Absent metadata gives false, Integer 0 gives true, any other integer gives false, and a
		// non-Integer value throws on the cast and is caught as false.
		Object meta = UPayGameChannelHelper.getMetaDataValue(mContext, "UQMODE");
		SharedPreferences settings = mContext.getSharedPreferences(
				"LogDebugMode", Context.MODE_PRIVATE);
		SharedPreferences.Editor editer = settings.edit();
		if (meta == null) {
			UPayGameSDK.isUQLogMode = false;
			editer.putBoolean("LogDebugMode", false);
		} else {
			try {
				int UQMODE = (Integer) meta;
				if (UQMODE == 0) {
					UPayGameSDK.isUQLogMode = true;
					editer.putBoolean("LogDebugMode", true);
				} else {
					UPayGameSDK.isUQLogMode = false;
					editer.putBoolean("LogDebugMode", false);
				}

			} catch (Exception e1) {
				e1.printStackTrace();
				UPayGameSDK.isUQLogMode = false;
				editer.putBoolean("LogDebugMode", false);
			}
		}
		// One commit after all branches stores whichever value was put.
		editer.commit();
	}

}
