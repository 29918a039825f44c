package com.ZallaVio.RunningGod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import loginserver.LoginServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's host under Robolectric: it starts the login server stand-in, starts the app as Android
 * does, and plays Android's part afterwards (the main looper, background tasks, and each activity
 * and service that the app starts). The start (AppStart) and the tests run the app through it.
 */
public final class App {

	public static LoginServer server;
	/** Our activities, in the order they were created. */
	public static final List<Activity> activities = new ArrayList<Activity>();
	/** Intents for screens outside the app (sign-in providers, the store, the browser...). */
	public static final List<Intent> outside = new ArrayList<Intent>();
	private static int unityLines;

	/** Starts the server, points the SDK at it, grants the permissions and creates MainActivity. */
	public static MainActivity launch() throws Exception {
		if (server == null) {
			server = new LoginServer(0);
		}
		System.setProperty("isgame.server.oauth", server.root());
		newProcess();
		server.posts.clear();
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		String[] permissions = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activities.add(activity);
		settle();
		return activity;
	}

	/** Android's part until nothing is left to do. */
	public static void settle() {
		until(() -> false, 400);
	}

	/** Android's part until the condition holds (or nothing is left to do for a while). */
	public static boolean until(BooleanSupplier done, int quietMillis) {
		long quietSince = System.currentTimeMillis();
		long end = quietSince + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			if (startNext() || ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) {
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince > quietMillis) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return done.getAsBoolean();
	}

	@SuppressWarnings("unchecked")
	private static boolean startNext() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent != null) {
			Class<?> cls = ours(intent);
			if (cls != null && Activity.class.isAssignableFrom(cls)) {
				activities.add(Robolectric.buildActivity((Class<Activity>) cls, intent).setup().get());
			} else {
				outside.add(intent);
			}
			return true;
		}
		intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (intent != null) {
			Class<?> cls = ours(intent);
			if (cls != null && Service.class.isAssignableFrom(cls)) {
				Robolectric.buildService((Class<Service>) cls, intent).create().startCommand(0, 1);
			}
			return true;
		}
		return false;
	}

	private static Class<?> ours(Intent intent) {
		if (intent.getComponent() == null) {
			return null;
		}
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/** The newest of our activities that is not finishing. */
	public static Activity top() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (!activities.get(i).isFinishing()) {
				return activities.get(i);
			}
		}
		return null;
	}

	/** The dialog on screen, if any: the newest one showing, unless another activity covers it. */
	public static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		Context owner = dialog.getContext();
		while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
			owner = ((ContextWrapper) owner).getBaseContext();
		}
		return owner == top() || !activities.contains(owner) ? dialog : null;
	}

	/** What Unity has been told since the last call. */
	public static List<String> unityMessages() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			lines.add(item.msg);
		}
		List<String> fresh = new ArrayList<String>(lines.subList(Math.min(unityLines, lines.size()), lines.size()));
		unityLines = lines.size();
		return fresh;
	}

	/** What a person sees: the dialog on screen, else the top activity, with their texts. */
	public static String screen() {
		Dialog dialog = dialog();
		Activity top = top();
		StringBuilder out = new StringBuilder(dialog != null ? "dialog " + dialog.getClass().getName()
				: "activity " + (top == null ? "none" : top.getClass().getName()));
		View root = dialog != null ? dialog.getWindow().getDecorView()
				: top == null ? null : top.getWindow().getDecorView();
		texts(root, out);
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(" | ").append(((TextView) view).getText());
		} else if (view instanceof ImageView && view.getContentDescription() != null) {
			out.append(" | [").append(view.getContentDescription()).append(']');
		} else if (view instanceof WebView) {
			out.append(" | page ").append(shadowOf((WebView) view).getLastLoadedUrl());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Clears what the SDK keeps in static fields, as a new process of the app would start. */
	private static void newProcess() throws Exception {
		activities.clear();
		outside.clear();
		unityLines = 0;
		String sdk = "com.ZallaVio.ISGameSDK.";
		for (String name : new String[] { "ISGame.mThisInstance", "ISGame.mCurActivity", "ISGame.mUnityActivity",
				"ISGame.mListener", "ResourceIDHelper.instance", "HttpReqTask.mContext" }) {
			set(sdk + name, null);
		}
		set(sdk + "Constants.ORIENTATION", -1);
		set(sdk + "Constants.ADVERTISING_ID", "");
		for (String name : new String[] { "mWebViewUI", "mAlertDialog", "loadingView" }) {
			set("com.nortera.util.UnityUtil." + name, null);
		}
		set("com.nortera.util.UnityUtil.DEBUG", true);
		net.emome.hamiapps.sdk.StoreService.setPaidTransaction(null);
	}

	private static void set(String field, Object value) throws Exception {
		int dot = field.lastIndexOf('.');
		Field f = Class.forName(field.substring(0, dot)).getDeclaredField(field.substring(dot + 1));
		f.setAccessible(true);
		f.set(null, value);
	}
}
