/*
 * Manages an RSA key pair kept as Base64 text in the files rsa and rsa.pub, and builds signing,
 * symmetric encryption and RSA string encryption on it. The constructor loads the pair, or creates
 * and saves a new one, before any other method can run. sign makes an HMAC-SHA256 over the data's
 * values. encrypt and decrypt pass serialized bytes through the Encipher that getEncipher builds,
 * and decrypt returns data only if its signature matches. Byte results cross the boundary as
 * Base64 strings and text as UTF-8.
 */
package shz.core.encrypt;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import shz.core.Coder;
import shz.core.FileHelp;
import shz.core.Help;
import shz.core.NullHelp;
import shz.core.PRException;
import shz.core.RegexHelp;
import shz.core.Serializer;
import shz.core.ToList;
import shz.core.ToMap;
import shz.core.constant.ArrayConstant;
import shz.core.msg.ServerFailureMsg;

/**
 * 抽象加密管理器
 *
 */
public abstract class AbstractEncryptManager implements EncryptManager {

    /** @see #keyPairFile() */
    protected final File keyPairFile = keyPairFile();
    /** Rsa加密器 */
    protected final RsaEncipher rsaEncipher;
    /** 私钥 */
    protected byte[] privateKey;
    /** 公钥 */
    protected byte[] publicKey;

    /**
     * 构造
     */
    protected AbstractEncryptManager() {
        // keyPairFile is set by a field initializer that calls the overridable keyPairFile()
        // before any subclass field is initialized. A null result leaves the manager with no RSA
        // encipher and no keys.
        if (keyPairFile == null) {
            rsaEncipher = null;
            publicKey = privateKey = null;
        } else {
            //创建目录
            if (!keyPairFile.exists() && !keyPairFile.mkdirs()) {
                // keyPairFile is used as a directory. An existing path is accepted as is, and a
                // missing one that cannot be created aborts construction.
                throw PRException.of(ServerFailureMsg.fail("创建RSA密钥目录:%s失败", keyPairFile.getAbsolutePath()));
            }
            //加载
            rsaEncipher = RsaEncipher.getInstance();
            File file = new File(keyPairFile, "rsa");
            String privateKey = null;
            if (file.exists() && file.isFile()) {
                // All whitespace, line breaks included, is removed, so a key file split over
                // several lines still decodes as one Base64 string.
                privateKey = RegexHelp.strip(FileHelp.readString(file), "\\s+");
            }
            String publicKey = null;
            // The public key is read only when a private key was found, so a lone rsa.pub leads to
            // a newly generated pair.
            if (NullHelp.nonBlank(privateKey)) {
                file = new File(keyPairFile, "rsa.pub");
                if (file.exists() && file.isFile()) {
                    publicKey = RegexHelp.strip(FileHelp.readString(file), "\\s+");
                }
            }
            //不存在, 初始化
            if (NullHelp.isBlank(publicKey)) {
                // Reached when either key is missing or blank. The new pair is written to both
                // files so the two stay matched.
                rsaEncipher.initKeyPair();
                this.privateKey = rsaEncipher.getKeyPair().getPrivate().getEncoded();
                this.publicKey = rsaEncipher.getKeyPair().getPublic().getEncoded();
                saveKeyPair(encodeBytes(this.privateKey), encodeBytes(this.publicKey));
            } else {
                // Invalid Base64 does not fail here, because decodeString turns it into an empty
                // array.
                this.privateKey = decodeString(privateKey);
                this.publicKey = decodeString(publicKey);
            }
        }
    }

    /**
     * 密钥文件目录
     *
     * @return 密钥文件目录, maybe is null
     */
    protected File keyPairFile() {
        // Defaults to the working directory. A subclass may return another directory, or null to
        // run without RSA keys.
        return new File(System.getProperty("user.dir"));
    }

    /**
     * 密钥对写入文件, {@link #keyPairFile}存在则执行
     */
    private void saveKeyPair(final String privateKey, final String publicKey) {
        // Writes to rsa and rsa.pub inside keyPairFile, the same names the constructor reads.
        FileHelp.writeChars(new File(keyPairFile, "rsa"), privateKey.toCharArray());
        FileHelp.writeChars(new File(keyPairFile, "rsa.pub"), publicKey.toCharArray());
    }

    /**
     * 编码字节
     */
    protected String encodeBytes(final byte[] bytes) {
        // Null or empty bytes give null, which is how an empty failure result from an encipher
        // surfaces as null to callers.
        if (NullHelp.isEmpty(bytes)) {
            return null;
        }
        return Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * 解码字符串, 失败返回空数组
     *
     * @return 失败返回 {@link ArrayConstant#EMPTY_BYTE_ARRAY}
     */
    protected byte[] decodeString(final String str) {
        try {
            // Any decoding failure, null input included, yields the shared empty array instead of
            // an exception.
            return Base64.getDecoder().decode(str);
        } catch (Exception e) {
            return ArrayConstant.EMPTY_BYTE_ARRAY;
        }
    }

    public final void resetKeyPair() {
        // Replaces the in-memory pair and both files, so content encrypted for the old public key
        // no longer decrypts with decryptByPrivateKey.
        rsaEncipher.initKeyPair();
        privateKey = rsaEncipher.getKeyPair().getPrivate().getEncoded();
        publicKey = rsaEncipher.getKeyPair().getPublic().getEncoded();
        saveKeyPair(encodeBytes(privateKey), encodeBytes(publicKey));
    }

    public final String getPublicKey() {
        return encodeBytes(publicKey);
    }

    //签名

    @Override
    public String sign(final EncryptDetail detail, final Object data) {
        // The sign entry is removed so that a signature carried inside the data does not become
        // part of what is signed. If nothing else remains, the whole data is signed as one string.
        Map<String, ?> map = new HashMap<>(ToMap.getDeep(data));
        map.remove("sign");
        final String content;
        if (map.isEmpty()) {
            content = Help.toString(data);
        } else {
            //按key排序升序, 转换为字符串传递, 转换后会丢失可null与类型约束
            Map<String, String> stringMap = ToMap.get(map.size()).build();
            map.forEach((k, v) -> stringMap.put(k, Help.toString(v)));
            // Values are ordered by their keys under Chinese-locale collation and joined by commas
            // without the keys. For example, {b=2, a=1, sign=x} gives the content 1,2.
            Set<String> keys = new TreeSet<>(Collator.getInstance(Locale.CHINA));
            keys.addAll(stringMap.keySet());
            content = String.join(",", ToList.explicitCollect(keys.stream().map(stringMap::get), keys.size()));
        }
        // signKey is appended to the content and also used as the HMAC key, so both sides need the
        // same signKey.
        return Coder.hmacSha256(stringToBytes(content + detail.signKey), stringToBytes(detail.signKey));
    }

    /**
     * 转换数据为字节
     */
    protected byte[] stringToBytes(String data) {
        return data.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public final boolean checkSign(final EncryptDetail detail, String sign, final Object data, boolean rsa) {
        // 执行解签
        if (rsa) {
            ServerFailureMsg.requireNonBlank(detail.publicKey, "缺少公钥");
            // With rsa, the received sign is first decrypted with the peer's public key and then
            // compared with a signature recomputed from data.
            sign = decryptByPublicKey(sign, detail.publicKey);
        }
        return Help.equals(sign(detail, data), sign);
    }

    @Override
    public final boolean checkSign(final EncryptDetail detail, String sign, final Object data) {
        return checkSign(detail, sign, data, false);
    }

    //业务数据加密

    @Override
    public final String encrypt(final EncryptDetail detail, final Object data) {
        return encodeBytes(getEncipher(detail).encrypt(serialize(data)));
    }

    @Override
    public final <T> T decrypt(final EncryptDetail detail, final String sign, final String str) {
        // The signature is checked against the deserialized object, so the sender must have signed
        // that same object. A mismatch returns null instead of the data.
        final T data = deserialize(getEncipher(detail).decrypt(decodeString(str)));
        return checkSign(detail, sign, data) ? data : null;
    }

    /**
     * 加密拦截器, 适用于填充默认, 再获取
     */
    protected Encipher getEncipher(final EncryptDetail detail) {
        // A new Encipher, with a newly derived key, is built on every encrypt and decrypt call.
        return new Encipher(detail);
    }

    /**
     * 序列化
     *
     * @see Serializer#serialize(Object)
     */
    protected byte[] serialize(final Object data) {
        return Serializer.serialize(data);
    }

    /**
     * 反序列化
     *
     * @see Serializer#deserialize(byte[])
     */
    protected <T> T deserialize(final byte[] data) {
        return Serializer.deserialize(data);
    }

    //RPC数据加密解密

    @Override
    public final String encryptByPublicKey(String content, String publicKey) {
        // content is encoded as UTF-8 and the peer public key is Base64-decoded before RSA
        // encryption. The result is returned as Base64.
        return encodeBytes(rsaEncipher.encryptByPublicKey(stringToBytes(content), decodeString(publicKey)));
    }

    @Override
    public final String decryptByPrivateKey(String content) {
        // Reverses encryptByPublicKey using this manager's own private key.
        return bytesToString(rsaEncipher.decryptByPrivateKey(decodeString(content), privateKey));
    }

    @Override
    public final String encryptByPrivateKey(String content) {
        return encodeBytes(rsaEncipher.encryptByPrivateKey(stringToBytes(content), privateKey));
    }

    @Override
    public final String decryptByPublicKey(String content, String publicKey) {
        // Pairs with encryptByPrivateKey on the peer. checkSign uses it when rsa is true.
        return bytesToString(rsaEncipher.decryptByPublicKey(decodeString(content), decodeString(publicKey)));
    }

    /**
     * 转换字节为字符串
     *
     * @return 失败返回null
     */
    protected String bytesToString(final byte[] data) {
        // An empty result, as the encipher returns on failure, maps to null.
        if (NullHelp.isEmpty(data)) {
            return null;
        }
        return new String(data, StandardCharsets.UTF_8);
    }

}
