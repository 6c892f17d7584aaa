package shz.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.Charset;

/**
 * 流读取
 */
public final class IOHelp {
    private IOHelp() {
        throw new IllegalStateException();
    }

    public static BufferedReader getBr(InputStream is, Charset charset) {
        return new BufferedReader(new InputStreamReader(is, charset));
    }

    /**
     * 读取全部字符后关闭
     */
    public static String read(BufferedReader br) {
        try (br) {
            StringWriter sw = new StringWriter();
            br.transferTo(sw);
            return sw.toString();
        } catch (IOException e) {
            throw PRException.of(e);
        }
    }
}
