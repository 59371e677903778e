/*
 * Starts the application: it finds the directory holding the running jar, copies the bundled
 * application jar and the rezepteDB folder into the per-user data directory when missing or older,
 * applies a pending ".update" jar, then loads the main class from the copied jar and invokes its
 * main with the original arguments. The system properties installDirectory, workDirectory and
 * log.dir are set before that main runs. The update step comes after the bundle check, so an
 * update file wins over the bundled jar.
 */
package evbeRel.fx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import evbeRel.util.OS;

public class AppLoader{

    // ########################## Public methods ############################
    final static String APP_JAR_NAME = "evberel.client.fx.jar";
    final static String MAIN_CLASS = "evbeRel.fx.EvbeRel";

    static boolean isWindows = System.getProperty("os.name").contains("Windows");
    static boolean isMac = System.getProperty("os.name").contains("Mac OS X");

    public static void main(String[] args) throws Exception {
        //create installDirectory
        String path = AppLoader.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        // The code source location is URL-encoded, so escapes such as %20 must be turned back into
        // spaces before building a File from it.
        String decodedPath = URLDecoder.decode(path, StandardCharsets.UTF_8);
        // The parent of the running jar is treated as the install directory.
        File installDirectory = new File(decodedPath).getParentFile();
        System.setProperty("installDirectory", installDirectory.getAbsolutePath());

        // prepare rezepte client jar
        File targetBusinessJarFile = getAppFile(APP_JAR_NAME);
        // workDirectory is the same per-user data directory that getAppFile resolves names
        // against.
        System.setProperty("workDirectory", targetBusinessJarFile.getParentFile().getAbsolutePath());
        prepareBusinessJarFile(installDirectory, targetBusinessJarFile);

        // prepare runtime resources files
        prepareResourcesFiles(installDirectory, targetBusinessJarFile.getParentFile());

        File updateJarFile = getAppFile(APP_JAR_NAME+".update");
        // The update jar overwrites the working jar and is then deleted, so it is applied only
        // once.
        if(updateJarFile.exists()){
            copyFile(updateJarFile, targetBusinessJarFile);
            updateJarFile.delete();
        }

        // Set the log location
        System.setProperty("log.dir", OS.getAppDataDir().getAbsolutePath());

        // load jar file
        ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
        System.out.println("system classloader: "+systemClassLoader.getClass());
        // When the JVM runs with a DynamicClassLoader as system class loader, the jar URL is added
        // to it directly; otherwise a URLClassLoader whose parent is this class's loader is used.
        if(systemClassLoader instanceof DynamicClassLoader) {
            DynamicClassLoader dynamicClassLoader = (DynamicClassLoader) systemClassLoader;
            dynamicClassLoader.add(targetBusinessJarFile.toURI().toURL());
            Class<?> cls = dynamicClassLoader.loadClass(MAIN_CLASS);
            Method meth = cls.getMethod("main", String[].class);
            // The cast to Object passes args as the single String[] parameter instead of spreading
            // it as varargs.
            meth.invoke(null, (Object) args);
        }else{
            // try-with-resources closes this loader once the invoked main returns.
            try(URLClassLoader ucl = new URLClassLoader(new URL[] { targetBusinessJarFile.toURI().toURL() }, AppLoader.class.getClassLoader())){
                Class<?> cls = ucl.loadClass(MAIN_CLASS);
                Method meth = cls.getMethod("main", String[].class);
                meth.invoke(null, (Object) args);
            }
        }
    }

    // ########################## Private methods ############################
    private static File getAppFile(String aName){
        return new File(OS.getAppDataDir(), aName);
    }

    /**
     * make sure evberel.client.fx.jar located in install dir exists in working directory.
     * If no, or new version exists, copy it from install dir to working dir
     * @param installDir install directory containing the bundled jar
     * @param targetBusinessJarFile jar file in the working directory
     * @throws IOException
     */
    private static void prepareBusinessJarFile(File installDir, File targetBusinessJarFile) throws IOException{
        File bundleJarFile = new File(installDir, APP_JAR_NAME);
        // Because copyFile keeps the source's modification time, an unchanged bundle compares
        // equal and is skipped; only a strictly newer bundle is copied again.
        if(!targetBusinessJarFile.exists() || targetBusinessJarFile.lastModified()<bundleJarFile.lastModified()) {
            copyFile(bundleJarFile, targetBusinessJarFile);
            System.out.println("app jar file ("+targetBusinessJarFile.getAbsolutePath()+") not exists or newer version exists, copy form install directory ("+bundleJarFile.getAbsolutePath()+")");
        }
    }

    private static void prepareResourcesFiles(File installDir, File workDirectory) {
        File rezepteDBLocalFile = new File(workDirectory, "rezepteDB");
        // An existing rezepteDB folder is never refreshed, so user data in it survives restarts.
        if(!rezepteDBLocalFile.exists()){
            System.out.println("recipe database dir ("+rezepteDBLocalFile.getAbsolutePath()+") not exists, copy form install directory ("+(new File(installDir, "rezepteDB").getAbsolutePath())+")");
            copyFolder(new File(installDir, "rezepteDB"), rezepteDBLocalFile);
        }
    }


    private static void copyFolder(File src, File dest) {
		if (src == null || dest == null) {
			return;
		}
		if (!src.isDirectory()) {
			return;
		}
		if (dest.exists()) {
			if (!dest.isDirectory()) {
				return;
			}
		} else {
			dest.mkdir();
		}

		// An empty or unreadable source leaves only the created destination directory.
		if (src.listFiles() == null || src.listFiles().length == 0) {
			return;
		}

		final String strAbsPathSrc = src.getAbsolutePath();
		final String strAbsPathDest = dest.getAbsolutePath();
		try {
			Files.walkFileTree(src.toPath(), new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
					// The destination path swaps the source prefix for the destination prefix,
					// e.g. source /a/db and file /a/db/x/y.txt give dest + /x/y.txt.
					File dstFile = new File(strAbsPathDest + file.toAbsolutePath().toString().substring(strAbsPathSrc.length()));
					// Files already present are kept rather than overwritten, which also lets a
					// partial earlier copy be completed.
					if (dstFile.exists()) {
						return FileVisitResult.CONTINUE;
					}
					if (!dstFile.getParentFile().exists()) {
						dstFile.getParentFile().mkdirs();
					}

					Files.copy(file, dstFile.toPath());
					return FileVisitResult.CONTINUE;
				}
			});
		} catch (IOException e) {
            // copy errors are ignored
		}

    }

    public static void copyFile(File aSource, File aDest) throws IOException {
        long lastModified = aSource.lastModified();
        // If aDest is a directory, the file is copied into it under the source's name.
        File targetFile = aDest.isDirectory() ? new File(aDest, aSource.getName()) : aDest;
        try (FileInputStream fis = new FileInputStream(aSource); FileOutputStream fos = new FileOutputStream(targetFile)) {
            byte[] buf = new byte[8192];
            for (int i = fis.read(buf); i != -1; i = fis.read(buf)) {
                fos.write(buf, 0, i);
            }
        }
        // Copying the timestamp is what lets the lastModified comparison in prepareBusinessJarFile
        // detect a truly newer bundle.
        targetFile.setLastModified(lastModified);
    }
}
