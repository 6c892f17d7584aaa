package shz.core.encrypt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import shz.core.PRException;

class EncryptManagerTest {
    static File dir;

    /** 密钥目录在父类构造时读取，故经由静态字段传入 */
    static class Manager extends AbstractEncryptManager {
        @Override
        protected File keyPairFile() {
            return dir;
        }
    }

    /**
     * The folder must be set before construction. Because `dir` is shared and static, tests using
     * it must not build managers concurrently.
     */
    static Manager manager(Path folder) {
        dir = folder.toFile();
        return new Manager();
    }

    /**
     * Long enough to need several RSA blocks, which is checked below.
     */
    static final String LONG = "签名与加密，".repeat(60) + "end";

    @Test
    void keyPairIsSavedLoadedAndReset(@TempDir Path folder) throws Exception {
        Manager first = manager(folder);
        // The private key is stored in "rsa" and the public key in "rsa.pub", as Base64 text.
        assertTrue(Files.isRegularFile(folder.resolve("rsa")));
        assertEquals(first.getPublicKey(), Files.readString(folder.resolve("rsa.pub")));
        // A second manager on the same folder loads the saved pair instead of creating a new one.
        Manager second = manager(folder);
        assertEquals(first.getPublicKey(), second.getPublicKey());
        assertEquals("hi", second.decryptByPrivateKey(first.encryptByPublicKey("hi", second.getPublicKey())));

        // Each reset must yield a new pair that works in both directions: public-to-private and
        // private-to-public.
        for (int i = 0; i < 20; i++) {
            String old = first.getPublicKey();
            first.resetKeyPair();
            assertNotEquals(old, first.getPublicKey());
            assertEquals("round " + i, first.decryptByPrivateKey(first.encryptByPublicKey("round " + i, first.getPublicKey())));
            assertEquals("back " + i, first.decryptByPublicKey(first.encryptByPrivateKey("back " + i), first.getPublicKey()));
        }
        // A fresh manager reads the reset pair back from the files.
        assertEquals(first.getPublicKey(), manager(folder).getPublicKey(), "the reset pair is saved");
    }

    @Test
    void resetAfterLoadingAPairOfAnotherSize(@TempDir Path folder) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit pair is written by hand. Resetting after loading it must still give a working
        // pair, both in memory and from the saved files.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        Files.writeString(folder.resolve("rsa"), Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()));
        Files.writeString(folder.resolve("rsa.pub"), Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
        Manager loaded = manager(folder);
        loaded.resetKeyPair();
        for (Manager m : new Manager[]{loaded, manager(folder)})
            assertEquals("hi", m.decryptByPrivateKey(m.encryptByPublicKey("hi", m.getPublicKey())));
    }

    @Test
    void rsaOnContentLongerThanOneBlock(@TempDir Path a, @TempDir Path b) {
        Manager server = manager(a), client = manager(b);
        // More than 245 bytes, the PKCS#1 v1.5 payload limit of one block with a 2048-bit key, so
        // encryption has to span blocks.
        assertTrue(LONG.getBytes(StandardCharsets.UTF_8).length > 245);
        String sealed = client.encryptByPublicKey(LONG, server.getPublicKey());
        assertEquals(LONG, server.decryptByPrivateKey(sealed));
        // The wrong private key yields null rather than an exception.
        assertNull(client.decryptByPrivateKey(sealed), "only the owner of the private key opens it");
        assertEquals(LONG, client.decryptByPublicKey(server.encryptByPrivateKey(LONG), server.getPublicKey()));
    }

    public static class Order implements Serializable {
        private static final long serialVersionUID = 1L;
        String no = "A-1";
        int amount = 30;
        String[] items = {"pen", "ink"};
        String sign;
    }

    static EncryptDetail detail(String secret) {
        EncryptDetail detail = new EncryptDetail();
        detail.setSignKey("sign-key");
        detail.setSecretKey(secret);
        return detail;
    }

    @Test
    void signAndCheckSign(@TempDir Path a, @TempDir Path b) {
        Manager server = manager(a), client = manager(b);
        EncryptDetail detail = detail("s");
        Order order = new Order();
        String sign = client.sign(detail, order);
        // A `sign` member set after signing does not affect the check, so that member is left out
        // of the signature.
        order.sign = "ignored";
        assertTrue(server.checkSign(detail, sign, order));
        // Changing one array element must break the signature, so arrays are signed by content.
        order.items[1] = "nib";
        assertFalse(server.checkSign(detail, sign, order));

        Map<String, Object> map = new HashMap<>(Map.of("no", "A-1", "amount", 30, "items", new String[]{"pen", "ink"}));
        String mapSign = client.sign(detail, map);
        // Key order does not matter, and the "sign" entry is ignored here too.
        assertTrue(server.checkSign(detail, mapSign, Map.of("amount", 30, "no", "A-1", "items", new String[]{"pen", "ink"}, "sign", mapSign)));
        assertFalse(server.checkSign(detail, mapSign, Map.of("no", "A-2", "amount", 30, "items", new String[]{"pen", "ink"})));
        // The signature depends on the secret key.
        assertNotEquals(sign, client.sign(detail("other"), order));

        // With true, the signature is expected to be sealed by the signer's private key and is
        // opened with the public key in `detail`.
        detail.setPublicKey(client.getPublicKey());
        String sealedSign = client.encryptByPrivateKey(client.sign(detail, map));
        assertTrue(server.checkSign(detail, sealedSign, map, true));
        assertFalse(server.checkSign(detail, server.encryptByPrivateKey(mapSign), map, true), "sealed by another key");
        detail.setPublicKey(" ");
        // A blank public key is rejected with PRException.
        assertThrows(PRException.class, () -> server.checkSign(detail, sealedSign, map, true));
    }

    @Test
    void encryptAndDecryptBeans(@TempDir Path a) {
        Manager manager = manager(a);
        Order order = new Order();
        EncryptDetail ecb = detail("secret");
        String sign = manager.sign(ecb, order);
        String sealed = manager.encrypt(ecb, order);
        // `decrypt` also checks the signature; a wrong secret or a mismatched signature gives
        // null.
        Order opened = manager.decrypt(ecb, sign, sealed);
        assertEquals("A-1", opened.no);
        assertArrayEquals(order.items, opened.items);

        EncryptDetail cbc = detail("secret");
        cbc.setCipherModel("AES/CBC/PKCS5Padding");
        cbc.setKeySize(256);
        // 16 bytes, one AES block.
        cbc.setIv("0123456789abcdef".getBytes(StandardCharsets.UTF_8));
        String sealedCbc = manager.encrypt(cbc, order);
        assertNotEquals(sealed, sealedCbc);
        assertEquals(30, manager.<Order>decrypt(cbc, sign, sealedCbc).amount);
        // Without an IV a random one is created and carried along with the ciphertext.
        cbc.setIv(null);
        assertEquals(30, manager.<Order>decrypt(cbc, sign, manager.encrypt(cbc, order)).amount, "a random vector goes with the text");

        assertNull(manager.decrypt(detail("other"), sign, sealed), "another secret does not open it");
        assertNull(manager.decrypt(ecb, manager.sign(ecb, "other"), sealed), "a sign that does not match");
        EncryptDetail badSize = detail("s");
        badSize.setKeySize(100);
        // Key size 100 is not an AES size (128, 192 or 256) and is rejected when the Encipher is
        // built.
        assertThrows(PRException.class, () -> new Encipher(badSize));
        EncryptDetail badModel = detail("s");
        badModel.setCipherModel("AES/ECB");
        // The mode without padding is accepted in the detail and fails only when encrypting.
        assertThrows(PRException.class, () -> manager.encrypt(badModel, order));
    }
}
