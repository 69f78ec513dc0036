package app.resource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads entries of one pack. A pack such as "/r15" is a folder on the classpath, so entry
 * "system.std" of it is the file src/main/resources/r15/system.std.
 */
public class ResourceLoader {
    private final String pack;

    public ResourceLoader(String pack) {
        this.pack = pack;
    }

    /**
     * The named entry; a missing entry throws a RuntimeException.
     */
    public Resource load(String name) {
        String path = pack + "/" + name;
        InputStream in = getClass().getResourceAsStream(path);
        if (in == null) {
            throw new RuntimeException("missing resource " + path);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return new Resource(out.toByteArray());
        } catch (IOException e) {
            throw new RuntimeException(path + ": " + e);
        }
    }

    /**
     * The named entries, in the order asked.
     */
    public Resource[] loadResources(String[] names) {
        Resource[] result = new Resource[names.length];
        for (int i = 0; i < names.length; i++) {
            result[i] = load(names[i]);
        }
        return result;
    }
}
