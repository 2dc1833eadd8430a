package com.pridalio.android.logger.storage;

import androidx.annotation.NonNull;

import com.pridalio.android.logger.LogData;
import com.pridalio.android.util.AppendingObjectOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This class defines a file in the log storage.
 * A log file contains zero or more {@link LogData}.
 */
class LogFile extends File {
    /**
     * File is Serializable, so a fixed serialVersionUID keeps serialized LogFile instances
     * compatible when this class changes.
     */
    private static final long serialVersionUID = -7494523098902618793L;

    /**
     * Null until the first getLogs call or an overwriting appendLogs call. Nothing in this class clears it, so changes
     * made to the same path through another LogFile object are not seen here.
     */
    private List<LogData> mCachedLogs;

    LogFile(@NonNull String path) {
        super(path);
    }
    
    /**
     * The absolute path is used, so a relative file is resolved against the current working
     * directory at construction.
     */
    LogFile(@NonNull File file) {
        super(file.getAbsolutePath());
    }

    /**
     * Reads list of {@link LogData} from this file and returns read logs.
     * 
     * @return the list of {@link LogData} from this file
     * @throws IOException if I/O error occurs
     * @throws ClassNotFoundException if this file contains objects which cannot be deserialized to {@link LogData}
     */
    @NonNull
    private List<LogData> readLogs() throws IOException, ClassNotFoundException {
        List<LogData> logs = new ArrayList<>();
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        ObjectInputStream ois = null;

        try {
            fis = new FileInputStream(this);
            bis = new BufferedInputStream(fis);
            // The ObjectInputStream constructor reads the stream header. An empty file throws
            // EOFException here, outside the inner catch, so it reaches the caller.
            ois = new ObjectInputStream(bis);

            // Read each object until the file reaches end.
            try {
                // The loop ends only on EOFException. It relies on one header at the start
                // followed only by objects, which is why appending uses
                // AppendingObjectOutputStream.
                while (true) {
                    // An object that is not a LogData fails with ClassCastException, not
                    // ClassNotFoundException.
                    LogData log = (LogData) ois.readObject();
                    logs.add(log);
                }
            } catch(EOFException e) {
                // End of file reached.
            }
        } finally {
            // Close errors are only printed, so they never replace an exception thrown from the
            // try block.
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return logs;
    }

    /**
     * Returns {@link LogData} list in this file.
     * If the logs already exist on cache, returns the cached logs.
     * Otherwise reads logs from the file and return them.
     * 
     * @return the list of logs
     * @throws IOException if I/O error occurs
     * @throws ClassNotFoundException if this file contains objects which cannot be deserialized to {@link LogData}
     */
    @NonNull
    List<LogData> getLogs() throws IOException, ClassNotFoundException {
        if (mCachedLogs != null) {
            return mCachedLogs;
        }

        // The cache is set only after a full read succeeds. On an exception mCachedLogs stays
        // null, and the next call reads the file again.
        mCachedLogs = readLogs();
        return mCachedLogs;
    }

    /**
     * Writes list of {@link LogData} to this file. This may append logs or overwrite logs on the file according to <code>append</code> value.
     * 
     * @param logs the list of logs to write
     * @param append <code>true</code> to append logs on this file, <code>false</code> to overwrite this file
     * @throws IOException if I/O error occurs
     */
    private void writeLogs(@NonNull List<LogData> logs, boolean append) throws IOException {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        ObjectOutputStream oos = null;

        try {
            // Appending needs the header already at the start of the file, so a missing file
            // always takes the branch that writes a fresh header.
            if (exists() && append) {
                // Use AppendingObjectOutputStream to append logs, if the file already exists and we want to append logs to this file.
                // Normal ObjectOutputStream will write some headers in the beginning of file for every initialization.
                // It makes log file includes unnecessary headers every time when we write logs into the existing file.
                fos = new FileOutputStream(this, true);
                bos = new BufferedOutputStream(fos);
                oos = new AppendingObjectOutputStream(bos);
            } else {
                // If this file doesn't exist or the caller doesn't want to append logs, make an ObjectOutputStream to create a file and write logs.
                // If the file already exists, the file will be replaced with next whole logs.
                fos = new FileOutputStream(this, false);
                bos = new BufferedOutputStream(fos);
                oos = new ObjectOutputStream(bos);
            }
            
            // write logs to the output stream.
            for (LogData log : logs) {
                oos.writeObject(log);
            }
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Appends <code>logs</code> to this file. This may append logs to the end or overwrite current logs according to <code>append</code> value.
     * The <code>logs</code> also will be added to the cache, if one is held or the file is overwritten, after they have been written on <code>this</code> file.
     * 
     * @param logs the list of {@link LogData} to append to this file
     * @param append if <code>true</code>, append <code>logs</code> into <code>this</code> file, otherwise overwrite <code>logs</code>
     * @throws IOException if I/O occurs
     */
    void appendLogs(@NonNull List<LogData> logs, boolean append) throws IOException {
        // The cache changes only after the write returns. If writeLogs throws, mCachedLogs is left
        // as it was.
        writeLogs(logs, append);

        if (!append) {
            mCachedLogs = new ArrayList<>();
        }
        if (mCachedLogs != null) {
            mCachedLogs.addAll(logs);
        }
    }
}
