/*
 * Stores log entries as comma-terminated JSON text in one file under the app's files directory,
 * and later reads the whole file back, deletes it and turns each entry into a LogEvent on the
 * shared LogQueue's pending list. The constructor fixes the directory and file path and creates
 * the directory, write appends one entry, and read hands the file to parseAndDispatch. Path, host,
 * folder, queue and the write counter are static, so each new instance (HttpsConnector.saveLog
 * builds one per saved entry) overwrites them for every instance. write must leave each entry
 * followed by a comma, because the reader strips one trailing character and wraps the rest in
 * brackets.
 */
package com.pridalio.android.logncrash.internal;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FileHandler {
	private static String filePath = "";
	private static String directory = "";
	/**
	 * Set when there is no files directory or the directory cannot be made; write and read then
	 * return false at once.
	 */
	private boolean sdcardUnmounted = false;
	/**
	 * Counts finished appends across all instances. This class only increments it, so after 2000
	 * writes every later write returns false.
	 */
	private static int writeCount = 0;
	private static LogQueue queue = null;
	private static String host = "";
	private static String folderName = "";
	private boolean ready = false;

	FileHandler(Context context, LogQueue queue, String host, String folderName) {
		FileHandler.queue = queue;
		FileHandler.host = host;
		FileHandler.folderName = folderName;
		// check Path
		if (!sdcardUnmounted) {
			// A null context leaves no base directory, which disables this handler instead of
			// throwing.
			File baseDir = (context != null) ? context.getFilesDir() : null;
			if (baseDir == null) {
				sdcardUnmounted = true;
			} else {
				// The file ends up at filesDir/logncrashAndroid/folderName/lnc_android_log.txt.
				FileHandler.directory = baseDir
						+ File.separator + "logncrashAndroid" + File.separator
						+ folderName;
				FileHandler.filePath = FileHandler.directory + File.separator
						+ "lnc_android_log.txt";
				File rootDir = new File(FileHandler.directory);
				// mkdirs is only tried when the path is not already a directory, so an existing
				// directory keeps the handler enabled.
				if (!rootDir.isDirectory()) {
					boolean res = rootDir.mkdirs();
					if (!res) {
						// storage is unusable when the directory cannot be created
						sdcardUnmounted = true;
					}
				}
			}
		}
	}

	/**
	 * Appends content plus a comma and returns true only when the append finished; null content,
	 * disabled storage or the 2000-write cap return false without touching the file.
	 */
	final boolean write(String content) {

		if (sdcardUnmounted) {
			return false;
		}
		if (FileHandler.writeCount >= 2000) {
			return false;
		}
		if (content == null) {
			return false;
		}

		FileOutputStream fos = null;
		OutputStreamWriter outWriter = null;
		File file = new File(FileHandler.filePath);

		// A missing file is created first; createFile returns null when creation throws, and the
		// write then gives up.
		if (!file.exists()) {
			file = createFile(FileHandler.filePath);
			if (file == null) {
				return false;
			}

		}
		try {
			fos = new FileOutputStream(file, true);
			String writebleStr = null;
			writebleStr = content;
			// The trailing comma is the separator the reader depends on: writing {a} and then {b}
			// leaves {a},{b}, in the file.
			writebleStr = writebleStr + ",";
			outWriter = new OutputStreamWriter(fos);
			outWriter.append(writebleStr);
			outWriter.flush();
			outWriter.close();
			fos.close();
			// Counted only after both streams closed without an exception.
			FileHandler.writeCount++;
		} catch (Throwable th) {

			Log.e("LOGNCRASH", "Could not parse malformed JSON");
			return false;
		}

		return true;
	}

	private static File createFile(String path) {
		File file = new File(path);
		try {
			file.createNewFile();
		} catch (IOException e) {

			Log.e("LOGNCRASH", "[FileHandler] file createNew Failed : " + e.toString());
			return null;
		}
		return file;
	}

	/**
	 * Returns false only when storage is disabled, and true whatever parseAndDispatch finds. The
	 * given LogInfo supplies the inherited values copied onto every rebuilt entry.
	 */
	final boolean read(LogInfo loginfo) {

		if (sdcardUnmounted) {
			return false;
		}

		parseAndDispatch(loginfo, FileHandler.filePath);
		return true;
	}

	/**
	 * Reads the whole file into memory, deletes it before parsing, then rebuilds one LogEvent per
	 * JSON object and adds it to the pending queue.
	 */
	private boolean parseAndDispatch(LogInfo logInfo, String path) {

		FileInputStream fos = null;
		String context = null;
		byte[] b = null;
		File file = new File(path);
		if (!file.exists()) {
			return false;
		}

		try {
			// read file
			fos = new FileInputStream(file);
			b = new byte[(int) file.length()];
			fos.read(b);
			context = new String(b);
			// close stream
			fos.close();
			// An empty file returns here, before the delete below, so it stays in place.
			if (context.length() == 0) {
				return false;
			}

		} catch (Throwable th) {

			Log.e("LOGNCRASH", "[FileHander] File Read Failed");
			return false;
		}

		// delete local file
		if (file != null && file.exists()) {
			file.delete();
		}
		// the file holds comma-terminated JSON objects; drop the last comma and wrap them in an array
		context = context.substring(0, context.length() - 1);
		// For file text {a},{b}, the step above gives {a},{b} and this gives [{a},{b}], a JSON
		// array.
		context = "[" + context + "]";
		try {

			JSONArray jsonArrObj = new JSONArray(context);
			String tmp = "";
			String key = "";
			for (int i = 0; i < jsonArrObj.length(); i++) {
				JSONObject jsonObject = jsonArrObj.optJSONObject(i);
				Iterator<?> keys = jsonObject.keys();
				LogInfo info = null;
				LogEvent event = null;
				String body = "";
				String logLevel = "";
				info = new LogInfo();

				HashMap<String, String> otherField = new HashMap<String, String>();

				// Inherited values come from the caller's LogInfo, not from the file.
				info.inheritedValue = logInfo.inheritedValue;
				info.inheritedExtra = logInfo.inheritedExtra;
				while (keys.hasNext()) {

					key = (String) keys.next();
					tmp = jsonObject.getString(key);
					if (key.equals("logVersion")) {
						info.logVersion = tmp;
					} else if (key.equals("userId")) {
						info.userId = tmp;
					} else if (key.equals("SessionID")) {
						info.sessionId = tmp;
					} else if (key.equals("DeviceID")) {
						info.deviceId = tmp;
					} else if (key.equals("projectName")) {
						info.projectName = tmp;
					} else if (key.equals("projectVersion")) {
						info.projectVersion = tmp;
					} else if (key.equals("logType")) {
						info.logType = tmp;
					} else if (key.equals("logSource")) {
						info.logSource = tmp;
					} else if (key.equals("NetworkType")) {
						// The stored host is ignored: the current static host replaces it when
						// non-empty, and otherwise info.host keeps what the LogInfo constructor
						// gave it.
						info.networkType = tmp;
					} else if (key.equals("host")) {
						if (FileHandler.host != null
								&& !FileHandler.host.equals("")) {
							info.host = FileHandler.host;
						}
					} else if (key.equals("SdkVersion")) {
						info.sdkVersion = tmp;
					} else if (key.equals("DeviceModel")) {
						info.deviceModel = tmp;
					} else if (key.equals("Platform")) {
						info.platform = tmp;
					} else if (key.equals("SymMethod")) {
						info.symMethod = tmp;
					} else if (key.equals("CrashStyle")) {
						info.crashStyle = tmp;
					} else if (key.equals("CountryCode")) {
						info.countryCode = tmp;
					} else if (key.equals("Carrier")) {
						info.carrier = tmp;
					} else if (key.equals("sendTime")) {
						// sendTime is reset to the current clock instead of the stored value.
						info.sendTime = String.valueOf(System.currentTimeMillis());
					} else if (key.equals("body")) {
						body = tmp;
					} else if (key.equals("logLevel")) {
						logLevel = tmp;
					} else {
						// Keys not matched above are kept and later added to the event as extra
						// fields.
						otherField.put(key, tmp);
					}
				}

				// body and logLevel stay empty strings when the entry lacks them.
				event = new LogEvent(body, logLevel, info.logType, info.logSource, info,
						info.sessionId);

				for (Map.Entry<String, String> entry : otherField.entrySet()) {
					event.addValidField(entry.getKey(), entry.getValue());
				}

				// These keys were moved out of the JSON into info above, so they are added back to
				// the event one by one.
				event.addValidField("NetworkType", info.networkType);
				event.addValidField("SymMethod", info.symMethod);
				event.addValidField("CrashStyle", info.crashStyle);
				event.addValidField("SdkVersion", info.sdkVersion);
				event.addValidField("CountryCode", info.countryCode);
				event.addValidField("Carrier", info.carrier);
				event.addValidField("logVersion", info.logVersion);
				event.addValidField("Platform", info.platform);
				event.addValidField("DeviceModel", info.deviceModel);
				queue.addPending(event);
			}

		} catch (Throwable th) {

			// A parse error stops the loop: objects before it are already queued, and the rest are
			// not queued, since the file was deleted.
			Log.e("LOGNCRASH", "Could not parse malformed JSON : " + context);
		}
		return true;
	}
}
