package shz.core.verify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class VerifyManagerTest {
    record Code(String key, String value, int expireSeconds) implements Verifiable {
    }

    static class MapVerifyManager extends AbstractVerifyManager<Code> {
        final Map<String, String> store = new HashMap<>();
        final Map<String, Integer> ttl = new HashMap<>();

        @Override
        protected boolean generate0(Code code) {
            // A blank value makes generation fail, so put is never reached.
            return !code.value().isBlank();
        }

        @Override
        protected void put(String key, String value, int expireSeconds) {
            // Value and lifetime are kept apart so the test can check the lifetime passed to put.
            store.put(key, value);
            ttl.put(key, expireSeconds);
        }

        @Override
        protected String get(String key) {
            return store.get(key);
        }

        @Override
        protected void delete(String key) {
            store.remove(key);
        }
    }

    @Test
    void generateThenVerify() {
        MapVerifyManager manager = new MapVerifyManager();
        assertFalse(manager.generate(new Code("sms:1", " ", 60)));
        assertTrue(manager.store.isEmpty());
        assertTrue(manager.generate(new Code("sms:1", "4821", 60)));
        assertEquals(Map.of("sms:1", "4821"), manager.store);
        assertEquals(60, manager.ttl.get("sms:1"));

        // expireSeconds matters only for generating, so these calls pass 0.
        assertEquals(VerifyResult.ERROR, manager.verify(new Code("sms:1", "0000", 0)));
        // A wrong code must not consume the stored one.
        assertEquals("4821", manager.store.get("sms:1"), "a wrong code keeps the stored one");
        assertEquals(VerifyResult.OK, manager.verify(new Code("sms:1", "4821", 0)));
        // A successful verify deletes the key, so the same code passes only once.
        assertEquals(VerifyResult.NOT_EXIST, manager.verify(new Code("sms:1", "4821", 0)));
        assertEquals(VerifyResult.NOT_EXIST, manager.verify(new Code("sms:2", "4821", 0)));
    }
}
