/*
 * Wraps reflective class lookup, method lookup and invocation so that every failure becomes a
 * logged FontUtilException, and uses them to make a file readable by everyone.
 */
package com.brinotro.fontmgr;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class FontUtil {

	private static final String LOGTAG = "FontUtil";

	/**
	 * ClassNotFoundException and LinkageError both become a FontUtilException after a verbose log
	 * entry.
	 */
	static final Class<?> forName(String name) throws FontUtilException {
		String msg = null;
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			msg = "Class not found " + name;
		} catch (LinkageError e) {
			msg = "Link error for " + name;
		}
		Log.v(LOGTAG, msg);
		throw new FontUtilException(msg);
	}

	static final Method getMethod(Class<?> cls, String method_name,
			Class<?>[] paraTypes) throws FontUtilException {
		try {
			return cls.getMethod(method_name, paraTypes);
		} catch (NoSuchMethodException e) {
		}
		String msg = "Class: " + cls.getName() + " has no method: " + method_name
			+ " with para types: " + paraTypes;
		Log.v(LOGTAG, msg);
		throw new FontUtilException(msg);
	}

	/**
	 * Every reflection failure, including an exception thrown by the invoked method itself,
	 * becomes a FontUtilException; the original cause is not attached.
	 */
	static final Object invoke(Method method, Object receiver, Object[] args)
		throws FontUtilException {
			try {
				return method.invoke(receiver, args);
			} catch (NullPointerException e) {
				String msg = "Null pointer found when invoke method: "
					+ method + " receiver: " + receiver
					+ " args: " + args;
				Log.v(LOGTAG, msg);
				throw new FontUtilException(msg);
			} catch (IllegalAccessException e) {
				String msg = "IllegalAccess for method: "
					+ method.getName() + " receiver: " + receiver
					+ " args: " + args;
				Log.v(LOGTAG, msg);
				throw new FontUtilException(msg);
			} catch (IllegalArgumentException e) {
				String msg = "IllegalArgument for method: "
					+ method.getName() + " receiver: " + receiver
					+ " args: " + args;
				Log.v(LOGTAG, msg);
				throw new FontUtilException(msg);
			} catch (InvocationTargetException e) {
				String msg = "InvocationTarget for method: "
					+ method.getName() + " receiver: " + receiver
					+ " args: " + args;
				Log.v(LOGTAG, msg);
				throw new FontUtilException(msg);
			}
		}

	/**
	 * Calls File.setReadable(true, false) reflectively, granting read permission to everyone
	 * rather than only the owner; if the lookup or the call fails, the file keeps its permissions
	 * and nothing is reported.
	 */
	static void setReadable(File f) {
		Class<?> cls = f.getClass();
		try {

			Method setReadableMethod = getMethod(cls, "setReadable", new Class<?>[]{boolean.class, boolean.class});
			invoke(setReadableMethod, f, new Object[]{true, false});

		}
		catch(FontUtilException e) {
			//ignore,bypass
		}
	}

	/**
	 * Closes a stream that a failure may have left open; a null stream or a failing close is
	 * ignored.
	 */
	static void closeQuietly(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
			//ignore
		}
	}

}
