package shz.core.model.tag.ixx;

/**
 * 带int标记的数据
 */
public class ILTag<T> {
    private T data;
    private int tag;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
