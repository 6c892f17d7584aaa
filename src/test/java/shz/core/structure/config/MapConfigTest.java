package shz.core.structure.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

class MapConfigTest {
    static MapConfig of(int... values) {
        MapConfig config = new MapConfig();
        config.add(values);
        return config;
    }

    @Test
    void flags() {
        MapConfig config = of(1, 63, 64, 130);
        // Flags are packed 64 per long, keyed by value / 64. 1 and 63 share word 0, 64 is bit 0 of
        // word 1, and 130 = 2*64 + 2 is bit 2 of word 2.
        assertEquals(Map.of(0, (1L << 1) | (1L << 63), 1, 1L, 2, 1L << 2), config.getConfigs());
        // nonHas(2) holds though 130 also sets bit 2, because the word index is checked as well.
        assertTrue(config.has(130) && config.has(63) && config.nonHas(2) && config.nonHas(129));
        config.remove(63, 2);
        assertTrue(config.nonHas(63) && config.has(1));
        assertTrue(config.hasAny(5, 64) && config.nonHasAny(5, 6));
        assertTrue(config.hasAll(1, 64, 130) && config.nonHasAll(1, 2));

        MapConfig other = of(1, 64, 200);
        assertFalse(config.contains(other));
        other.remove(200);
        assertTrue(config.contains(other), "a removed flag leaves nothing behind");
        assertTrue(config.gt(other) && config.nonContains(of(3)));
        assertFalse(other.gt(config));
        other.add(130);
        assertTrue(config.eq(other) && !config.gt(other));
        config.remove(1, 64, 130);
        assertTrue(config.eq(new MapConfig()));

        assertEquals(of(1, 64, 130, 5).getConfigs(), other.join(of(5)).getConfigs());
        assertTrue(other.clear(of(1, 5, 64, 130)).eq(new MapConfig()));
        // A null or NULL argument counts as holding no flags. ALL is not contained even by a
        // config that has flags.
        assertTrue(of(1).contains(null) && of(1).gt(MapConfig.NULL) && !of(1).contains(MapConfig.ALL) && !of(1).eq(MapConfig.ALL));

        assertTrue(MapConfig.ALL.has(999) && MapConfig.ALL.contains(of(5)) && MapConfig.ALL.eq(MapConfig.ALL));
        assertFalse(MapConfig.NULL.hasAny(1) || MapConfig.NULL.contains(of(1)) || MapConfig.NULL.eq(new MapConfig()));
        // ALL and NULL ignore add and keep no words, and NULL.join returns NULL itself.
        MapConfig.ALL.add(3);
        MapConfig.NULL.add(3);
        assertTrue(MapConfig.ALL.getConfigs().isEmpty() && MapConfig.NULL.getConfigs().isEmpty());
        assertSame(MapConfig.NULL, MapConfig.NULL.join(of(1)));
    }
}
