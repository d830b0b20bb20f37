// Stand-in for toolsfinal FileUtils (cn.finalteam.toolsfinal; not served by any registry): deleting a file
// or a whole folder tree.
package cn.finalteam.toolsfinal;

import java.io.File;
import java.nio.file.Files;

public class FileUtils {

    public static boolean deleteFile(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return false;
        }
        return delete(new File(filePath));
    }

    private static boolean delete(File file) {
        // A symbolic link is removed, not followed.
        if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }
}
