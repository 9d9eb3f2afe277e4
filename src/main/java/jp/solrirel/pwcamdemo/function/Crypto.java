package jp.solrirel.pwcamdemo.function;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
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

    	// The 128-bit key is the first 16 bytes of the seed's SHA-256 digest, so one seed always
    	// gives one key.
		byte[] raw = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(aSeed), 16);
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
