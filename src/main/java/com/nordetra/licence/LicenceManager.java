/*
 * Loads a licence by RSA-decrypting the licence file with a bundled X.509-encoded public key and
 * parsing the plain text as comma-separated key=value pairs. The constructor reads both streams to
 * the end, decrypts, parses, then throws if the pkg rule rejects this app's package or the expire
 * day has passed. isPackageMatch and isExpired read licenceParams afresh and can be called again
 * later, as the controller does.
 */
package com.nordetra.licence;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * 授权文件管理器
 * 
 */
public final class LicenceManager
{
    private String packageName;
    
    /**
     * Filled by the constructor; the checks below throw if pkg is missing (NullPointerException)
     * or expire is missing or not a number (NumberFormatException).
     */
    public Map<String, String> licenceParams;

    /**
     * 初始化授权文件管理器
     */
    public LicenceManager(
			final Context applicationContext, 
			final InputStream licenceFileStream, 
			final InputStream privateKeyStream) {
    
    	this.packageName = applicationContext.getPackageName();
    	
        try {
        	
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            
            int len;
            // The same 1 KB buffer copies each stream into its own byte array until read returns
            // -1.
            while ((len = licenceFileStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            
            byte[] licenceFileBytes = outputStream.toByteArray();
            outputStream.close();
            
            outputStream = new ByteArrayOutputStream();
            while ((len = privateKeyStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            
            byte[] privateKeyBytes = outputStream.toByteArray();
            outputStream.close();
            
            // Initializes RSA key specification
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(privateKeyBytes);
            
            // Generates public key from key factory
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PublicKey publicKey = kf.generatePublic(keySpec);
                    
            // Initialize RSA cipher
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // A single doFinal decrypts the whole file as one RSA block, so the licence file can
            // be no longer than the key's modulus in bytes.
            cipher.init(Cipher.DECRYPT_MODE, publicKey);

            // Decrypts licence plain text
            byte[] licencePlainText = cipher.doFinal(licenceFileBytes);
            String licencePlainStr = new String(licencePlainText, "UTF-8");
            
            // Parses licence parameters to string map
            this.licenceParams = MapParser.parseMap(licencePlainStr, ",", "=", String.class, String.class);
                
        } catch (Exception e) {
            // Any read, key, cipher, decoding or parse failure becomes this one RuntimeException.
            throw new RuntimeException("Failed initialize northwind licence manager.");
        }
        
        // These checks run after the try, so a licence that decrypts and parses but fails either
        // rule still stops construction.
        if (!this.isPackageMatch()) {
            // Throws exception while package name dose not match
            throw new RuntimeException(String.format("Licence not match, please contact NORTHWIND support team."));
        
        } else if (this.isExpired()) {
            // Throws exception while licence expired
            throw new RuntimeException(String.format("Licence expired, please contact NORTHWIND support team."));
        }
    }
    
    /**
     * Three pkg forms: ending in a dot matches packages directly inside that namespace with no
     * further dot, e.g. com.x. matches com.x.app but not com.x.app.lite; ending in * is a plain
     * prefix, e.g. com.x* matches com.xyz; anything else must equal the package name.
     */
    public final boolean isPackageMatch() {
        
        String packageFilter = licenceParams.get("pkg"); // licence中的包名信息
        if (packageFilter.endsWith(".")) {
            
            if (this.packageName.startsWith(packageFilter)) {
                return this.packageName.indexOf('.', packageFilter.length()) == -1;
            }
            
        } else if (packageFilter.endsWith("*")) {
            return this.packageName.startsWith(packageFilter.substring(0, packageFilter.length() - 1));
        
        } else if (packageFilter.equals(this.packageName)) {
            return true;
        }
        
        return false;
    }
    
    /**
     * expire counts days since the epoch and is scaled to milliseconds, e.g. 20000 becomes
     * 1,728,000,000,000 ms; -1 means never, and the licence counts as expired only once the clock
     * is strictly past that instant.
     */
    public final boolean isExpired() {
        
        Long expire1 = Long.parseLong(licenceParams.get("expire")); // licence中的过期时间信息
        
        long expire = expire1 == -1 ? -1 : expire1 * 24 * 60 * 60 * 1000; // licence的毫秒数
        if (expire != -1) {
            
            long now = System.currentTimeMillis();
            return now > expire;
        }
        
        return false;
    }
}
