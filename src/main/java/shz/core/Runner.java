package shz.core;

import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * 数据源转为可消费的执行体
 */
public final class Runner {
    private Runner() {
        throw new IllegalStateException();
    }

    public static <T> Consumer<Consumer<T>> runnable(Collection<T> dataset) {
        return dataset::forEach;
    }

    /**
     * 依次消费提供者的结果，直到其返回null
     */
    public static <T> Consumer<Consumer<T>> runnableNoNull(Supplier<T> supplier) {
        return consumer -> {
            T t;
            while ((t = supplier.get()) != null) consumer.accept(t);
        };
    }
}
