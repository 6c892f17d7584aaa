package shz.core.accept;

import java.util.Collection;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;

/**
 * 接收数据并由一个工作线程处理，线程在首次接收时启动
 */
public abstract class Acceptor<T> {
    private final String threadName;
    private final Lock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();
    private Thread worker;
    private boolean stopped;

    protected Acceptor(String threadName) {
        this.threadName = threadName;
    }

    protected Acceptor() {
        this.threadName = getClass().getSimpleName();
    }

    /**
     * 是否有待处理的数据
     */
    protected abstract boolean acceptable();

    /**
     * 处理一次数据
     */
    protected abstract void execute();

    protected abstract boolean offer(T data);

    protected abstract boolean offer(Collection<T> dataset);

    /**
     * 停止后，工作线程结束前回调
     */
    protected void finishCallback() {
    }

    public boolean accept(T data) {
        return accept0(() -> offer(data));
    }

    public boolean accept(Collection<T> dataset) {
        return accept0(() -> offer(dataset));
    }

    private boolean accept0(BooleanSupplier offer) {
        lock.lock();
        try {
            if (stopped) return false;
            boolean result = offer.getAsBoolean();
            if (worker == null) {
                worker = new Thread(this::run, threadName);
                worker.start();
            }
            condition.signal();
            return result;
        } finally {
            lock.unlock();
        }
    }

    private void run() {
        for (; ; ) {
            lock.lock();
            try {
                while (!stopped && !acceptable()) condition.await();
                if (!acceptable()) break;
            } catch (InterruptedException e) {
                return;
            } finally {
                lock.unlock();
            }
            execute();
        }
        finishCallback();
    }

    /**
     * 停止接收，处理完剩余数据并回调后返回
     */
    public void stop() {
        Thread thread;
        lock.lock();
        try {
            stopped = true;
            condition.signal();
            thread = worker;
        } finally {
            lock.unlock();
        }
        if (thread == null) return;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
