package shz.core.verify;

import shz.core.Help;

/**
 * 验证码
 */
public interface Verifiable {
    /**
     * 存储的键
     */
    String key();

    String value();

    int expireSeconds();

    default boolean equals(String stored, String given) {
        return Help.equals(stored, given);
    }
}
