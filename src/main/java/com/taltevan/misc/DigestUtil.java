/*
 * Computes hex digests of strings, byte arrays and files. md5Bytes does the hashing for the string
 * and byte-array helpers, which turn its bytes into text with ByteUtils.toHex. fileMd5 and
 * fileDigest instead feed a file into a MessageDigest in fixed-size chunks, and fileDigest formats
 * the result with its own toUpperHex. Checked exceptions are caught and printed, and the method
 * then returns an empty string or null instead of throwing.
 */
package com.taltevan.misc;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

	  /**
	   * Returns the 16-byte MD5 of data, or null when the MD5 algorithm is unavailable. Both
	   * public callers pass that null on as their own result.
	   */
	  private static byte[] md5Bytes(byte[] data)
	  {
	    byte[] result = (byte[])null;
	    try {
	      MessageDigest md = MessageDigest.getInstance("MD5");
	      result = md.digest(data);
	    } catch (NoSuchAlgorithmException e) {
	      e.printStackTrace();
	    }

	    return result;
	  }

	  public static String fileMd5(File file) {
	    RandomAccessFile rf = null;
	    try {
	      MessageDigest md = MessageDigest.getInstance("MD5");
	      // A null, missing or non-regular file yields an empty string. This is the same value
	      // returned on a read failure, so callers cannot tell the two cases apart.
	      if (file == null || (!file.exists()) || (!file.isFile())) {
	        return "";
	      }
	      rf = new RandomAccessFile(file, "r");

	      // Reads in chunks of 1 << 20 = 1048576 bytes. Only the first len bytes of each read
	      // reach the digest, so a short final read of 300 bytes adds just those 300. The loop
	      // ends once read returns -1.
	      int chunkSize = 1 << 20;
	      byte[] buffer = new byte[chunkSize];
	      for (int len = 0; len != -1; ) {
	        len = rf.read(buffer);
	        if (len != -1) {
	          md.update(buffer, 0, len);
	        }
	      }

	      byte[] messageDigest = md.digest();
	      String localString = ByteUtils.toHex(messageDigest);return localString;
	    }
	    catch (FileNotFoundException e) {
	      e.printStackTrace();
	    } catch (IOException e) {
	      e.printStackTrace();
	    } catch (NoSuchAlgorithmException e) {
	      e.printStackTrace();
	    } finally {
	      // Closes the file whether hashing finished or a read failed; an error while closing is
	      // only printed.
	      if (rf != null)
	        try {
	          rf.close();
	        } catch (IOException e) {
	          e.printStackTrace();
	        }
	    }
	    return "";
	  }

	  /**
	   * Hashes the UTF-8 bytes of data, so the result does not depend on the default charset. A
	   * null data throws NullPointerException.
	   */
	  public static String md5Hex(String data)
	  {
	    byte[] md5 = new byte[0];
	    try {
	      md5 = md5Bytes(data.getBytes("UTF-8"));
	      if (md5 == null)
	        return null;
	      String localString1 = ByteUtils.toHex(md5);return localString1;
	    }
	    catch (UnsupportedEncodingException e)
	    {
	      e.printStackTrace();
	    }
	    return null;
	  }

	  /**
	   * Same as md5Hex, but hashes the given bytes directly with no encoding step.
	   */
	  public static String md5HexOf(byte[] data)
	  {
	    byte[] md5 = new byte[0];
	    md5 = md5Bytes(data);
	    if (md5 == null)
	      return null;
	    return ByteUtils.toHex(md5);
	  }

	  /**
	   * Hashes plainText in the platform default charset and returns 16 lower-case hex characters.
	   * If MD5 is unavailable it returns an empty string.
	   */
	  public static String md5Short(String plainText)
	  {
	    String re_md5 = "";
	    try {
	      MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
	      localMessageDigest.update(plainText.getBytes());
	      byte[] b = localMessageDigest.digest();
	      StringBuffer buf = new StringBuffer("");
	      for (int offset = 0; offset < b.length; offset++) {
	        // Bytes are signed, so adding 256 maps -1 to 255. Values below 16 get a leading zero
	        // so every byte takes two characters, e.g. 10 becomes "0a".
	        int i = b[offset];
	        if (i < 0)
	          i += 256;
	        if (i < 16)
	          buf.append("0");
	        buf.append(Integer.toHexString(i));
	      }

	      re_md5 = buf.toString();
	      // substring(8, 24) keeps the middle 16 of the 32 characters, dropping eight from each
	      // end.
	      re_md5 = buf.toString().substring(8, 24);
	    } catch (NoSuchAlgorithmException e) {
	      e.printStackTrace();
	    }
	    return re_md5;
	  }

	  // Upper-case hex digest of a file: SHA-1 when the flag is set, MD5 otherwise.
	  public static String fileDigest(File file, boolean isHexUpper)
	  {
	    // s stays null unless hashing completes. A missing file, read error, unavailable algorithm
	    // or OutOfMemoryError therefore returns null.
	    FileInputStream in = null;
	    String s = null;
	    try
	    {
	      in = new FileInputStream(file);
	      MessageDigest digester = MessageDigest.getInstance(isHexUpper ? "SHA-1" : "MD5");
	      // Reads in 50 KiB chunks of 51200 bytes until read returns -1 at end of file.
	      byte[] bytes = new byte[50 * 1024];
	      int byteCount = 0;
	      while ((byteCount = in.read(bytes)) > 0) {
	        digester.update(bytes, 0, byteCount);
	      }
	      byte[] digest = digester.digest();
	      s = toUpperHex(digest);
	    }
	    catch (NoSuchAlgorithmException e) {
	      e.printStackTrace();
	    }
	    catch (OutOfMemoryError e) {
	      Log.e("getFileSha1->OOM###", e.toString());
	      e.printStackTrace();
	    }
	    catch (FileNotFoundException e) {
	      e.printStackTrace();
	    }
	    catch (IOException e) {
	      e.printStackTrace();
	    }
	    finally {
	      if (in != null)
	        try {
	          in.close();
	        } catch (IOException e) {
	          e.printStackTrace();
	        }
	    }
	    return s;
	  }

	  /**
	   * Writes each byte as two upper-case hex digits. Integer.toHexString sign-extends negative
	   * bytes to eight characters, so -16 gives "FFFFFFF0" and only "F0" is kept. Small values are
	   * padded, so 10 gives "A" and then "0A". The values 0 and -1 are written directly as "00"
	   * and "FF".
	   */
	  private static String toUpperHex(byte[] digest) {
	    StringBuffer sb = new StringBuffer();
	    for (byte digestOne : digest)
	      if (digestOne == 0) {
	        sb.append("00");
	      } else {
	        if (digestOne != -1)
	        {
	          String hexString = Integer.toHexString(digestOne).toUpperCase();
	          if (hexString.length() == 8)
	            hexString = hexString.substring(6, 8);
	          else if (hexString.length() < 2)
	            hexString = "0" + hexString;
	          sb.append(hexString);
	        }
	        else {
	          sb.append("FF");
	        }
	      }
	    return sb.toString();
	  }
}
