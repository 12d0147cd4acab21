/*
 * RSA helpers built on the JCA Cipher and KeyFactory, with android.util.Base64 for the text forms
 * of keys and data. Keys come from generateKeyPair or from Base64 PKCS#8 and X.509 strings.
 * decryptWithKey handles a single cipher block. encryptWithPublicKey and decryptWithPrivateKey
 * form a pair that splits data into key-sized blocks through processBlocks, Base64-encoding the
 * plaintext before encryption and decoding it after decryption. Checked exceptions are caught and
 * printed or logged, and the caller gets null instead. modPow is separate modular arithmetic over
 * the fixed MODULUS.
 */
package com.taltevan.misc;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA 相关
 */
public class RsaUtil

{
    public static final BigInteger MODULUS = new BigInteger("10476410257");
    public static final BigInteger PRIME = new BigInteger("9971");

    static public KeyPair generateKeyPair()
    {
        // Keys are 2048 bits. Null is returned if RSA is unavailable.
        return generateKeyPairWithSize(2048);
    }

    private static KeyPair generateKeyPairWithSize(int size)
    {
        KeyPair kp = null;
        try
        {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(size);
            kp = generator.genKeyPair();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return kp;
    }

    public static byte[] decryptWithKey(String ciphertext, PrivateKey priv)
    {
        byte[] encryptedData = Base64.decode(ciphertext, Base64.DEFAULT);
        // The decoded bytes go to one doFinal with no chunking, so they must fit in a single
        // cipher block, 256 bytes for a 2048-bit key; anything larger fails inside doRsa and
        // yields null.
        return doRsa(encryptedData, priv, Cipher.DECRYPT_MODE);
    }

    public static PrivateKey loadPrivateKey(String priv)
    {
        byte[] encodedPrivateKey = Base64.decode(priv, Base64.DEFAULT);
        // Expects a Base64 PKCS#8 encoding; a bad spec or a missing RSA provider is printed, and
        // null is returned.
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(encodedPrivateKey);
        PrivateKey result = null;
        try
        {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            result = factory.generatePrivate(spec);
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (InvalidKeySpecException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    private static byte[] doRsa(byte[] input, Key key, int mode)
    {
        byte[] result = null;
        try
        {
            //mode 1 encrypt	2 decrypt
            Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
            cipher.init(mode, key);
            // Any key, padding or block-size failure is caught below and returned as null, so
            // callers must check the result.
            result = cipher.doFinal(input);
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchPaddingException e)
        {
            e.printStackTrace();
        }
        catch (InvalidKeyException e)
        {
            e.printStackTrace();
        }
        catch (BadPaddingException e)
        {
            e.printStackTrace();
        }
        catch (IllegalBlockSizeException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 用公钥加密
     */
    public static byte[] encryptWithPublicKey(String pubKey, byte[] data)
    {
        TaltevanLog.trace("mirror_zh", "RsaUtil:usePubKeyEncrypt:125: pubKey=" + pubKey);
        byte[] encryptedBytes = null;
        try
        {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // The key string is Base64 of an X.509 SubjectPublicKeyInfo, decoded with NO_WRAP.
            RSAPublicKey rsaPubKey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(pubKey, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, rsaPubKey);
            // The plaintext is Base64-encoded first, which grows it by a third (3 bytes become 4
            // characters), and decryptWithPrivateKey decodes it again after decryption, so the two
            // must be used as a pair.
            data = Base64.encode(data, Base64.NO_WRAP);
            // The block size is taken from the key's modulus bit length, so the same code serves
            // any key size.
            encryptedBytes = processBlocks(cipher, Cipher.ENCRYPT_MODE, data, rsaPubKey.getModulus().bitLength());
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchPaddingException e)
        {
            e.printStackTrace();
        }
        catch (InvalidKeySpecException e)
        {
            e.printStackTrace();
        }
        catch (InvalidKeyException e)
        {
            e.printStackTrace();
        }
        return encryptedBytes;
    }

    /**
     * 用私钥解密
     */
    public static byte[] decryptWithPrivateKey(String priKey, byte[] dataByte)
    {
        TaltevanLog.trace("mirror_zh", "RsaUtil:usePriKeyDeCrypt:151");
        byte[] decryptedBytes = null;
        try
        {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPrivateKey rsaPriKey = (RSAPrivateKey) keyFactory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(priKey, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, rsaPriKey);
            // The input must be whole modulus-sized blocks, 256 bytes each for a 2048-bit key, as
            // encryptWithPublicKey produces.
            decryptedBytes = processBlocks(cipher, Cipher.DECRYPT_MODE, dataByte, rsaPriKey.getModulus().bitLength());
            // processBlocks returns null on a cipher failure; the Base64 step is then skipped, and
            // null passes through.
            if (decryptedBytes != null)
            {
                decryptedBytes = Base64.decode(decryptedBytes, Base64.NO_WRAP);
            }
        }
        catch (NoSuchAlgorithmException e)
        {
            TaltevanLog.error("mirror_zh", e.getMessage());
        }
        catch (NoSuchPaddingException e)
        {
            TaltevanLog.error("mirror_zh", e.getMessage());
        }
        catch (InvalidKeySpecException e)
        {
            TaltevanLog.error("mirror_zh", e.getMessage());
        }
        catch (InvalidKeyException e)
        {
            TaltevanLog.error("mirror_zh", e.getMessage());
        }
        return decryptedBytes;
    }

    // 按密钥长度分块加解密，加密时每块需留出11字节的PKCS1填充
    private static byte[] processBlocks(Cipher cipher, int mode, byte[] data, int bitLength)
    {
        // For a 2048-bit key, decryption reads 256-byte blocks and encryption reads 245-byte ones.
        // Encrypting 600 bytes runs blocks of 245, 245 and 110 and yields 3 x 256 = 768 bytes.
        int length = (mode == Cipher.DECRYPT_MODE) ? (bitLength / 8) : (bitLength / 8 - 11);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            int i = 0;
            int offset = 0;
            while (data.length > offset)
            {
                byte[] buf;
                // The last, shorter piece is passed with its true length rather than as a full
                // block.
                if (data.length - offset > length)
                {
                    buf = cipher.doFinal(data, offset, length);
                }
                else
                {
                    buf = cipher.doFinal(data, offset, data.length - offset);
                }
                out.write(buf, 0, buf.length);
                // Offsets are recomputed as block count times block size, giving 245, 490 and 735
                // in the example above; the loop stops once the offset reaches or passes the data
                // length, so empty data produces an empty array.
                offset = (++i) * length;
            }
        }
        catch (Exception e)
        {
            // A failure ends the loop, and null is returned.
            TaltevanLog.error("mirror_zh", e.getCause());
            return null;
        }
        byte[] resultDatas = out.toByteArray();
        try
        {
            // Closing a ByteArrayOutputStream releases nothing, and the result was already copied
            // out by toByteArray.
            out.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return resultDatas;
    }

    public static BigInteger modPow(BigInteger base, int exponent)
    {
        // Reduced at each step, so any int exponent is quick. For example, base 10 and exponent 3
        // gives 1000 mod MODULUS.
        return base.modPow(BigInteger.valueOf(exponent), MODULUS);
    }

}
