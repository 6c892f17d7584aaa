package shz.core.cl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.function.Function;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 从给定的类字节加载类
 */
public class CustomClassLoader extends ClassLoader {
    private final Function<String, byte[]> finder;

    public CustomClassLoader(Function<String, byte[]> finder) {
        super(ClassLoaderHelp.get());
        this.finder = finder;
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes = finder.apply(name);
        if (bytes == null) throw new ClassNotFoundException(name);
        return defineClass(name, bytes, 0, bytes.length);
    }

    /**
     * 从目录或jar文件中加载类
     */
    public static CustomClassLoader of(String classpath) {
        File file = new File(classpath);
        return new CustomClassLoader(name -> {
            String path = name.replace('.', '/') + ".class";
            try {
                if (file.isFile() && file.getName().endsWith(".jar")) {
                    try (JarFile jar = new JarFile(file)) {
                        JarEntry entry = jar.getJarEntry(path);
                        if (entry == null) return null;
                        try (InputStream is = jar.getInputStream(entry)) {
                            return is.readAllBytes();
                        }
                    }
                }
                File f = new File(file, path);
                return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
            } catch (IOException e) {
                return null;
            }
        });
    }
}
