/*
 * Computes MD5 digests of a file's contents or of a string's bytes and renders them as 32
 * lowercase hex characters through the shared toHexString. Both public methods return null instead
 * of throwing when opening, reading or hashing fails.
 */
package com.drarivik.kwifi.utils;

import java.io.File;
import java.io.FileInputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public final class Md5Util {
	private static String toHexString(byte[] b) { 
    	char[] hexChar={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f' };      
    	StringBuffer sb = new StringBuffer(b.length * 2);   
        //每个字节先取高四位、再取低四位，各转成一个十六进制字符
        for (int i = 0; i < b.length; i++) {      
              // Example: byte -85 (0xAB) masked with 0xf0 is 0xA0, shifted right by 4 gives 10, so
              // 'a'; masked with 0x0f gives 11, so 'b'.
              sb.append(hexChar[(b[i] & 0xf0) >>> 4]);     
              sb.append(hexChar[b[i] & 0x0f]);        
        }      
        return sb.toString();   
    }   

	public static String fileMd5(File file) { 
		String value = null;
		try (FileInputStream in=new FileInputStream(file)) {
	        DigestInputStream digestInputStream=new DigestInputStream(in, MessageDigest.getInstance("MD5"));      
	        byte[] buffer=new byte[1024];      
	        while (digestInputStream.read(buffer)>0);             
	        // The loop above drains the stream through the DigestInputStream, which feeds each
	        // byte read into the digest; read returns -1 at the end.
	        value = toHexString(digestInputStream.getMessageDigest().digest());
		} catch (Exception e) {//使用计算中发生异常的处理          
			//do nothing
		}
		
        return value;   
	}   

	public static String stringMd5(String str) {
		String value = null;
		try {
			// getBytes uses the platform default charset, so the hash of non-ASCII text depends on
			// that charset.
			byte[] byteStr=str.getBytes();
			//生成MD5消息摘要对象      
	        MessageDigest messageDigest=MessageDigest.getInstance("MD5");      
	        //向消息摘要对象中放入欲计算摘要的字节数组      
	        messageDigest.update(byteStr);      
	        //得到byteStr的md5值   
	        value=toHexString(messageDigest.digest());
		} catch (Exception e) {//使用计算中发生异常的处理          
			//do nothing
		}
		
        return value;   
	}
}
