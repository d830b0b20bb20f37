// Stand-in for toolsfinal's io FileUtils (cn.finalteam.toolsfinal.io; not served by any registry): writing a
// string to a file.
package cn.finalteam.toolsfinal.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {

    public static void writeStringToFile(File file, String data) throws IOException {
        Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
    }
}
