/*
 * Static helpers that copy bundled assets and streams onto the file system, and create or remove
 * directories. copyAssets walks an asset path recursively. It treats a path whose listing has
 * entries as a folder and anything else as a file to open, and hands each leaf stream to
 * copyStream. copyStream relies on ensureDirectory to create a missing parent, and it closes the
 * stream it receives before every normal return. deleteRecursively clears a directory tree
 * depth-first.
 */
package com.beldazo;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileUtils {

    /**
     * Returns true only if every leaf under sourcePath was copied. For a leaf, destinationDir is
     * used as the full target file path. Example: asset folder "mod" holding "a.obb" with
     * destination "/x" recurses into ("mod/a.obb", "/x/a.obb") and writes that file.
     */
    public static boolean copyAssets(Context context, String sourcePath, String destinationDir) {
        try {
            String[] children = context.getAssets().list(sourcePath);
            boolean success = true;
            if (children != null) {
                if (children.length > 0) {
                    for (String name : children) {
                        String sourceItemPath = sourcePath + "/" + name;
                        String destinationItemPath = destinationDir + "/" + name;
                        // &= keeps copying later siblings after a failure, while the overall
                        // result stays false.
                        success &= copyAssets(context, sourceItemPath, destinationItemPath);
                    }
                    return success;
                }
            }
            // Reached when the listing is null or empty; an IOException from open becomes false
            // below.
            InputStream source = context.getAssets().open(sourcePath);
            // 目标路径为空或只含空白字符时不写入文件
            boolean blank = true;
            if (destinationDir != null) {
                int length = destinationDir.length();
                for (int i = 0; i < length; i++) {
                    if (!Character.isWhitespace(destinationDir.charAt(i))) {
                        blank = false;
                        break;
                    }
                }
            }
            // A null or blank destination passes null, which copyStream answers with false after
            // closing source.
            return copyStream(blank ? null : new File(destinationDir), source);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes source into target, replacing any existing content. Returns false when target is
     * null, is a directory, or cannot be created; source is closed in every case.
     */
    public static boolean copyStream(File target, InputStream source) {
        // canWrite becomes true only for an existing regular file or a file newly created here, so
        // an existing directory at target is refused.
        boolean canWrite = false;
        if (target != null) {
            if (target.exists()) {
                if (target.isFile()) {
                    canWrite = true;
                }
            } else if (ensureDirectory(target.getParentFile())) {
                try {
                    canWrite = target.createNewFile();
                } catch (IOException ignored) {
                }
            }
        }
        if (canWrite && source != null) {
            OutputStream outputFileStream = null;
            try {
                try {
                    outputFileStream = new BufferedOutputStream(new FileOutputStream(target, false));
                    // Copies in 8192-byte chunks until read returns -1.
                    byte[] chunk = new byte[8192];
                    while (true) {
                        int bytesRead = source.read(chunk, 0, chunk.length);
                        if (bytesRead != -1) {
                            outputFileStream.write(chunk, 0, bytesRead);
                        } else {
                            canWrite = true;
                            try {
                                source.close();
                            } catch (IOException ignored) {
                            }
                            try {
                                // Closing the buffered stream also flushes its last bytes to the
                                // file.
                                outputFileStream.close();
                            } catch (IOException ignored) {
                            }
                            return canWrite;
                        }
                    }
                } catch (IOException e) {
                    // A failed open, read or write returns false with both streams closed, and any
                    // partly written file stays in place.
                    canWrite = false;
                    try {
                        source.close();
                    } catch (IOException ignored) {
                    }
                    if (outputFileStream != null) {
                        try {
                            outputFileStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    return false;
                }
            } catch (Throwable th) {
                try {
                    source.close();
                } catch (IOException ignored) {
                }
                if (outputFileStream != null) {
                    try {
                        outputFileStream.close();
                    } catch (IOException ignored) {
                    }
                }
                throw th;
            }
        }
        // Reached when target was unusable or source was null; source is still closed so callers
        // need not.
        if (source != null) {
            try {
                source.close();
            } catch (IOException ignored) {
            }
        }
        return false;
    }

    /**
     * True if target already is a directory or mkdirs creates it with its parents. False for null
     * or for an existing non-directory.
     */
    public static boolean ensureDirectory(File target) {
        if (target == null) {
            return false;
        }
        if (target.exists()) {
            return target.isDirectory();
        }
        return target.mkdirs();
    }

    /**
     * A missing target counts as deleted, while a plain file passed directly is refused. Stops at
     * the first child that cannot be removed, and earlier deletions stay done.
     */
    public static boolean deleteRecursively(File target) {
        if (!target.exists()) {
            return true;
        }
        if (!target.isDirectory()) {
            return false;
        }
        File[] children = target.listFiles();
        if (children != null && children.length > 0) {
            for (File child : children) {
                if (child.isFile()) {
                    if (!child.delete()) {
                        return false;
                    }
                } else if (child.isDirectory() && !deleteRecursively(child)) {
                    return false;
                }
            }
        }
        return target.delete();
    }
}
