/*
 * Runs either zipping or unzipping as a JavaFX background task, decided by which constructor was
 * used. With a list of files, call packs them into the archive with paths relative to baseDir;
 * without one, it unpacks the archive into destinationDir. Progress is reported through
 * updateProgress. Checked exceptions escape through SneakyThrows, so a failed run ends the task
 * with that exception.
 */
package evbeRel.service;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javafx.concurrent.Task;

import lombok.SneakyThrows;

import org.apache.commons.io.IOUtils;
import org.slf4j.LoggerFactory;

public final class ZipTask extends Task<Void> {
    private File archive;
    private File destinationDir;
    /**
     * Used only when zipping; its path is the prefix cut from every stored entry name.
     */
    private File baseDir;
    /**
     * Null marks an extraction task.
     */
    private List<File> filesToZip;

    public ZipTask(final File archive, final File baseDir, final List<File> filesToZip) {
        this.archive = archive;
        this.baseDir = baseDir;
        this.filesToZip = filesToZip;
    }

    /**
     * Extraction constructor; a null destinationDir unpacks relative to the working directory.
     */
    public ZipTask(final File archive, final File destinationDir) {
        this.archive = archive;
        this.destinationDir = destinationDir;
    }

    @SneakyThrows
    private void extractArchive() {
        ZipFile zipFile = new ZipFile(archive);
        try {
            // The progress total is the number of entries in the archive.
            updateProgress(0, zipFile.size());
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target;
                if (destinationDir != null) {
                    target = new File(destinationDir, entry.getName());
                } else {
                    target = new File(entry.getName());
                }
                // An entry named ../x resolves outside the target and aborts extraction with an
                // IOException; entries already written stay on disk.
                if (!isInside(destinationDir != null ? destinationDir : new File(""), target)) {
                    throw new IOException("Entry is outside of the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!target.exists() && !target.mkdirs()) {
                        throw new IOException("Error creating directory: " + target);
                    }
                } else {
                    // Create missing directories for subsequently extracted files.
                    File parent = target.getParentFile();
                    // Parent folders are created here because archives need not carry separate
                    // directory entries.
                    if (parent != null) {
                        if (!parent.exists() && !parent.mkdirs()) {
                            throw new IOException("Error creating directory: " + parent);
                        }
                    }
                    InputStream in = zipFile.getInputStream(entry);
                    try {
                        // Existing files are overwritten.
                        OutputStream out = new BufferedOutputStream(new FileOutputStream(target), 4096);
                        try {
                            IOUtils.copy(in, out);
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                }
            }
        } finally {
            zipFile.close();
        }
    }

    /**
     * Compares canonical paths, so .. and symbolic links are resolved first; the separator added
     * to the base keeps a sibling such as /out2 from passing as inside /out.
     */
    private static boolean isInside(final File baseDir, final File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (filePath.equals(basePath)) {
            return true;
        }
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    private void addDirectory(final ZipOutputStream out, final String prefix, final File fileToZip) throws IOException {
        String[] children = fileToZip.list();
        // Empty or unreadable directories add nothing, so they do not appear in the archive.
        if (children == null || children.length == 0) {
            return;
        }

        for (String child : children) {
            File childFile = new File(fileToZip, child);
            if (childFile.isDirectory()) {
                addDirectory(out, prefix, childFile);
            } else {
                addFile(out, prefix, childFile);
            }
        }
    }

    private void addFile(final ZipOutputStream out, final String prefix, final File fileToZip) throws IOException {
        String name;
        // A databases.xml file is always stored under its bare name at the archive root, wherever
        // it lies on disk.
        if (fileToZip.getName().equals("databases.xml")) {
            name = fileToZip.getName();
        } else {
            // Remove prefix
            if (!fileToZip.getPath().startsWith(prefix)) {
                throw new IllegalArgumentException("Invalid entry: " + fileToZip.getPath() + "; expected to start with " + prefix);
            }
            // With prefix /data/, the file /data/img/a.jpg becomes img/a.jpg, with forward slashes
            // on every platform.
            name = fileToZip.getPath().substring(prefix.length()).replace(File.separatorChar, '/');
        }

        // Create zip entry
        ZipEntry zipEntry = new ZipEntry(name);
        zipEntry.setTime(fileToZip.lastModified());
        try {
            out.putNextEntry(zipEntry);
        } catch (Exception e) {
            // A second databases.xml collides with the root name already added and is skipped with
            // a warning, while other entry errors stop the task.
            if (fileToZip.getName().equals("databases.xml")) {
                LoggerFactory.getLogger(getClass()).warn("duplicate databases.xml");
                // no open entry to write into, skip the duplicate
                return;
            } else {
                throw new RuntimeException(e);
            }
        }

        // write content
        byte[] buffer = new byte[8 * 1024];
        int read;
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(fileToZip), 8 * 1024);
        try {
            // Copies until read returns -1; zero-length reads write nothing.
            while ((read = in.read(buffer, 0, buffer.length)) >= 0) {
                if (read != 0) {
                    out.write(buffer, 0, read);
                }
            }
        } finally {
            in.close();
        }
    }

    @SneakyThrows
    private Void zipFiles() {
        if (filesToZip != null) {

            // A base of /data becomes /data/, so stripping it leaves no leading separator; with no
            // base, the prefix is empty and every path starts with it.
            String prefix = baseDir != null ? baseDir.getPath() : "";
            if (prefix.length() > 0 && !prefix.endsWith(File.separator)) {
                prefix += File.separator;
            }

            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive));
            out.setMethod(ZipOutputStream.DEFLATED);
            try {
                int i = 0;
                updateProgress(0, filesToZip.size());

                for (File fileToZip : filesToZip) {
                    // A missing file stops the task; the finally below still closes the partly
                    // written archive.
                    if (fileToZip.exists()) {
                        if (fileToZip.isDirectory()) {
                            addDirectory(out, prefix, fileToZip);
                        } else {
                            addFile(out, prefix, fileToZip);
                        }
                    } else {
                        throw new IllegalArgumentException("File or directory does not exist: " + fileToZip);
                    }
                    // Progress counts the items in the list, so a whole directory advances it by
                    // one.
                    updateProgress(++i, filesToZip.size());
                }
            } finally {
                out.close();
            }
        } else {
            extractArchive();
        }
        return null;
    }

    @Override
    protected final Void call() {
        return zipFiles();
    }


}
