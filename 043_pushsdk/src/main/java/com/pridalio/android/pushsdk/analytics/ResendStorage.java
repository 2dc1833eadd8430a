/*
 * Keeps undelivered analytics tasks as serialized objects in an app-private file and starts their
 * resending. saveTask writes a task to that file. startResend reads every task back, which
 * consumes the file, and hands the queue to one background ResendThread unless one is already
 * running. File reads, file writes and startResend all lock the single shared instance from
 * InstanceHolder, so a load and a write never interleave.
 */
package com.pridalio.android.pushsdk.analytics;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pridalio.android.pushsdk.internal.PushLogger;
import com.pridalio.android.pushsdk.util.ObjectStreamUtils;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.Queue;

public final class ResendStorage {

    /**
     * Resolved under Context.getFilesDir(), so the file is private to the app and shared by every
     * save and load.
     */
    private static final String RESEND_FILE_NAME = "tc_push_resend.bin";
    /**
     * The most recently started resend thread; startResend checks its running flag so that a
     * second thread is not started alongside it.
     */
    private ResendThread resendThread;

    private ResendStorage() {
    }

    private static ResendStorage getInstance() {
        return InstanceHolder.getInstance();
    }

    public boolean saveTask(@NonNull final Context context, final ResendTask resendTask) {
        return writeTasks(getResendFile(context), resendTask);
    }

    public synchronized void startResend(@NonNull final Context context) {
        if (resendThread != null && resendThread.running) {
            PushLogger.debug("Already start re-send thread");
            return;
        }
        // A clean load deletes the file, so these tasks exist only in the new thread's queue until
        // they are saved again.
        final Queue<ResendTask> resendTasks = loadTasks(context);
        if (resendTasks.isEmpty()) {
            PushLogger.debug("ResendTask is nothing");
            return;
        }
        resendThread = new ResendThread(context, resendTasks);
        resendThread.start();
    }

    private static File getResendFile(Context context) {
        File rootDir = context.getFilesDir();
        return new File(rootDir, RESEND_FILE_NAME);
    }

    /**
     * Reads objects until it meets a null or the end of the stream, keeps only ResendTask
     * instances and skips anything else. Reaching the end of the file deletes the file. Any other
     * read failure leaves the file in place and returns the tasks read so far, which may be none.
     */
    final synchronized Queue<ResendTask> loadTasks(Context context) {
        File file = getResendFile(context);
        Queue<ResendTask> tasks = new LinkedList<>();
        // A missing or unreadable file gives an empty queue rather than an error.
        if (!file.exists() || !file.canRead()) {
            return tasks;
        }
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(file));
            Object obj;
            while ((obj = ois.readObject()) != null) {
                if (obj instanceof ResendTask) {
                    ResendTask oldResendTask = (ResendTask) obj;
                    PushLogger.debug("saved task=" + oldResendTask.toString());
                    ResendTask resendTask = oldResendTask;
                    tasks.add(resendTask);
                }
            }
            deleteFile(file);
        } catch (EOFException ex) {
            deleteFile(file);
        } catch (IOException ex) {
            PushLogger.errorWithThrowable("Fail to read a " + file.getAbsolutePath() + " but result=" + tasks.size(), ex);
        } catch (Exception ex) {
            PushLogger.errorWithThrowable("Fail to read a " + file.getAbsolutePath() + " but result=" + tasks.size(), ex);
        } finally {
            closeQuietly(ois);
        }
        return tasks;
    }

    private static void deleteFile(File file) {
        if (!file.delete()) {
            PushLogger.warn("Fail to delete " + file.getAbsolutePath() + " file");
        }
    }

    /**
     * Returns false when the stream cannot be opened or any write throws; the stream is closed in
     * every case.
     */
    private synchronized boolean writeTasks(File file, Serializable... resendTasks) {
        ObjectOutputStream oos = ObjectStreamUtils.openObjectOutput(file);
        if (oos == null) {
            return false;
        }
        try {
            for (Serializable resendTask : resendTasks) {
                oos.writeObject(resendTask);
            }
        } catch (IOException e) {
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            closeQuietly(oos);
        }
        return true;
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }

    /**
     * The instance is created when this holder class is first loaded.
     */
    public final static class InstanceHolder {
        private static final ResendStorage instance = new ResendStorage();

        private InstanceHolder() {
        }

        public static ResendStorage getInstance() {
            return instance;
        }
    }
}
