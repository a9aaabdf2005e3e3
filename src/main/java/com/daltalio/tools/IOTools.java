/*
 * Static helpers for streams and readers: splitting off one line, draining a source to a String or
 * byte array, reading or writing a fixed length in BUFSIZE chunks, and loading a classpath
 * resource as UTF-8 text by chaining openUTFReader into readAll.
 */
package com.daltalio.tools;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

public class IOTools {

	private IOTools() {
		//this class has only static methods
	}
	
	public static final int BUFSIZE = 4096;

	public static String baseName(String filepath) {
		// Only '/' counts as a separator, so "a/b/c.txt" gives "c.txt" and a path ending in '/'
		// gives "".
		int lastSlash = filepath.lastIndexOf('/');
		if (lastSlash < 0) {
			return filepath;
		} else {
			return filepath.substring(lastSlash + 1);
		}
	}

	public static String readLine(InputStream r) throws IOException {
		StringBuffer buf = new StringBuffer();
		while (true) {
			int c = r.read();
			// Unlike the Reader version this never returns null: end of stream with nothing read
			// gives "". Each byte becomes one char, so multibyte characters are split.
			if (c == -1 || c == '\n') {
				break;
			} else if (c != '\r') {
				buf.append((char) c);
			}
		}
		return buf.toString();
	}

	/**
	 * @return reads one line from the reader. null if eof before char (like readLine())
	 */
	public static String readLine(Reader r) throws IOException {
		StringBuffer buf = new StringBuffer();
		while (true) {
			int c = r.read();
			if (c == -1) {
				if (buf.length() == 0) {
					return null;
				}
				break;
			} else if (c == '\n') {
				break;
			} else if (c != '\r') {
				buf.append((char) c);
			}
		}
		return buf.toString();
	}
	
	/**
	 * closes the reader at the end
	 */
	public static String readAll(Reader r) throws IOException {
		StringBuffer buf = new StringBuffer();
		while (true) {
			int c = r.read();
			if (c == -1) {
				break;
			}
			buf.append((char) c);
		}
		r.close();
		return buf.toString();
	}

	public static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[BUFSIZE];
		int ch;
		do {
			ch = is.read(buf, 0, BUFSIZE);
			// The loop ends on the first read that returns 0 or -1.
			if (ch > 0) {
				baos.write(buf, 0, ch);
			}
		} while (ch > 0);
		buf = null;
		return baos.toByteArray();
	}

	public static InputStreamReader openUTFReader(InputStream is) throws IOException {
		try {
			return new InputStreamReader(is, "utf-8");
		} catch (Exception e) {
			// If the UTF-8 reader can't be built, the platform default charset is used.
			return new InputStreamReader(is);
		}		
	}

	public static byte[] readFully(InputStream is,int len) throws IOException {
		int rd = 0;
		int ch = 0;
		byte[] buf = new byte[len];
		// Stops after len bytes or at end of stream; on an early end the tail of the returned
		// array stays zero.
		while (rd!=len && ch!=-1) {
			ch = is.read(buf,rd,(len-rd<BUFSIZE ? len-rd : BUFSIZE));
			if (ch>0) rd += ch;
		}
		return buf;
	}
	
	public static void writeFully(OutputStream os,byte[] data) throws IOException {
		int len = data.length;
		// Each step writes min(remaining, BUFSIZE) bytes, e.g. 10000 bytes go out as 4096, 4096
		// and 1808.
		for (int wr=0;wr<len;wr+=(len-wr<BUFSIZE ? len-wr : BUFSIZE)) {
			os.write(data, wr, (len-wr<BUFSIZE ? len-wr : BUFSIZE));
		}
	}

	public static String loadFile(String filename) {
		String ret = null;
		InputStream is = null;
		
		try {
			is = IOTools.class.getResourceAsStream(filename);
			ret = IOTools.readAll(IOTools.openUTFReader(is));
		} catch (IOException ie) {
			// On a read error the error is logged and null is returned.
			Log.e("IOTools","Error reading file '"+filename+"'",ie);
		} finally {
			if (is != null) {
				try {
					// readAll has already closed the reader on success; closing the stream here
					// also covers a failed read.
					is.close();
				} catch (IOException ie) {
					// ignore
				}
			}
		}
		return ret;
	}

}
