package shz.core;

import java.io.File;
import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 文件读写，UTF-8
 */
public final class FileHelp {
    private FileHelp() {
        throw new IllegalStateException();
    }

    public static String readString(File file) {
        try {
            return Files.readString(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw PRException.of(e);
        }
    }

    /**
     * 覆盖写入
     */
    public static void writeChars(File file, char[] chars) {
        try {
            Files.writeString(file.toPath(), CharBuffer.wrap(chars), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw PRException.of(e);
        }
    }
}
