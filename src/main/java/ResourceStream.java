/*
 * Passes every single-byte read, block read, available and close call unchanged to the wrapped
 * stream.
 */
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream over a resource of the MIDlet jar.
 */
public final class ResourceStream extends InputStream {

    private InputStream stream;

    /**
     * The stream is kept as given, so a null one fails on the first call.
     */
    public ResourceStream(InputStream stream) {
        this.stream = stream;
    }

    public final int read() throws IOException {
        return stream.read();
    }

    public final int read(byte[] b, int off, int len) throws IOException {
        return stream.read(b, off, len);
    }

    public final int available() throws IOException {
        return stream.available();
    }

    public final void close() throws IOException {
        stream.close();
    }
}
