/*
 * Reads one Windows registry value by running the reg query command and scanning its text output
 * for the named value under the given key path. Any failure, including no match, yields null.
 */
package evbeRel.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public final class RegistryReader {

    public static String queryRegistry(String location, String key) {
        try {
            Process process = Runtime.getRuntime().exec("reg query \"" + location + "\" /v " + key);
            // Console output is decoded with code page 850.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), "cp850"))) {
                return parseRegistryValue(in, location, key);
            } finally {
                // The child process is ended once its output has been read, whether parsing
                // succeeded or not.
                process.destroy();
            }
        } catch (Exception exception) {
            return null;
        }
    }

    private static String parseRegistryValue(BufferedReader in, String location, String key) throws IOException {
        String zeile;
        boolean gefunden = false;

        while ((zeile = in.readLine()) != null) {
            // Only lines after a header line exactly equal to location are examined.
            if (zeile.equals(location)) {
                gefunden = true;
            } else if (gefunden && zeile.trim().length() > 0) {
                // The first token is the value name, the second the type, and all remaining tokens
                // are joined into the third. Example: Path REG_SZ C:\Program Files gives token[2]
                // C:\Program Files, with runs of spaces collapsed to one.
                StringTokenizer st = new StringTokenizer(zeile, " \t");
                String[] token = new String[]{"", "", ""};
                int i = 0;
                while (st.hasMoreTokens()) {
                    token[i] = token[i] + st.nextToken() + " ";
                    if (i < 2) {
                        i++;
                    }
                }

                for (i = 0; i < 3; i++) {
                    token[i] = token[i].trim();
                }

                if (token[0].equals(key)) {
                    return token[2];
                }
            }
        }
        return null;
    }
}
