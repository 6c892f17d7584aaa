package shz.core.encrypt;

/**
 * 加密管理器
 *
 */
public interface EncryptManager {

    /**
     * 生成签名
     *
     * @param data 业务数据, 可对象, 对象多层MAP
     */
    String sign(EncryptDetail detail, Object data);

    /**
     * 检验签名
     *
     * @param rsa true: 对方私钥加密, 公钥解密. &lt;br&gt;
     *            false:使用相同的秘钥
     * @see #sign(EncryptDetail, Object)
     */
    boolean checkSign(EncryptDetail detail, String sign, Object data, boolean rsa);

    /**
     * 检验签名
     *
     * @see #sign(EncryptDetail, Object)
     */
    boolean checkSign(EncryptDetail detail, String sign, Object data);

    /**
     * 加密
     *
     * @return 失败返回null
     */
    String encrypt(EncryptDetail detail, Object data);

    /**
     * 解密
     */
    <T> T decrypt(EncryptDetail detail, String sign, String str);

    /**
     * 公钥加密
     * &lt;br&gt;
     * 用于RPC数据传递
     *
     * @return 失败返回null
     */
    String encryptByPublicKey(String content, String publicKey);

    /**
     * 私钥解密
     * &lt;br&gt;
     * 用于RPC数据传递
     *
     * @return 失败返回null
     */
    String decryptByPrivateKey(String content);

    /**
     * 私钥加密
     *
     * @return 失败返回null
     */
    String encryptByPrivateKey(String content);

    /**
     * 公钥解密
     *
     * @return 失败返回null
     */
    String decryptByPublicKey(String content, String publicKey);

}
