package seltavan.app.common;

import android.net.Uri;

/**
 * A java.io.File with the name, extension and directory helpers the app uses for downloads,
 * attachments and caches.
 */
public class File extends java.io.File {

    public File(String pathname) {
        super(pathname);
    }

    /**
     * The last part of the path, with its extension, for example "report.pdf".
     */
    public String getFileName() {
        return getName();
    }

    /**
     * What follows the last dot of the file name, for example "pdf" (case kept); "" when the name
     * has no dot.
     */
    public String getFileExtension() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        // "archive.tar.gz" gives "gz", ".profile" gives "profile", and a name ending in a dot
        // gives "".
        return dot == -1 ? "" : name.substring(dot + 1);
    }

    /**
     * @return true when a file stood here and is now deleted.
     */
    public boolean deleteIfExists() {
        // exists() is checked first so delete() is not tried on a missing file; false covers both
        // a missing file and a failed delete.
        return exists() && delete();
    }

    /**
     * Makes the directories that hold this file (not a directory of the file's own name).
     *
     * @return true when they exist afterwards.
     */
    public boolean makeDirectoryWithoutFileNameIncluded() {
        // The absolute path is used so that a relative name like "a.txt" still has a parent
        // directory to check.
        java.io.File parent = getAbsoluteFile().getParentFile();
        // No parent (a root path) counts as success; mkdirs is tried only when the parent is not
        // already a directory.
        return parent == null || parent.isDirectory() || parent.mkdirs();
    }

    public Uri toUri() {
        return Uri.fromFile(this);
    }

    /**
     * Deletes the file, or the directory with all it holds; a missing one is left alone.
     */
    public static void deleteRecursive(java.io.File fileOrDirectory) {
        if (fileOrDirectory == null) {
            return;
        }
        // listFiles is null for a plain file, a missing path or an unreadable directory, so only
        // readable directories recurse.
        java.io.File[] children = fileOrDirectory.listFiles();
        if (children != null) {
            for (java.io.File child : children) {
                deleteRecursive(child);
            }
        }
        // A directory can only be deleted once it is empty, hence the children first.
        fileOrDirectory.delete();
    }
}
