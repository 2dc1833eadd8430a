package com.pridalio.android.logger.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FilenameFilter;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Wrapper class to manage {@link LogFile}s.
 */
class LogFileList extends AbstractList {
    /** List of log files contained in the scanned directory. */
    private final List<LogFile> files = new ArrayList<>();

    LogFileList(@NonNull String path) {
        this(new File(path));
    }

    private LogFileList(@NonNull File directory) {
        this(directory, null);
    }

    LogFileList(@NonNull String path, @Nullable FilenameFilter filter) {
        this(new File(path), filter);
    }

    /**
     * Scans, then sorts, so indexes follow file-name order as of construction. Later changes to
     * the directory are not seen.
     */
    LogFileList(@NonNull File directory, @Nullable FilenameFilter filter) {
        scanDirectory(directory, filter);
        sortFiles();
    }

    @Override
    public int size() {
        return files.size();
    }

    /**
     * @return the {@link LogFile} for a certain <code>index</code> in the {@link #files}.
     */
    public LogFile getFile(int index) {
        return files.get(index);
    }

    /**
     * Scans all files in a directory, <code>dir</code> and adds all {@link LogFile}s.
     */
    private void scanDirectory(@NonNull File dir, @Nullable FilenameFilter filter) {
        // A missing, non-directory or unreadable path gives an empty list instead of an exception.
        if (!dir.exists() || !dir.isDirectory() || !dir.canRead()) return;

        // Scans files and add each file to the list.
        File[] listFiles = (filter != null) ? dir.listFiles(filter) : dir.listFiles();
        for (File f : listFiles) {
            LogFile file = new LogFile(f);
            files.add(file);
        }
    }

    /**
     * Sort the files by name.
     */
    private void sortFiles() {
        if (isEmpty()) return;

        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File l, File r) {
                // String.compareTo on names is case-sensitive and ignores modification time.
                return l.getName().compareTo(r.getName());
            }
        });
    }


    /**
     * This is a raw AbstractList, so get returns Object; getFile gives the typed LogFile.
     */
    @Override
    public Object get(int i) {
        return getFile(i);
    }
}
