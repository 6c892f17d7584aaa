package shz.core;

/**
 * 正则工具
 */
public final class RegexHelp {
    private RegexHelp() {
        throw new IllegalStateException();
    }

    /**
     * 去除所有匹配的内容
     */
    public static String strip(String str, String regex) {
        return str == null ? null : str.replaceAll(regex, "");
    }
}
