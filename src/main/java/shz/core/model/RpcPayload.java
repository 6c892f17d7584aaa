package shz.core.model;

import java.io.Serializable;

/**
 * 远程调用载荷，类型均为{@link Class#getName()}的名称，rtype为空白时通过反射调用，否则通过方法句柄调用
 */
public final class RpcPayload<T> implements Serializable {
    private static final long serialVersionUID = -3377960435372036165L;

    private final String className;
    private final String methodName;
    private final String[] ptypes;
    private final String rtype;
    private final Object[] args;
    private final T data;

    private RpcPayload(String className, String methodName, String[] ptypes, String rtype, Object[] args, T data) {
        this.className = className;
        this.methodName = methodName;
        this.ptypes = ptypes;
        this.rtype = rtype;
        this.args = args;
        this.data = data;
    }

    public static <T> RpcPayload<T> of(String className, String methodName, String[] ptypes, String rtype, Object[] args, T data) {
        return new RpcPayload<>(className, methodName, ptypes, rtype, args, data);
    }

    public String className() {
        return className;
    }

    public String methodName() {
        return methodName;
    }

    public String[] ptypes() {
        return ptypes;
    }

    public String rtype() {
        return rtype;
    }

    public Object[] args() {
        return args;
    }

    public T data() {
        return data;
    }
}
