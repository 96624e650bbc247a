/*
 * Static helpers used around the screen-sharing sockets: they append byte buffers to files in
 * external storage, join two arrays, build and read a five-byte header holding a flag and a
 * little-endian length, and decode image bytes into a Bitmap. The methods share no state.
 * setHeader and bytesToInt are paired, since reading four bytes from offset 1 of a setHeader
 * result recovers the length.
 */
package com.peldetro.ideallecturer.screencontrol;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ByteUtil {


	/**
	 * Appends the slice to one fixed file in the external storage root, so repeated calls build a
	 * single growing stream. Errors are printed and never thrown, and the stream is flushed and
	 * closed whether or not the write succeeded.
	 */
	public static void save(byte[] data ,int off,int len){
		String  savePath = Environment.getExternalStorageDirectory()+"/" +"easy.h264";
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(savePath,true);
			fileOutputStream.write(data, off, len);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if (fileOutputStream!=null){
				try {
					fileOutputStream.flush();
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}
	/**
	 * Writes the whole array to a file named by the current time in milliseconds. Two calls in the
	 * same millisecond share a name and, because of append mode, add to the same file.
	 */
	public static void save(byte[] data){
		String savePath = Environment.getExternalStorageDirectory()+"/"+System.currentTimeMillis()+".png";
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(savePath,true);
			fileOutputStream.write(data, 0, data.length);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if (fileOutputStream!=null){
				try {
					fileOutputStream.flush();
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Returns a new array with byte1 followed by byte2. For example, lengths 3 and 2 give 5 bytes,
	 * and byte2 starts at index 3.
	 */
	public static byte[] fuseByte(byte[] byte1, byte[] byte2) {
		byte[] afterCut = new byte[byte1.length + byte2.length];
		System.arraycopy(byte1, 0, afterCut, 0, byte1.length);
		System.arraycopy(byte2, 0, afterCut, byte1.length,byte2.length);
		return afterCut;
	}

	/**
	 * Returns the first byte as an unsigned value from 0 to 255. An empty array throws.
	 */
	public static int getFlag(byte[] date) {
		return (date[0] & 0xff);
	}

	/**
	 * Byte 0 holds 1 when finish is true and 0 otherwise, and bytes 1 to 4 hold the length low
	 * byte first. For example, 300 (0x012C) gives {flag, 0x2C, 0x01, 0, 0}.
	 */
	public static byte[] setHeader(int lenth,boolean finish){
		byte[] buf = new byte[5];
		buf[4]=(byte)(lenth>>24&0xff);
		buf[3]=(byte)(lenth>>16&0xff);
		buf[2]=(byte)(lenth>>8&0xff);
		buf[1]=(byte)(lenth&0xff);
		buf[0]=0;
		if (finish){
			buf[0]=1;
		}
		return buf;
	}

	/**
	 * Little-endian read of four bytes starting at off, so the array needs at least off+4 bytes.
	 * Masking each byte with 0xff keeps sign bits from spreading into the result.
	 */
	public static int bytesToInt(byte[] byteArray,int off) {
		return (((int) byteArray[off] & 0xff) | (((int) byteArray[off+1] & 0xff) << 8)
				| (((int) byteArray[off+2] & 0xff) << 16) | (((int) byteArray[off+3] & 0xff) << 24));
	}

	/**
	 * An empty array returns null without decoding. Data that BitmapFactory cannot decode also
	 * yields null.
	 */
	public static Bitmap bytes2Bimap(byte[] b) {
		if (b.length > 0) {
			BitmapFactory.Options options= new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inJustDecodeBounds = false;

			return BitmapFactory.decodeByteArray(b, 0, b.length,options);
		}
		return null;
	}
}
