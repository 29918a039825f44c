/*
 * Resolves view ids by name from the app's resources and acts on the screen App reports as
 * current: the showing dialog if there is one, otherwise the top activity. Clicks, alert presses
 * and answered results call App.settle afterwards, so callers can assert at once; type does not.
 * posts and lastPost filter the posts recorded by App.server by their page field.
 */
package com.ZallaVio.RunningGod;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The user's part in the tests: what a person clicks, types and answers. */
public final class Ui {

	public static View view(String idName) {
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id",
				RuntimeEnvironment.getApplication().getPackageName());
		Dialog dialog = App.dialog();
		// A showing dialog takes precedence, so views of the activity under it cannot be reached.
		return dialog != null ? dialog.findViewById(id) : App.top().findViewById(id);
	}

	public static void click(String idName) {
		view(idName).performClick();
		App.settle();
	}

	public static void type(String idName, String text) {
		((TextView) view(idName)).setText(text);
	}

	/** The title and message of the alert on screen. */
	public static String alert() {
		ShadowAlertDialog alert = shadowOf((AlertDialog) App.dialog());
		// An empty title leaves the result starting with ": ".
		return alert.getTitle() + ": " + alert.getMessage();
	}

	public static void press(int alertButton) {
		((AlertDialog) App.dialog()).getButton(alertButton).performClick();
		App.settle();
	}

	/** Answers the newest screen started outside the app, as its user would. */
	public static void answer(int resultCode, Intent data) {
		// Delivers the result to the top activity as the reply to the newest outside intent,
		// removing it so that each intent is answered only once.
		shadowOf(App.top()).receiveResult(App.outside.remove(App.outside.size() - 1), resultCode, data);
		App.settle();
	}

	/** Makes the given package's activity the top running task. */
	public static void topTask(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// This single task replaces any task list set before.
		task.topActivity = new ComponentName(packageName, packageName + ".MainActivity");
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Arrays.asList(task));
	}

	public static List<Map<String, String>> posts(String page) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		// The list is locked while it is read because posts can be recorded from other threads
		// while a test waits.
		synchronized (App.server.posts) {
			for (Map<String, String> post : App.server.posts) {
				if (page.equals(post.get("page"))) {
					found.add(post);
				}
			}
		}
		return found;
	}

	public static Map<String, String> lastPost(String page) {
		List<Map<String, String>> found = posts(page);
		// Null when the page got no post, otherwise the most recent one.
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}
}
