/*
 * Computes MD5 digests as 32-character hex text, for a string or for a whole file. MD5 and fileMD5
 * give uppercase digits, with byteArrayToHex doing the conversion for files, and md5 lowercases
 * the result of MD5.
 */
package com.hs.util.encode;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class OHMD5 {

    /**
     * Hashes the bytes of strObj in the platform default charset; any exception, such as a null
     * strObj, is printed and null is returned.
     */
    public static final String MD5(String strObj) {
        final char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        String resultString = null;
        try {
            byte[] strTemp = strObj.getBytes();
            // 使用MD5创建MessageDigest对象
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended to int, so the mask is needed: byte 0xAB becomes
                // 0xFFFFFFAB, >>> 4 gives 0x0FFFFFFA, and & 0xf gives 0xA, so 'A'; the next line
                // then gives 'B'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            resultString = new String(str);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return resultString;
    }

    /**
     * Reads the file in 256 KiB blocks through a DigestInputStream, which feeds every byte read
     * into the digest. Returns null only when MD5 is unavailable; I/O errors are thrown to the
     * caller.
     */
    public static String fileMD5(String inputFile) throws IOException {
        DigestInputStream in =null;
        FileInputStream fileInputStream =null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            int bufferSize = 1024*256;
             fileInputStream = new FileInputStream(inputFile);
             in = new DigestInputStream(fileInputStream, md5);

             byte[] buffer = new byte[bufferSize];
             while (true)
             {
                 // read returns -1 at end of file, which ends the loop; the bytes in the buffer
                 // are not used.
                 if (in.read(buffer) <= 0)
                 {
                     break;
                 }
             }
            byte[] digest = in.getMessageDigest().digest();
            return byteArrayToHex(digest);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        finally
        {
            // 关闭摘要流
            try { in.close(); } catch (Exception ex) {   };
            // 关闭输入
            try { fileInputStream.close(); } catch( Exception ex) {};
        }
    }
    /**
     * Writes two hex digits per byte, high nibble first; an empty array gives an empty string.
     */
    public static String byteArrayToHex(byte[] byteArray) {

        // 首先初始化一个字符数组，用来存放每个16进制字符

        char[] hexDigits = {'0','1','2','3','4', '5','6','7','8','9','A','B','C','D','E','F'};

        // new一个字符数组，这个就是用来组成结果字符串的（解释一下：一个byte是八位二进制，也就是2位十六进制字符（2的8次方等于16的2次方））

        char[] resultCharArray =new char[byteArray.length * 2];

        // 遍历字节数组，通过位运算，转换成字符放到字符数组中去

        int index = 0;

        for (byte aByteArray : byteArray) {
            resultCharArray[index++] = hexDigits[aByteArray>>> 4 & 0xf];
            resultCharArray[index++] = hexDigits[aByteArray& 0xf];
        }

        // 字符数组组合成字符串返回

        return new String(resultCharArray);

    }
    public static final String md5(String strObj) {
        return MD5(strObj).toLowerCase();
    }
}
