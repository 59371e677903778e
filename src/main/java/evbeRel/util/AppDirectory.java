/*
 * Detects the operating system once, from the lower-cased os.name property, and chooses the data
 * folder from it. On Windows the folder is "EvbeRel 6" under the local app data directory, on
 * macOS it is under Library/Application Support, and on other systems it is ".evbeRel6" in the
 * home directory. getDataDirectory creates the folder if it is missing.
 */
package evbeRel.util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class AppDirectory {

	private static final boolean macOs;

	private static final boolean windows;

	static {
		final String osProperty = System.getProperty("os.name");
		final String osName = osProperty != null ? osProperty.toLowerCase() : null;

		// Only the exact name "mac os x" counts; the name is lower-cased first.
		macOs = "mac os x".equals(osName);

		windows = osName != null && osName.contains("windows");
		if ("windows xp".equals(osName) || "windows 2003".equals(osName) || "windows vista".equals(osName))
			;
		boolean linux = osName != null && osName.contains("linux");

	}

	/**
	 * For example, with home /home/a on Linux, the result is /home/a/.evbeRel6.
	 */
	public static File getDataDirectory() {
		final String userHome = System.getProperty("user.home");
		final String dirPath;

		if (windows)
			dirPath = getWindowsAppData() + File.separator + "EvbeRel 6";
		else if (macOs)
			dirPath = userHome + File.separator + "Library" + File.separator +
					"Application Support" + File.separator + "EvbeRel 6";
		else
			dirPath = userHome + File.separator + ".evbeRel6";

		final File dataDirectory = new File(dirPath);
		// Missing parent folders are created too; the File is returned whatever mkdirs reports.
		dataDirectory.mkdirs();

		return dataDirectory;
	}

	/**
	 * If LOCALAPPDATA is set, it must name an existing directory, or this throws. Without it,
	 * AppData/Local and then Local Settings/Application Data under the home directory are tried.
	 * The empty branches exist only to keep the path assigned inside their conditions.
	 */
	private static String getWindowsAppData() {
		final String localAppDataEnv = System.getenv("LOCALAPPDATA");
		Path path;
		if (localAppDataEnv != null) {
			path = Paths.get(localAppDataEnv);
			if (!Files.isDirectory(path))
				throw new IllegalStateException("%LOCALAPPDATA% set to nonexistent directory " + path);
		}
		else {
			final Path home = Paths.get(System.getProperty("user.home"));
			if (Files.isDirectory(path = home.resolve(Paths.get("AppData", "Local")))) {
			}
			else if (Files.isDirectory(path = home.resolve(Paths.get("Local Settings", "Application Data")))) {
			}
			else
				throw new IllegalStateException("%LOCALAPPDATA% is undefined, and neither " +
						home.resolve(Paths.get("AppData", "Local")) + " nor " +
						home.resolve(Paths.get("Local Settings", "Application Data")) + " have been found");
		}
		return path.toFile().getAbsolutePath();
	}

	public static boolean isMacOs() {
		return macOs;
	}

	public static boolean isWindows() {
		return windows;
	}
}
