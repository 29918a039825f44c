package com.ZallaVio.RunningGod;

import android.app.Activity;
import android.content.Context;

import com.nortera.util.UnityUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the app under Robolectric, then plays Unity's part with the calls given in
 * -Dcalls, separated by ';', each a method name of MainActivity (public) or UnityUtil (static) and
 * its arguments, separated by '|'. A String[] parameter takes the rest of the arguments; an
 * Activity or Context parameter gets MainActivity. After each call it prints what the call returned,
 * what Unity was told and what is on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		MainActivity activity = App.launch();
		UnityUtil.Instantiate(activity);
		System.out.println("started: " + App.screen());
		for (String call : System.getProperty("calls", "").split(";")) {
			if (call.trim().isEmpty()) {
				continue;
			}
			String[] words = call.trim().split("\\|", -1);
			String[] args = Arrays.copyOfRange(words, 1, words.length);
			Method method = find(words[0], args.length);
			Object returned = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : activity, convert(method, args, activity));
			App.settle();
			System.out.println("> " + call.trim());
			if (method.getReturnType() != void.class) {
				System.out.println("  returned: " + returned);
			}
			for (String message : App.unityMessages()) {
				System.out.println("  Unity was told: " + message);
			}
			while (!App.outside.isEmpty()) {
				System.out.println("  started outside the app: " + App.outside.remove(0).toUri(0));
			}
			System.out.println("  on screen: " + App.screen());
		}
	}

	private static Method find(String name, int argCount) {
		for (Class<?> owner : new Class<?>[] { MainActivity.class, UnityUtil.class }) {
			for (Method method : owner.getMethods()) {
				if (method.getName().equals(name) && (owner == MainActivity.class || Modifier.isStatic(method.getModifiers()))) {
					long takes = Arrays.stream(method.getParameterTypes()).filter(t -> !Context.class.isAssignableFrom(t)).count();
					boolean rest = takes > 0 && method.getParameterTypes()[method.getParameterCount() - 1] == String[].class;
					if (takes == argCount || rest && argCount >= takes - 1) {
						return method;
					}
				}
			}
		}
		throw new IllegalArgumentException("no method " + name + " taking " + argCount + " arguments");
	}

	private static Object[] convert(Method method, String[] args, Activity activity) {
		Class<?>[] types = method.getParameterTypes();
		Object[] values = new Object[types.length];
		int next = 0;
		for (int i = 0; i < types.length; i++) {
			if (Context.class.isAssignableFrom(types[i])) {
				values[i] = activity;
			} else if (types[i] == String[].class) {
				values[i] = Arrays.copyOfRange(args, next, args.length);
				next = args.length;
			} else if (types[i] == int.class) {
				values[i] = Integer.parseInt(args[next++]);
			} else if (types[i] == boolean.class) {
				values[i] = Boolean.parseBoolean(args[next++]);
			} else {
				values[i] = args[next++];
			}
		}
		return values;
	}
}
