package com.valmelor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.valmelor.sdk.internal.EventDispatcher;
import com.valmelor.sdk.internal.GameSdk;
import com.valmelor.sdk.internal.GameSdkApi;
import com.valmelor.sdk.internal.PluginApi;
import com.valmelor.sdk.util.CallTracker;
import com.valmelor.sdk.util.Logger;

/** SDK 接口 */
@Keep
public final class KYGameSdk {
	/**
	 * Static-only facade. The constructor throws, so even reflective instantiation fails instead
	 * of creating a stray instance.
	 */
	private KYGameSdk() {
		throw new IllegalStateException("Can't instantiation!");
	}

	/**
	 * 合作CP应该在 {@link android.app.Application#attachBaseContext(Context)} 方法中调用此方法
	 *
	 * @param base  {@link android.app.Application} 的 BaseContext
	 */
	public static void attachBaseContext(@NonNull Context base) {
		// Checks null at the public boundary so the caller gets a clear message, not a failure
		// deeper inside the implementation.
		if (base == null) throw new NullPointerException("base is null.");

		getImpl().attachBaseContext(base);
	}

	/**
	 * 返回已登录用户数据
	 */
	@PluginApi
	@Nullable
	public static UserInfo getLoggedUser() {
		return getImpl().getLoggedUser();
	}

	/** 是否已登录，存在登录用户，返回 {@code true} */
	@PluginApi
	public static boolean isLogged() {
		// Logged-in state is not stored separately. It is exactly "the implementation returns a
		// non-null user".
		return getLoggedUser() != null;
	}

	/**
	 * 处理退出游戏
	 *
	 * @see EventsReceiver#onExitGame()
	 */
	public static void handleExitGame() {
		// User-facing flows are recorded by name before delegating. The lifecycle forwarders below
		// are not tracked.
		CallTracker.track("handleExitGame");
		getImpl().handleExitGame();
	}

	/**
	 * SDK初始化
	 *
	 * @param context 上下文
	 */
	public static void initialize(@NonNull Context context) {
		if (context == null) throw new NullPointerException("context is null.");

		getImpl().initialize(context);
	}

	/** 登录，登陆成功会回调 {@link EventsReceiver#onLoginSuccess} 登陆失败或取消回调 {@link EventsReceiver#onLoginFailure} */
	public static void launchLogin() {
		CallTracker.track("launchLogin");
		getImpl().launchLogin();
	}

	/**
	 * 启动支付<p/>
	 * 支付成功回调 {@link EventsReceiver#onPaySuccess}<p/>
	 * 支付失败回调 {@link EventsReceiver#onPayFailure}<p/>{@link PayRequest}<p/>
	 *
	 * @param payRequest 支付信息
	 * @see PayRequest.Builder#Builder(int)
	 */
	public static void launchPay(@NonNull PayRequest payRequest) {
		CallTracker.track("launchPay");
		getImpl().launchPay(payRequest);
	}

	/** 弹出实名认证 */
	public static void launchRealnameAuth() {
		CallTracker.track("launchRealnameAuth");
		getImpl().launchRealnameAuth();
	}

	/** 登出 */
	public static void logout() {
		CallTracker.track("logout");
		getImpl().logout();
	}

	/**
	 * 主Activity的 {@code onCreate()} 中调用此方法
	 *
	 * @param activity 合作CP主Activity
	 */
	public static void onMainActivityCreate(@NonNull Activity activity) {
		if (activity == null) throw new NullPointerException("activity is null.");

		getImpl().onMainActivityCreate(activity);
	}

	/** 合作CP主Activity的 {@code onDestroy()} 中调用此方法 */
	public static void onMainActivityDestroy() {
		getImpl().onMainActivityDestroy();
	}

	/**
	 * 合作CP主Activity的 {@code onNewIntent()} 中调用此方法
	 *
	 * @param intent  合作CP主Activity的 {@code onNewIntent} 中的intent参数
	 */
	public static void onMainActivityNewIntent(@Nullable Intent intent) {
		getImpl().onMainActivityNewIntent(intent);
	}

	/** 合作CP主Activity的 {@code onPause()} 中调用此方法 */
	public static void onMainActivityPause() {
		getImpl().onMainActivityPause();
	}

	/** 合作CP主Activity的 {@code onRestart()} 中调用此方法 */
	public static void onMainActivityRestart() {
		getImpl().onMainActivityRestart();
	}

	/** 合作CP主Activity的 {@code onResume()} 中调用此方法 */
	public static void onMainActivityResume() {
		getImpl().onMainActivityResume();
	}

	/**
	 * 合作CP主Activity的 {@code onActivityResult()} 中调用此方法
	 * @see Activity#onActivityResult
	 */
	public static void onMainActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		getImpl().onMainActivityResult(requestCode, resultCode, data);
	}

	/** 合作CP主Activity的 {@code onStop()} 中调用此方法 */
	public static void onMainActivityStop() {
		getImpl().onMainActivityStop();
	}

	/**
	 * 注册一个 {@link EventsReceiver} 来监听USDK事件
	 *
	 * @param receiver USDK事件通知对象
	 */
	public static void registerEventsReceiver(EventsReceiver receiver) {
		CallTracker.track("registerEventsReceiver");
		// Receivers go straight to the dispatcher, not through the implementation. There is no
		// null check here.
		EventDispatcher.INSTANCE.addReceiver(receiver);
	}

	/**
	 * 上报用户角色信息
	 *
	 * @param roleInfo 角色信息
	 */
	public static void reportRoleInfo(@NonNull RoleInfo roleInfo) {
		// The tracked name is "roleInfo", unlike the other calls, which track their own method
		// name.
		CallTracker.track("roleInfo");
		getImpl().reportRoleInfo(roleInfo);
	}

	/**
	 * 批量申请权限
	 *
	 * @param activity 申请权限的Activity
	 */
	public static void requestPermissions(@NonNull Activity activity) {
		CallTracker.track("requestPermissions");
		// Tracking runs before the null check, so a call with a null activity is still recorded
		// before it throws.
		if (activity == null) throw new NullPointerException("activity is null.");

		getImpl().requestPermissions(activity);
	}

	/**
	 * 合作CP主Activity的 {@link Activity#onRequestPermissionsResult(int, String[], int[])} 中调用此方法
	 * @see Activity#onRequestPermissionsResult(int, String[], int[])
	 */
	public static void onRequestPermissionsResult(int requestCode,
	                                              String[] permissions,
	                                              int[] grantResults) {
		getImpl().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}


	/**
	 * 控制日志打印
	 *
	 * @param enabled true 打印日志 false 不打印日志
	 */
	public static void setLogEnabled(boolean enabled) {
		// Switches logging globally and does not touch the implementation, so it can be called at
		// any time.
		Logger.setSLogEnabled(enabled);
	}

	/**
	 * Resolves the shared instance on every call rather than caching it in a field.
	 */
	private static GameSdkApi getImpl() {
		return GameSdk.getInstance();
	}
}
