package com.pridalio.android.chameleon;

import android.util.Log;

public final class Skin {

	final static String TAG = "chameleon";
	static {
		// A failed load is only logged, so the class still initialises when the natives are linked
		// into another library. If no library provides them, native methods throw
		// UnsatisfiedLinkError.
		try {
			System.loadLibrary("chameleon");
		}
		catch (Throwable ex) {
			Log.w(TAG, "Chameleon library is not loaded. Check it's statically linked with other libraries.\n" + ex);
		}
	}

	/**
	 * Returns null when the native link reports 0 or less. The names array is rewritten in place,
	 * so a caller-supplied array is changed. Example: plugin "foo" with names {"Bar"} passes
	 * "libfoo.so" and {"Bar_ID__"}.
	 */
	public static int[] linkPlugins(String plugin, String... names) {
		// Unlike the static block, a failed load here propagates to the caller.
		System.loadLibrary(plugin);
		linkChameleon();
		int[] ids = new int[names.length];
		plugin = "lib" + plugin + ".so";
		for (int i = 0; i < names.length; i++) {
			names[i] = names[i] + "_ID__";
		}
		if (linkPlugins(plugin, names, ids) <= 0) {
			return null;
		}
		return ids;
	}

	final static native void linkChameleon();

	final static native int linkPlugins(String plugin, String[] names, int[] ids);

	public static String toString(Consts name) {
		String[] s = new String[1];
		// Looks the name up by id alone on the NIL record. The result is written into the
		// one-element array, and s[0] stays null if the native side does not fill it.
		getField(NIL, "", name.get(), STRING_TYPE, s);
		return s[0];
	}

	public static final native void mapConstants(int[] ids, String[] names);

	public static final native String dumpLog();

	public static final native int archiveLog(String message, long record);

	public static final void log(String message, long... vars) {
		// Only the first record is archived, and extra values are ignored.
		if (vars.length > 0) {
			archiveLog(message, vars[0]);
		}
		else {
			archiveLog(message, NIL);
		}
	}

	public static final native int equalObject(long feed, long[] others);

	public static final native int timeObject(long record, int field, int mode);

	public static final native int lockObject(long record, int field, boolean lock);

	final static native byte[] readStream(long stream, int[] mime);

	final static native int writeStream(long stream, int[] mime, byte[] data);

	final static native int copyStream(long source, long target, boolean append);

	final static native int loadRecord(long record, long stream, int options);

	final static native int saveRecord(long record, long stream, int options);

	final static native int clearAllFiles(String path);

	final static native long createRecord(String key, int id, int value);

	final static native long copyRecord(long record);

	final static native long fieldToRecord(long info);

	final static native void deleteRecord(long record);

	final static native int getField(long record, String key, int id, int type, Object value);

	final static native int setField(long record, String key, int id, int type, Object value);

	final static native int moveField(long record, String key, int id, long value, boolean asCopy);

	final static native void moveAllFields(long source, long target, boolean asCopy);

	final static native void collectEnvironment(long machine, int[] ids, String[] developer);

	final static native void overrideEnvironment(long machine, int id, String value);

	final static native int loadShell(long script, int[] tonens, int cacheMode, int[] info);

	final static native int clearShell(long script, int shell, int mask);

	final static native int invokeShell(long shell, int[] names, int mode, int[] params);

	final static native long createSocket(long info, int[] host);

	final static native void deleteSocket(long socket);

	final static native int connectSocket(long socket, long info);

	final static native void closeSocket(long socket);

	final static native int sendSocket(long socket, long request);

	final static native int receiveSocket(long socket, long response);

	final static native int keepAlive(long socket, long status);

	final static native int registerFeed(int id, Object handler);

	final static native long createFeed(int id, long parent, long request, long socket);

	/**
	 * Request.dispose passes true, while the static call helpers pass false after creating a
	 * temporary feed.
	 */
	final static native void deleteFeed(long feed, boolean receivedCopy);

	final static native void copyFeedMessage(long feed, Object request, Object socket);

	final static native int replyFeed(long feed, long response);

	final static native int watchReply(long feed, Object handler);

	final static native int startFeed(long feed, long message);

	final static native int resumeFeed(long feed, Object handler);

	final static native int updateAllFeeds(int msecs);

	final static native void clearAllFeeds(int thread);

	final static native void postUpdateAll();

	public static class DefaultDispatcher implements Runnable {
		@Override
		public void run() {
			Skin.updateAllFeeds(0);
		}
	}

	/**
	 * These ids reach native calls through Consts.get, so the numbers are shared with the native
	 * side and must not be renumbered.
	 */
	public final static Consts __empty__ = new Consts(0);

	public final static Consts httpScheme = new Consts(1);
	public final static Consts httpsScheme = new Consts(2);
	public final static Consts wsScheme = new Consts(3);
	public final static Consts wssScheme = new Consts(4);
	public final static Consts fileScheme = new Consts(5);
	public final static Consts jarfileScheme = new Consts(6);

	public final static Consts OsType = new Consts(7);
	public final static Consts OsVersion = new Consts(8);
	public final static Consts RandomUuid = new Consts(9);
	public final static Consts PermanentUuid = new Consts(10);
	public final static Consts DeviceId = new Consts(11);
	public final static Consts DeviceModel = new Consts(12);
	public final static Consts NetworkStatus = new Consts(13);
	public final static Consts NetworkIp = new Consts(14);

	public final static Consts Language = new Consts(15);
	public final static Consts Locale = new Consts(16);
	public final static Consts Country = new Consts(17);
	public final static Consts MobileCarrier = new Consts(18);
	public final static Consts MobileCountry = new Consts(19);
	public final static Consts TimeZone = new Consts(20);

	public final static Consts ResourceDir = new Consts(21);
	public final static Consts CacheDir = new Consts(22);
	public final static Consts Preferences = new Consts(23);
	public final static Consts Globals = new Consts(24);
	public final static Consts ExecArgs = new Consts(25);
	public final static Consts BundleId = new Consts(26);
	public final static Consts BundleVersion = new Consts(27);
	public final static Consts Files = new Consts(28);
	public final static Consts FilesWithDates = new Consts(29);

	public final static Consts Offline = new Consts(30);
	public final static Consts Carrier = new Consts(31);
	public final static Consts Other = new Consts(32);
	public final static Consts Wired = new Consts(33);
	public final static Consts Wifi = new Consts(34);

	public final static Consts assetsPath = new Consts(35);
	public final static Consts preferencesPath = new Consts(36);
	public final static Consts protocolsPath = new Consts(37);
	public final static Consts Path = new Consts(38);
	public final static Consts Size = new Consts(39);
	public final static Consts Date = new Consts(40);
	public final static Consts ThreadId = new Consts(41);
	public final static Consts XmlRecord = new Consts(42);
	public final static Consts HttpBody = new Consts(43);

	public final static Consts CRC32 = new Consts(51);
	public final static Consts MD5 = new Consts(52);
	public final static Consts SHA1 = new Consts(53);
	public final static Consts SHA256 = new Consts(54);

	public final static Consts DES = new Consts(61);
	public final static Consts TripleDES = new Consts(62);
	public final static Consts Blowfish = new Consts(63);
	public final static Consts AES = new Consts(64);
	public final static Consts PKCS7 = new Consts(65);

	public final static Consts SocketStatus = new Consts(71);
	public final static Consts ConnectTimeout = new Consts(72);
	public final static Consts HeartbeatInterval = new Consts(73);
	public final static Consts BinaryBuffer = new Consts(74);
	public final static Consts FileBuffer = new Consts(75);
	public final static Consts HandshakeKeys = new Consts(76);
	public final static Consts HandshakeRes = new Consts(77);
	public final static Consts OpMode = new Consts(78);
	public final static Consts KeyForId = new Consts(79);
	public final static Consts ContentsLength = new Consts(80);
	public final static Consts ContentsRemain = new Consts(81);

	// native constants

	public final static String USE_CONST = "";
	/**
	 * 0 stands for "no handle" for every native pointer. Constructors and dispose compare against
	 * it.
	 */
	public final static long NIL = 0;
	/**
	 * Both are separate high bits, bit 31 and bit 30, so neither overlaps values below 0x40000000.
	 */
	public final static int END_OF_STREAM = 0x80000000;
	public final static int PARTIAL_BUFFER = 0x40000000;

	public final static int NO_PARSER = 0;
	public final static int LINE_PARSER = 1;
	public final static int URL_PARSER = 2;
	public final static int HTTP_PARSER = 3;
	public final static int WSFRAME_PARSER = 4;
	public final static int JSON_PARSER = 5;
	public final static int XML_PARSER = 6;
	public final static int YAML_PARSER = 7;
	public final static int XDR_PARSER = 8;
	public final static int ZARCHIVE_PARSER = 9;

	public final static int INDEX_TYPE = -4;
	public final static int CONST_TYPE = -3;
	public final static int NAME_TYPE = -2;
	public final static int GENERIC_TYPE = -1;
	public final static int EMPTY_TYPE = 0;
	public final static int BOOL_TYPE = 1;
	public final static int BYTE_TYPE = 2;
	public final static int CHAR_TYPE = 3;
	public final static int INT16_TYPE = 4;
	public final static int INT32_TYPE = 5;
	public final static int INT64_TYPE = 6;
	public final static int SINGLE_TYPE = 7;
	public final static int DOUBLE_TYPE = 8;
	public final static int POINTER_TYPE = 9;
	public final static int STRING_TYPE = 10;
	public final static int BYTES_TYPE = 11;
	public final static int RECORD_TYPE = 12;
	public final static int SOCKET_TYPE = 13;
	public final static int STREAM_TYPE = 14;

	public final static int ADD_FIELD = -6;
	public final static int INDEX_FIELD = -5;
	public final static int COUNT_FIELD = -4;
	public final static int DEFAULT_FIELD = -3;
	public final static int ID_FIELD = -2;
	public final static int DESCRIPTION_FIELD = -1;

	public final static int DISPACHER_HANDLE = 0;
	public final static int JAVAVM_HANDLE = 1;
	public final static int CONTEXT_HANDLE = 2;

	public final static int JAVA_SHELL = 0;
	/**
	 * Single bits from 0x10 to 0x80, so they can be combined into the mask that clearShell takes.
	 */
	public final static int SHELL_CLASS = 0x10;
	public final static int SHELL_OBJECT = 0x20;
	public final static int SHELL_FIELD = 0x40;
	public final static int SHELL_METHOD = 0x80;

	public final static int TCP_SOCKET = 0;
	public final static int WEB_SOCKET = 1;
	public final static int HTTP_SOCKET = 2;
	public final static int JSON_SOCKET = 3;
	public final static int XDR_SOCKET = 4;

	public final static int NO_SEUCURITY = 0;
	public final static int RELAX_SECURITY = 1;
	public final static int RIGID_SECURITY = 8;

	public final static int NET_REQUEST = 0;
	public final static int HTTP_REQUEST = 1;

	/**
	 * RESUME_NEXT, RESUME_SKIP and RESUME_QUIT are distinct bits. RESUME_NONE is -1, which has
	 * every bit set, so test it by equality before any mask test.
	 */
	public final static int RESUME_NONE = -1;
	public final static int RESUME_END = 0;
	public final static int RESUME_NEXT = 1;
	public final static int RESUME_SKIP = 2;
	public final static int RESUME_QUIT = 4;

	// error handling

	public final static int ERROR_EMPTY = -1;
	/**
	 * ERROR_EMPTY is -1, so a check for anything other than ERROR_NONE also counts an empty
	 * result.
	 */
	public final static int ERROR_NONE = 0;
	public final static int ERROR_TIMEOUT = 1;
	public final static int ERROR_NETWORK_FAIL = 2;
	public final static int ERROR_HOST_NOT_FOUND = 3;
	public final static int ERROR_HANDSHAKE_FAIL = 4;
	public final static int ERROR_BUFFER_OVERFLOW = 5;
}
