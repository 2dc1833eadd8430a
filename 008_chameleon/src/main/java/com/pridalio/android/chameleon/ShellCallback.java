package com.pridalio.android.chameleon;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Backs dynamic proxies. id, info and toString are answered here, and any other call stores its
 * arguments in _info. Every other call returns null, so proxied methods other than id need void or
 * object return types.
 */
public class ShellCallback implements InvocationHandler {

	public int _id;
	public Message _info;
	Class<?> _callbackClass;

	public ShellCallback(int id) {
		_id = id;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Log.d("chameleon", "ShellCallback.invoke," + method + ",args=" + ((args != null) ? args.length : 0));

		if (method.getName().equals("toString")) {
			// toProxy must have run first, or _callbackClass is null.
			return _callbackClass.toString();
		}
		else if (method.getName().equals("id")) {
			return _id;
		}
		else if (method.getName().equals("info")) {
			return _info;
		}
		else if (method.getName().equals("onCallback") && args != null && args.length == 2) {
			// For a two-argument onCallback, the first non-null argument must have a public
			// getInfo method returning a Message.
			Object info = (args[0] != null) ? args[0] : args[1];
			_info = new Message((Message) info.getClass().getMethod("getInfo").invoke(info));
		}
		else {
			Message msg = new Message();
			if (args != null) {
				for (Object param : args) {
					Log.d("chameleon", "ShellCallback.invoke," + param);
					if (param instanceof Boolean) {
						msg.addBoolean((Boolean) param);
					}
					else if (param instanceof Integer) {
						msg.addInteger((Integer) param);
					}
					else if (param instanceof Long) {
						msg.addLong((Long) param);
					}
					else if (param instanceof String) {
						msg.addString((String) param);
					}
					else {
						// Anything other than Boolean, Integer, Long or String, null included, is
						// stored as a pointer.
						msg.addPointer(param);
					}
				}
			}
			_info = msg;
		}
		return null;
	}

	public Object toProxy(Class<?> cls) {
		Class<?>[] interfaces = new Class<?>[] { cls };
		Object proxy = Proxy.newProxyInstance(cls.getClassLoader(), interfaces, this);
		_callbackClass = cls;
		return proxy;
	}

	public interface TestCallback {
		public void onCallback();
	}

	/**
	 * Calls the callback three times, one second apart, on a new thread, so it must accept calls
	 * off the caller's thread.
	 */
	public static void test(final TestCallback callback) {
		Log.w("chameleon", "ShellCallback.test");
		(new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < 3; i++) {
					try {
						Thread.sleep(1000);
					}
					catch (Exception ex) {
					}
					Log.w("chameleon", "ShellCallback,thread");
					callback.onCallback();
				}
			}
		})).start();
	}
}
