package shz.core.encrypt;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import shz.core.PRException;
import shz.core.constant.ArrayConstant;

/**
 * RSA加解密，密钥为编码后的字节（公钥X.509，私钥PKCS#8），失败时返回空数组
 */
public final class RsaEncipher {
    private KeyPair keyPair;

    private RsaEncipher() {
    }

    public static RsaEncipher getInstance() {
        return new RsaEncipher();
    }

    /**
     * 生成新的2048位密钥对
     */
    public void initKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw PRException.of(e);
        }
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public byte[] encryptByPublicKey(byte[] data, byte[] publicKey) {
        return crypt(Cipher.ENCRYPT_MODE, data, publicKey, false);
    }

    public byte[] decryptByPrivateKey(byte[] data, byte[] privateKey) {
        return crypt(Cipher.DECRYPT_MODE, data, privateKey, true);
    }

    public byte[] encryptByPrivateKey(byte[] data, byte[] privateKey) {
        return crypt(Cipher.ENCRYPT_MODE, data, privateKey, true);
    }

    public byte[] decryptByPublicKey(byte[] data, byte[] publicKey) {
        return crypt(Cipher.DECRYPT_MODE, data, publicKey, false);
    }

    /**
     * 分块处理，加密每块不超过密钥字节数-11，解密每块为密钥字节数
     */
    private static byte[] crypt(int mode, byte[] data, byte[] encodedKey, boolean privateKey) {
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            Key key = privateKey ? factory.generatePrivate(new PKCS8EncodedKeySpec(encodedKey))
                    : factory.generatePublic(new X509EncodedKeySpec(encodedKey));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(mode, key);
            int keyBytes = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
            int block = mode == Cipher.ENCRYPT_MODE ? keyBytes - 11 : keyBytes;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += block)
                out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
            return out.toByteArray();
        } catch (Exception e) {
            return ArrayConstant.EMPTY_BYTE_ARRAY;
        }
    }
}
