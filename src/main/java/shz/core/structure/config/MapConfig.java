/*
 * Keeps a set of int values as a sparse bitmap: each map key is value / 64 and each map value is a
 * 64-bit word whose bit value % 64 marks membership. The queries has, hasAny and hasAll read
 * single bits, add and remove edit one word, and contains, eq, gt, join and clear compare or merge
 * two bitmaps word by word. The ALL and NULL instances stand for the full and the empty set,
 * ignore every change, and the comparisons treat them as special cases.
 */
package shz.core.structure.config;

import java.util.HashMap;
import java.util.Map;

public class MapConfig
{
    /**
     * Maps a word index to its 64-bit mask. Add, remove, join and clear never leave a zero word
     * here, and the size checks in contains, eq and gt rely on that. The map is exposed by
     * reference through getConfigs.
     */
    protected final Map<Integer, Long> configs = new HashMap<>();

    public final Map<Integer, Long> getConfigs()
    {
        return this.configs;
    }

    public boolean has(int value)
    {
        // Example: value 70 reads word 1 and tests bit 6. An absent word means no value in that
        // block of 64 is present.
        final Long config = this.configs.get(value / Long.SIZE);
        return config != null && (config & (1L << (value % Long.SIZE))) != 0;
    }

    public final boolean nonHas(int value)
    {
        return !has(value);
    }

    public boolean hasAny(int... values)
    {
        for (int value : values)
            if (has(value)) return true;
        return false;
    }

    public final boolean nonHasAny(int... values)
    {
        return !hasAny(values);
    }

    public boolean hasAll(int... values)
    {
        for (int value : values)
            if (nonHas(value)) return false;
        return true;
    }

    public final boolean nonHasAll(int... values)
    {
        return !hasAll(values);
    }

    public void add(int value)
    {
        // Merge ORs the new bit into an existing word or stores it as a new word. For example,
        // add(70) and then add(65) leave word 1 with bits 6 and 1 set.
        this.configs.merge(value / Long.SIZE, 1L << (value % Long.SIZE), (a, b) -> a | b);
    }

    public void add(int... values)
    {
        for (int value : values) add(value);
    }

    public void remove(int value)
    {
        final int idx = value / Long.SIZE;
        final Long config = this.configs.get(idx);
        // Without this return, merge on an absent word would store the inverted mask and mark 63
        // values as present.
        if (config == null || config == 0L) return;
        // ANDs the word with the inverted bit. A word that drops to zero is removed so that empty
        // blocks do not count toward map sizes.
        if (this.configs.merge(idx, ~(1L << (value % Long.SIZE)), (a, b) -> a & b) == 0L) this.configs.remove(idx);
    }

    public void remove(int... values)
    {
        for (int value : values) remove(value);
    }

    public boolean contains(MapConfig other)
    {
        // A null or NULL argument is the empty set, which every set contains. ALL can never be
        // contained by a plain bitmap.
        if (other == null || other == NULL) return true;
        if (other == ALL) return false;
        if (other.configs.isEmpty()) return true;
        // No stored word is zero, so if other has more words, some of its bits fall in blocks that
        // are absent here.
        if (other.configs.size() > this.configs.size()) return false;

        for (Map.Entry<Integer, Long> entry : other.configs.entrySet())
        {
            final Long value = this.configs.get(entry.getKey());
            if (value == null) return false;
            final long otherValue = entry.getValue();
            // every bit set in otherValue must also be set in value
            if ((otherValue ^ (value & otherValue)) != 0) return false;
        }
        return true;
    }

    public final boolean nonContains(MapConfig other)
    {
        return !contains(other);
    }

    public boolean eq(MapConfig other)
    {
        if (other == null || other == NULL || other == ALL) return false;
        // Two bitmaps are equal when they hold the same words. ALL and NULL equal only themselves,
        // through their own overrides.
        if (other.configs.isEmpty()) return this.configs.isEmpty();
        if (other.configs.size() != this.configs.size()) return false;

        for (Map.Entry<Integer, Long> entry : other.configs.entrySet())
        {
            final Long value = this.configs.get(entry.getKey());
            if (value == null) return false;
            final long otherValue = entry.getValue();
            if (otherValue != value) return false;
        }
        return true;
    }

    public boolean gt(MapConfig other)
    {
        if (other == null || other == NULL) return true;
        if (other == ALL) return false;
        // Greater means a proper superset, so any non-empty bitmap is greater than an empty one.
        if (other.configs.isEmpty()) return !this.configs.isEmpty();
        if (other.configs.size() > this.configs.size()) return false;

        boolean gt = false;

        for (Map.Entry<Integer, Long> entry : other.configs.entrySet())
        {
            final Long value = this.configs.get(entry.getKey());
            if (value == null) return false;
            final long otherValue = entry.getValue();
            // every bit set in otherValue must also be set in value
            if ((otherValue ^ (value & otherValue)) != 0) return false;
            // Records whether some shared word has extra bits here. For example, word 0b111 here
            // against 0b101 in other sets this flag.
            if(!gt) gt = otherValue != value;
        }
        // If every shared word matched exactly, this is a proper superset only when it also holds
        // whole words that other lacks.
        return gt || this.configs.size() > other.configs.size();
    }

    public MapConfig join(MapConfig other)
    {
        // Forms the union in place: words missing here are copied and existing words are ORed. It
        // returns this for chaining.
        if (other == null || other == NULL || other == ALL || other.configs.isEmpty()) return this;
        other.configs.forEach((idx, otherValue) ->
        {
            if (otherValue == 0L) return;
            this.configs.merge(idx, otherValue, (a, b) -> a | b);
        });
        return this;
    }

    public MapConfig clear(MapConfig other)
    {
        if (other == null || other == NULL || other == ALL || other.configs.isEmpty()) return this;
        other.configs.forEach((idx, otherValue) ->
        {
            if (otherValue == 0L) return;
            final Long value = this.configs.get(idx);
            if (value == null || value == 0L) return;
            // Keeps only the bits of value that are not in otherValue, which is value &
            // ~otherValue. For example, 0b1011 cleared by 0b0011 gives 0b1000.
            this.configs.put(idx, value ^ (value & otherValue));
        });
        // Drops the words emptied above so that no zero word is kept.
        this.configs.values().removeIf(value -> value == 0L);
        return this;
    }

    /**
     * Stands for the set of every int. Its queries answer true, its mutations do nothing, and it
     * is greater than anything except itself.
     */
    public static final MapConfig ALL = new MapConfig()
    {
        @Override
        public boolean has(int value)
        {
            return true;
        }

        @Override
        public boolean hasAny(int... values)
        {
            return true;
        }

        @Override
        public boolean hasAll(int... values)
        {
            return true;
        }

        @Override
        public void add(int value)
        {
        }

        @Override
        public void add(int... values)
        {
        }

        @Override
        public void remove(int value)
        {
        }

        @Override
        public void remove(int... values)
        {
        }

        @Override
        public boolean contains(MapConfig other)
        {
            return true;
        }

        @Override
        public boolean eq(MapConfig other)
        {
            return other == this;
        }

        @Override
        public boolean gt(MapConfig other)
        {
            return other != this;
        }

        @Override
        public MapConfig join(MapConfig other)
        {
            return this;
        }

        @Override
        public MapConfig clear(MapConfig other)
        {
            return this;
        }
    };

    /**
     * Stands for the empty set. Its queries answer false, it contains and exceeds nothing, and its
     * mutations do nothing.
     */
    public static final MapConfig NULL = new MapConfig()
    {
        @Override
        public boolean has(int value)
        {
            return false;
        }

        @Override
        public boolean hasAny(int... values)
        {
            return false;
        }

        @Override
        public boolean hasAll(int... values)
        {
            return false;
        }

        @Override
        public void add(int value)
        {
        }

        @Override
        public void add(int... values)
        {
        }

        @Override
        public void remove(int value)
        {
        }

        @Override
        public void remove(int... values)
        {
        }

        @Override
        public boolean contains(MapConfig other)
        {
            return false;
        }

        @Override
        public boolean eq(MapConfig other)
        {
            return other == this;
        }

        @Override
        public boolean gt(MapConfig other)
        {
            return false;
        }

        @Override
        public MapConfig join(MapConfig other)
        {
            return this;
        }

        @Override
        public MapConfig clear(MapConfig other)
        {
            return this;
        }
    };
}
