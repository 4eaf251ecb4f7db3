package dalnovex;

import java.io.File;

/**
 * File helpers.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * Creates the folder and its missing parents. A null path names no folder: nothing is created.
     */
    public static void createDirectories(final String path) {
        if (path != null)
            new File(path).mkdirs();
    }
}
