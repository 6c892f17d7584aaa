package shz.core.encrypt;

import java.io.Serializable;

/**
 * 签名与加密参数
 */
public class EncryptDetail implements Serializable {
    private static final long serialVersionUID = -1850390917465426254L;

    protected String signKey;
    protected String publicKey;
    protected int keySize = 128;
    protected String cipherModel = "AES/ECB/PKCS5Padding";
    protected String rngAlgorithm = "SHA1PRNG";
    protected String provider = "SUN";
    protected String secretKey;
    protected byte[] iv;

    // ---------------- get ----------------

    public String getSignKey() { return signKey; }
    public String getPublicKey() { return publicKey; }
    public int getKeySize() { return keySize; }
    public String getCipherModel() { return cipherModel; }
    public String getRngAlgorithm() { return rngAlgorithm; }
    public String getProvider() { return provider; }
    public String getSecretKey() { return secretKey; }
    public byte[] getIv() { return iv; }

    // ---------------- set ----------------

    public void setSignKey(String signKey) { this.signKey = signKey; }
    public void setPublicKey(String publicKey) { this.publicKey = publicKey; }
    public void setKeySize(int keySize) { this.keySize = keySize; }
    public void setCipherModel(String cipherModel) { this.cipherModel = cipherModel; }
    public void setRngAlgorithm(String rngAlgorithm) { this.rngAlgorithm = rngAlgorithm; }
    public void setProvider(String provider) { this.provider = provider; }
    public void setSecretKey(String secretKey) { this.secretKey = secretKey; }
    public void setIv(byte[] iv) { this.iv = iv; }
}
