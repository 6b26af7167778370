package cn.alletia.nga.net.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The encoding of the stat batches kept in the local store: gzip, then each byte XORed with the
 * key's bytes in turn. It keeps the rows small and not plain to the eye; it is no protection.
 */
public final class ByteCodec {

    /**
     * Every stored batch uses this key; changing it leaves older rows undecodable.
     */
    public static final String KEY = "bizlog";

    private ByteCodec() {
    }

    public static byte[] encode(byte[] data, String key) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer, so the bytes are read only after the try
        // block ends.
        try (OutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data);
        } catch (IOException e) {
            // Errors come back unchecked; in decode a corrupt row surfaces the same way.
            throw new UncheckedIOException(e);
        }
        return xor(out.toByteArray(), key);
    }

    /** The UTF-8 text that encode was given. */
    public static String decode(byte[] data, String key) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream gzip = new GZIPInputStream(new ByteArrayInputStream(xor(data, key)))) {
            byte[] buf = new byte[4096];
            int count;
            // read gives -1 at the end of the stream.
            while ((count = gzip.read(buf)) > 0) {
                out.write(buf, 0, count);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // encode takes raw bytes, so only text given to it as UTF-8 comes back intact.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] xor(byte[] data, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        byte[] result = new byte[data.length];
        // The key repeats: with a 6-byte key, index 6 uses key byte 0. XOR undoes itself, so the
        // same routine serves encode and decode.
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ k[i % k.length]);
        }
        return result;
    }
}
