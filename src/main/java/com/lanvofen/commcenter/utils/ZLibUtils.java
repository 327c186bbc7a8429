/*
 * Compresses to the zlib format, and decompresses leniently by passing data that is not zlib
 * straight through.
 */
package com.lanvofen.commcenter.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class ZLibUtils {

    public static byte[] compress(byte[] data) {
        // Default level and a zlib header, which is the format the Inflater in decompress expects.
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 16);
        byte[] buf = new byte[1024];
        while (!deflater.finished()) {
            // deflate answers how many bytes it wrote into buf; the loop ends once all the input
            // and the trailer are out.
            out.write(buf, 0, deflater.deflate(buf));
        }
        // Frees the native memory, since the Deflater is not reused.
        deflater.end();
        return out.toByteArray();
    }

    /**
     * Data that is not zlib (such as an uncompressed body) is returned as it came.
     */
    public static byte[] decompress(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2 + 16);
        byte[] buf = new byte[1024];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                // Zero output while more input is needed means the data ended before the zlib
                // stream did; a stream that asks for a preset dictionary is handled the same way,
                // and both return the input as it came.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    return data;
                }
                out.write(buf, 0, n);
            }
            // Example: compressing and then decompressing gives back the original bytes.
            return out.toByteArray();
        } catch (DataFormatException e) {
            return data;
        } finally {
            // Frees the native memory on every return path.
            inflater.end();
        }
    }
}
