/*
 * Unit tests for IOTools' stream and path helpers, built on in-memory streams so that no files are
 * touched except one classpath resource. Each test feeds known bytes and checks the exact output,
 * including end-of-stream results and buffer chunking.
 */
package com.daltalio.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;

import org.junit.Test;

public class IOToolsTest {

    /**
     * Encodes as UTF-8 so that multi-byte letters reach IOTools as real byte sequences.
     */
    static InputStream bytes(String s) throws IOException {
        return new ByteArrayInputStream(s.getBytes("utf-8"));
    }

    @Test
    public void readLineDropsCarriageReturnsAndTellsEndOfStream() throws IOException {
        InputStream is = bytes("a\r\nb");
        assertEquals("a", IOTools.readLine(is));
        assertEquals("b", IOTools.readLine(is));
        // At end of stream the InputStream version returns an empty string, while the Reader
        // version below returns null.
        assertEquals("", IOTools.readLine(is));

        Reader r = new StringReader("one\r\n\ntwo");
        assertEquals("one", IOTools.readLine(r));
        assertEquals("", IOTools.readLine(r));
        assertEquals("two", IOTools.readLine(r));
        assertNull(IOTools.readLine(r));
    }

    @Test
    public void readAllReadFullyAndOpenUTFReaderKeepTheBytes() throws IOException {
        assertEquals("Brașov\nIași", IOTools.readAll(IOTools.openUTFReader(bytes("Brașov\nIași"))));
        // Large enough to need several reads, with a non-zero last byte so that a lost tail would
        // show.
        byte[] big = new byte[10000];
        big[9999] = 7;
        assertArrayEquals(big, IOTools.readAll(new ByteArrayInputStream(big)));
        // readFully returns an array of exactly the asked length: short input is padded with zeros
        // and longer input is cut.
        assertArrayEquals(new byte[] { 'a', 'b', 0, 0 }, IOTools.readFully(bytes("ab"), 4));
        assertArrayEquals(new byte[] { 'a' }, IOTools.readFully(bytes("ab"), 1));
    }

    @Test
    public void writeFullyWritesInChunksOfBufsize() throws IOException {
        final ArrayList<Integer> chunks = new ArrayList<Integer>();
        final ByteArrayOutputStream all = new ByteArrayOutputStream();
        OutputStream os = new OutputStream() {
            @Override
            public void write(int b) {
                all.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                chunks.add(len);
                all.write(b, off, len);
            }
        };
        byte[] data = new byte[10000];
        data[9000] = 3;
        IOTools.writeFully(os, data);
        // Expected chunks: 10000 = 4096 + 4096 + 1808, and byte 9000 lies in the last chunk, so
        // its offset is checked too.
        assertEquals("[4096, 4096, 1808]", chunks.toString());
        assertArrayEquals(data, all.toByteArray());
    }

    @Test
    public void baseNameAndLoadFile() {
        assertEquals("c.txt", IOTools.baseName("/a/b/c.txt"));
        assertEquals("c.txt", IOTools.baseName("c.txt"));
        // Only the text after the last slash is kept, so a trailing slash gives an empty name.
        assertEquals("", IOTools.baseName("dir/"));
        // loadFile reads a classpath resource by absolute name; the test resources'
        // robolectric.properties serves as known input.
        assertEquals("sdk=35", IOTools.loadFile("/robolectric.properties").split("\n")[0]);
    }
}
