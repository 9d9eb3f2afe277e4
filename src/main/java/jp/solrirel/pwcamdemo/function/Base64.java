/*
 * Converts between bytes and Base64 text using the standard alphabet in charTab. encode packs each
 * 3 input bytes into 4 characters and pads the tail with "=". decode(String) reverses this one
 * 4-character group at a time, turning each character into its 6-bit value with decode(char).
 * Encoded output gets a CRLF after every 15 groups (60 characters), and decode skips whitespace
 * and control characters before each group, so wrapped text reads back.
 */
package jp.solrirel.pwcamdemo.function;

import java.io.ByteArrayOutputStream;

/**
 * BASE64 エンコード/デコード
 */
public class Base64 {
    
    /**
     * テーブル作成
     */
    public static final char [] charTab =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**** Base64 エンコード ****/

    /**
     * バイト列のエンコード
     * @param aData
     * @return
     */
    public static String encode(byte[] aData){
        return encode(aData, 0, aData.length, null).toString();
    }

    /**
     * バッファにエンコードしデータを書き込み
     * @param aData
     * @param aStart
     * @param aLen
     * @param aBuf
     */
    public static StringBuffer encode(byte[] aData, int aStart, int aLen, StringBuffer aBuf){
        if(aBuf == null){
        	// Starts the buffer at 1.5 times the input length; StringBuffer grows past that as
        	// needed.
        	aBuf = new StringBuffer(aData.length * 3/2);
        }
        // end is the last index where a full 3-byte group can still start. For example, start 0
        // and len 5 give end 2, so one group is encoded and 2 bytes remain.
        int end = aStart + aLen - 3;
        int i   = aStart;
        int n   = 0;

        /**
         * 3バイトずつエンコーディング
         * エンコードできない場合は=で穴埋めしていく
         */
        while (i <= end){
            int d =
                ((aData[i]     & 0x0ff) << 16)
              | ((aData[i + 1] & 0x0ff) <<  8)
              | (aData[i + 2]  & 0x0ff);

            aBuf.append(charTab[( d >>  18)        & 0x3f]);
            aBuf.append(charTab[( d >> 12)         & 0x3f]);
            aBuf.append(charTab[( d >>  6)         & 0x3f]);
            aBuf.append(charTab[  d            & 0x3f]   );

            i += 3;

            // n counts the groups on the current line; the check fires on the 15th group, so each
            // line is 60 characters.
            if(n++ >= 14){
                n = 0;
                aBuf.append("\r\n");
            }
        }

        // Two leftover bytes give three characters plus one "=", and one leftover byte gives two
        // characters plus "==". With 5 bytes, i is 3 after the loop, which equals start+len-2.
        if(i == aStart + aLen - 2){

            int d =
                    ((aData[i]    & 0x0ff) << 16)
                  | ((aData[i + 1]& 0x0ff) << 8);

            aBuf.append(charTab[( d >> 18)           & 0x3f]);
            aBuf.append(charTab[( d >> 12)           & 0x3f]);
            aBuf.append(charTab[( d >> 6)            & 0x3f]);
            aBuf.append("=");

        } else if(i == aStart + aLen - 1){

            int d = (aData[i] & 0x0ff) << 16;

            aBuf.append(charTab[( d >> 18)           & 0x3f]);
            aBuf.append(charTab[( d >> 12)           & 0x3f]);
            aBuf.append("==");

        }

        return aBuf;
    }


    /**** BASE64 デコード ****/
    public static int decode(char aC)
    {
         int result;

        if(aC >= 'A' && aC <= 'Z'){
            result = aC - 'A';
          } else if (aC >= 'a' && aC <= 'z') {

           result = aC - 'a' + 26;

          } else if (aC >= '0' && aC <= '9') {

           result = aC - '0' + 26 + 26 ;

          } else{

           switch (aC){

                case '+' :
                    result = 62;
                    break;

                case '/' :
                    result = 63;
                    break;

                // '=' decodes to 0, so padding adds only zero bits; decode(String) stops before
                // writing the bytes it stands for.
                case '=' :
                    result = 0;
                    break;

                default  :
                    // Any other character, including whitespace passed directly, throws a
                    // RuntimeException naming it.
                    throw new RuntimeException("unexpected code: " + aC);

           }
       }

       return result;

    }

    /**
     * デコード
     * @param aS
     * @return
     */
    public static byte [] decode(String aS){
    	
        int i = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int len     = aS.length();

        while(true) {

         while(i < len && aS.charAt(i) <= ' ') i++;
         if(i == len) break;

         // Each group needs four characters after the skipped whitespace; a shorter tail makes
         // charAt throw.
         int tri = (decode(aS.charAt(i)) << 18)
           + (decode(aS.charAt(i + 1)) << 12)
           + (decode(aS.charAt(i + 2)) << 6)
           + (decode(aS.charAt(i + 3)));
         bos.write((tri >> 16) & 255);

         // A '=' in the third place means one data byte, and in the fourth place two; decoding
         // stops after the first padded group.
         if(aS.charAt(i + 2) == '=')
          break;
         bos.write((tri >> 8) & 255);
         if(aS.charAt(i + 3) == '=')
          break;
         bos.write(tri & 255);
         i += 4;
        }

       return bos.toByteArray();
       
    }

}
