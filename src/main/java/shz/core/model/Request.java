package shz.core.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.function.Function;

import shz.core.AccessibleCacheHelp;
import shz.core.AccessibleHelp;
import shz.core.NullHelp;
import shz.core.cl.ClassLoaderHelp;
import shz.core.cl.CustomClassLoader;
import shz.core.id.IdPayload;
import shz.core.msg.ClientFailureMsg;
import shz.core.msg.FailureMsg;
import shz.core.msg.ServerFailureMsg;

public class Request<ID, T> implements Serializable {
    private static final long serialVersionUID = 1334707764364480223L;

    private final ID id;
    private final String version;// 版本
    private final T payload;
    private final long timestamp;// 发起时间戳

    protected Request(ID id, String version, T payload) {
        this.id = id;
        this.version = version;
        this.payload = payload;
        this.timestamp = System.currentTimeMillis();
    }

    public static <ID, T> Request<ID, T> of(ID id, String version, T payload) {
        return new Request<>(id, version, payload);
    }

    public static <ID, T> Request<ID, T> of(ID id, T payload) {
        return of(id, "", payload);
    }

    public static <ID, T> Request<ID, T> of(T payload) {
        return of(null, "", payload);
    }

    public static <ID, T> Request<ID, T> of(Request<ID, ?> request, T payload) {
        return request == null ? of(payload) : of(request.id, request.version, payload);
    }

    public static <ID, T> Request<ID, T> of(Request<ID, ?> request) {
        return of(request, null);
    }

    public final ID id() {
        return id;
    }

    public final String version() {
        return version;
    }

    public final T payload() {
        return payload;
    }

    public final long timestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "Request{" +
                "id=" + id +
                ", version='" + version + '\'' +
                ", payload=" + payload +
                ", timestamp=" + timestamp +
                '}';
    }

    public static final class ClassInfo implements Serializable {
        private static final long serialVersionUID = 3665381348076587378L;
        private final String classpath;
        private final Object[] initargs;
        private final byte[] classByte;

        public ClassInfo(String classpath, Object[] initargs, byte[] classByte) {
            this.classpath = classpath;
            this.initargs = initargs;
            this.classByte = classByte;
        }
    }

    /**
     * invoke, 通过反射实现
     */
    public final <R> Response<IdPayload<ID, R>> invoke(Function<Class<?>, Object> beanFunc) {
        if (NullHelp.isBlank(id)) {
            return Response.fail(ClientFailureMsg.fail("缺少id"));
        }
        IdPayload<ID, R> idPayload = IdPayload.of(id);
        if (!(payload instanceof RpcPayload)) {
            return Response.fail(ServerFailureMsg.fail("非法调用"), idPayload);
        }
        RpcPayload<?> rpcPayload = (RpcPayload<?>) payload;
        if (NullHelp.isBlank(rpcPayload.className()) || NullHelp.isBlank(rpcPayload.methodName())) {
            return Response.fail(ClientFailureMsg.fail("缺少类信息"), idPayload);
        }
        Object receiver = null;
        Object data = rpcPayload.data();
        if (data instanceof ClassInfo) {
            ClassInfo classInfo = (ClassInfo) data;
            if (NullHelp.nonEmpty(classInfo.classByte)) {
                CustomClassLoader cl = new CustomClassLoader(name -> classInfo.classByte);
                Class<?> cls = ClassLoaderHelp.load(rpcPayload.className(), true, cl);
                receiver = AccessibleHelp.newInstance(cls, classInfo.initargs);
            }
            if (receiver == null && NullHelp.nonBlank(classInfo.classpath)) {
                CustomClassLoader cl = CustomClassLoader.of(classInfo.classpath);
                Class<?> cls = ClassLoaderHelp.load(rpcPayload.className(), true, cl);
                receiver = AccessibleHelp.newInstance(cls, classInfo.initargs);
            }
        }
        if (receiver == null && beanFunc != null) {
            try {
                receiver = beanFunc.apply(ClassLoaderHelp.load(rpcPayload.className()));
            } catch (Throwable throwable) {
                return Response.fail(FailureMsg.fail(throwable), idPayload);
            }
        }
        if (receiver == null) {
            return Response.fail(ServerFailureMsg.fail("缺少实例"), idPayload);
        }
        Object result;
        try {
            Class<?>[] ptypes = Arrays.stream(rpcPayload.ptypes()).map(ClassLoaderHelp::load).toArray(Class<?>[]::new);
            result = NullHelp.isBlank(rpcPayload.rtype())
                    ? AccessibleCacheHelp.invoke(receiver, rpcPayload.methodName(), ptypes, rpcPayload.args())
                    : AccessibleHelp.invoke(receiver, rpcPayload.methodName(),
                    ClassLoaderHelp.load(rpcPayload.rtype()), ptypes, rpcPayload.args());
        } catch (Throwable throwable) {
            return Response.fail(FailureMsg.fail(throwable), idPayload);
        }
        if (result == null) {
            return Response.ok(idPayload);
        }
        if (result instanceof Response) {
            Response<?> response = (Response<?>) result;
            return Response.of(response, IdPayload.of(id, (R) response.getPayload()));
        }
        return Response.ok(IdPayload.of(id, (R) result));
    }

    public final <R> Response<IdPayload<ID, R>> invoke() {
        return invoke(AccessibleHelp::newInstance);
    }
}
