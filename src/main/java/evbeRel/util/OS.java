package evbeRel.util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Static OS detection and the per-user data directory location.
 */
public final class OS {

	private static final boolean macOsX;
	private static final boolean windows;
	private static final boolean linux;
	private static final boolean windowsXP;
	private static final boolean windows2003;
	private static final boolean windowsVista;

	static{
		String os = System.getProperty("os.name");
		if(os != null){
			os = os.toLowerCase();
		}
		// Mac and the Windows versions need an exact lowercase name, while windows and linux only
		// need a substring. A missing os.name leaves every flag false.
		macOsX = "mac os x".equals(os);
		windows = os!=null && os.contains("windows"); 
		windowsXP = "windows xp".equals(os);
		windows2003 = "windows 2003".equals(os);
		windowsVista = "windows vista".equals(os);
		linux = os!=null && os.contains("linux");
		
	}

	/**
	 * Windows uses %LOCALAPPDATA%\RezeptSuite 6, Mac uses ~/Library/Application
	 * Support/EvbeRel 6, and everything else uses ~/.evbeRel6. The directory is created on
	 * every call, and the result of mkdirs is ignored.
	 */
	public static File getAppDataDir(){
		String dir = System.getProperty("user.home");
		if(windows){
            dir = getAppDataDirWindows() + File.separator + "EvbeRel 6";
		}else if(macOsX){
			dir=dir+File.separator+"Library"+File.separator+"Application Support"+File.separator+"EvbeRel 6";
		}else{
			dir=dir+File.separator+".evbeRel6";
		}
		File dataDir = new File(dir);
		dataDir.mkdirs();
		return dataDir;
    }
	
	

    /**
     * Windows: Consult the %LOCALAPPDATA% environment variable first,
     * and if not set, try the directory represented by the path
     * <code>${user.home}\{@code AppData\Local}</code>, then
     * <code>${user.home}\{@code Local Settings\Application Data}</code>
     *
     * @return The platform-specific application data directory
     * @throws IllegalStateException If the directory cannot be determined or does not exist
     */
    private static String getAppDataDirWindows()
    {
        String appDataLocalEnv = System.getenv("LOCALAPPDATA");
        Path appLocalData;
        if (appDataLocalEnv != null) {
            appLocalData = Paths.get(appDataLocalEnv);
            // An explicit setting that names a missing directory throws rather than falling back
            // to the user.home locations.
            if (!Files.isDirectory(appLocalData)) {
                // local data defined but does not exist
                throw new IllegalStateException("%LOCALAPPDATA% set to nonexistent directory "+appLocalData);
            }
        }
        else {
            Path userHome = Paths.get(System.getProperty("user.home"));
            appLocalData = userHome.resolve(Paths.get("AppData", "Local"));
            if (!Files.isDirectory(appLocalData)) {
                // local data not found, try XP location
                appLocalData = userHome.resolve(Paths.get("Local Settings", "Application Data"));
            }
            if (!Files.isDirectory(appLocalData)) {
                throw new IllegalStateException("%LOCALAPPDATA% is undefined, and neither "+ userHome.resolve(Paths.get("AppData", "Local"))
                		+ " nor "
                		+ userHome.resolve(Paths.get("Local Settings", "Application Data")) +
                		" have been found");
            }
        }

        return appLocalData.toFile().getAbsolutePath();
    }
	
	/**
	 * Utility class; even reflective instantiation fails.
	 */
	private OS(){
		throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
	}

	public static boolean isMacOsX() {
		return macOsX;
	}

	public static boolean isWindows() {
		return windows;
	}
	
	public static boolean isLinux() {
		return linux;
	}

}
