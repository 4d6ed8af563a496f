/*
 * Stand-in for the system's activity manager under Robolectric: getDefault() hands out an
 * IActivityManager that keeps one system Configuration. getConfiguration returns a copy of it and
 * updatePersistentConfiguration stores the one it is given; every other call answers nothing.
 */
package com.brinotro.fontmgr.stubs;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.res.Configuration;

import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
public class ShadowActivityManagerNative {
	private static final Configuration configuration = new Configuration();

	private static final IActivityManager activityManager = (IActivityManager) Proxy.newProxyInstance(
			IActivityManager.class.getClassLoader(), new Class<?>[] {IActivityManager.class},
			(proxy, method, args) -> {
				switch (method.getName()) {
				case "getConfiguration":
					return new Configuration(configuration);
				case "updatePersistentConfiguration":
					configuration.setTo((Configuration) args[0]);
					return null;
				default:
					return null;
				}
			});

	@Implementation
	protected static IActivityManager getDefault() {
		return activityManager;
	}
}
