/*
 * Holds a symmetric key and Cipher derived from an EncryptDetail, and encrypts or decrypts byte
 * arrays with them. initKey must run first, and the constructor calls it. It validates the detail,
 * derives the key and stores a copy of the detail, whose iv encrypt and decrypt read. Without a
 * configured IV, a cipher-generated IV is placed before the ciphertext and read back from there on
 * decryption. Both methods report failure as an empty array.
 */
package shz.core.encrypt;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import shz.core.FieldSetter;
import shz.core.PRException;
import shz.core.constant.ArrayConstant;
import shz.core.msg.ServerFailureMsg;

/**
 * 加密器
 *
 */
public class Encipher implements Serializable {
    private static final long serialVersionUID = 2572501969031261484L;
    protected EncryptDetail detail;
    protected Key key;
    protected Cipher cipher;

    public Encipher(final EncryptDetail detail) {
        initKey(detail);
    }

    /**
     * 初始化密钥
     */
    public void initKey(final EncryptDetail detail) {
        //合规校验
        ServerFailureMsg.requireNon(detail.keySize != 128 && detail.keySize != 192 && detail.keySize != 256, "不支持的密钥大小");
        // cipherModel must have the form algorithm/mode/padding. The first part names both the key
        // generator and the key algorithm.
        String[] cipherModels = detail.cipherModel.split("/");
        ServerFailureMsg.requireNon(cipherModels.length != 3, "不支持的加密模式");
        //初始化密钥
        try {
            KeyGenerator kgen = KeyGenerator.getInstance(cipherModels[0]);
            // 以密钥为种子的随机数生成器
            SecureRandom random = SecureRandom.getInstance(detail.rngAlgorithm, detail.provider);
            random.setSeed(detail.secretKey.getBytes());
            kgen.init(detail.keySize, random);
            key = new SecretKeySpec(kgen.generateKey().getEncoded(), cipherModels[0]);
            cipher = Cipher.getInstance(detail.cipherModel);
        } catch (Throwable e) {
            // Any failure, such as an unknown algorithm or provider, is wrapped in a PRException.
            throw PRException.of(e);
        }
        // The detail is stored only after key and cipher are built, so a failed initKey leaves the
        // previous detail in place.
        this.detail = FieldSetter.copy(detail, new EncryptDetail());
    }

    /**
     * 加密
     *
     * @return 失败返回 {@link ArrayConstant#EMPTY_BYTE_ARRAY}
     */
    public byte[] encrypt(byte[] data) {
        try {
            if (detail.iv == null || detail.iv.length == 0) {
                cipher.init(Cipher.ENCRYPT_MODE, key);
                // 未设置向量的链式模式, 随机向量置于密文之前
                byte[] iv = cipher.getIV();
                if (iv != null) {
                    byte[] encrypted = cipher.doFinal(data);
                    // The output is the IV followed by the ciphertext; with a 16-byte IV, for
                    // example, the ciphertext starts at byte 16.
                    return ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
                }
            } else {
                // A configured IV is used as given and is not written into the output.
                cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(detail.iv));
            }
            return cipher.doFinal(data);
        } catch (Throwable e) {
            return ArrayConstant.EMPTY_BYTE_ARRAY;
        }
    }

    /**
     * 解密
     *
     * @return 失败返回 {@link ArrayConstant#EMPTY_BYTE_ARRAY}
     */
    public byte[] decrypt(byte[] data) {
        try {
            if (detail.iv == null || detail.iv.length == 0) {
                if (!detail.cipherModel.toUpperCase().contains("/ECB/")) {
                    // 随机向量在密文之前
                    int n = cipher.getBlockSize();
                    cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, n));
                    return cipher.doFinal(data, n, data.length - n);
                }
                // ECB with no configured IV needs no IV, so the whole array is ciphertext.
                cipher.init(Cipher.DECRYPT_MODE, key);
            } else {
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(detail.iv));
            }
            return cipher.doFinal(data);
        } catch (Throwable e) {
            // Input that is too short, a wrong key or bad padding all end here as an empty array.
            return ArrayConstant.EMPTY_BYTE_ARRAY;
        }
    }

}
