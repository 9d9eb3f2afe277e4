package jp.solrirel.pwcamdemo.function;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

	/**
	 * 暗号化
	 * @param aKey
	 * @param aValue
	 * @return
	 * @throws Exception
	 */
    public static byte[] encrypt(String aKey, String aValue) throws Exception {
    	
		byte[] rawKey = getRawKey(aKey.getBytes());
		SecretKeySpec sksSpec = new SecretKeySpec(rawKey, "AES");
		// "AES" with no mode leaves mode and padding to the provider, and decrypt() relies on
		// getting the same defaults.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, sksSpec);
		byte[] encrypted = cipher.doFinal(aValue.getBytes());
		return encrypted;
    }

    /**
     * 複合化
     * @param aKey
     * @param aEncrypted
     * @return
     * @throws Exception
     */
    public static String decrypt(String aKey, byte[] aEncrypted) throws Exception {
    	
		byte[] rawKey = getRawKey(aKey.getBytes());
		SecretKeySpec sksSpec = new SecretKeySpec(rawKey, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, sksSpec);
		byte[] decrypted = cipher.doFinal(aEncrypted);
    	
		return new String(decrypted);
    }
    
    /**
     * 暗号初期
     * @param aSeed
     * @return
     * @throws Exception
     */
    private static byte[] getRawKey(byte[] aSeed) throws Exception {

    	// Builds a 128-bit key from a SHA1PRNG seeded with aSeed. Stored data can only be
    	// decrypted while this gives the same bytes for the same seed as at encryption time.
    	KeyGenerator kgen = KeyGenerator.getInstance("AES");
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
		sr.setSeed(aSeed);
		kgen.init(128, sr);
		SecretKey skey = kgen.generateKey();
		byte[] raw = skey.getEncoded();
		return raw;
    }
    
    /**
     * byte[]をvalue,value,...の文字列に変換する
     * @param aValue
     * @return
     */
    public static String byteString(byte[] aValue) {
    	
    	String value = "";
    	
    	for (int count = 0; count < aValue.length; count++) {
    		
    		// Writes each byte as a signed decimal value, from -128 to 127.
    		Byte b = new Byte(aValue[count]);
    		value = StringUtility.join(value, b.toString(), ",");
    	}
    	
    	return value;
    }

    /**
     * value,value,...の文字列をbyte[]に変換する
     * @param aValue
     * @return
     */
    public static byte[] restorationByteString(String aValue) {
    	// An empty string, a non-numeric item or a value outside -128..127 throws
    	// NumberFormatException.
    	String[] value = aValue.split(",");
    	byte[] data = new byte[value.length];
    	
    	for (int count = 0; count < value.length; count++) {
    		Byte b = new Byte(value[count]);
    		data[count] = b;
    	}
    	
    	return data;
    }
    
}
