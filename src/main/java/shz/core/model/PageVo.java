package shz.core.model;

import java.util.function.Function;

public final class PageVo<I, O> {
    private Integer page;

    private Integer size;

    private Integer current;

    private Object currentFirstId;

    private O currentFirst;

    private Object currentLastId;

    private O currentLast;

    private I data;

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public Integer getCurrent() {
        return current;
    }

    public void setCurrent(Integer current) {
        this.current = current;
    }

    public Object getCurrentFirstId() {
        return currentFirstId;
    }

    public void setCurrentFirstId(Object currentFirstId) {
        this.currentFirstId = currentFirstId;
    }

    public O getCurrentFirst() {
        return currentFirst;
    }

    public void setCurrentFirst(O currentFirst) {
        this.currentFirst = currentFirst;
    }

    public Object getCurrentLastId() {
        return currentLastId;
    }

    public void setCurrentLastId(Object currentLastId) {
        this.currentLastId = currentLastId;
    }

    public O getCurrentLast() {
        return currentLast;
    }

    public void setCurrentLast(O currentLast) {
        this.currentLast = currentLast;
    }

    public I getData() {
        return data;
    }

    public void setData(I data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "PageVo{" +
                "page=" + page +
                ", size=" + size +
                ", current=" + current +
                ", currentFirstId=" + currentFirstId +
                ", currentFirst=" + currentFirst +
                ", currentLastId=" + currentLastId +
                ", currentLast=" + currentLast +
                ", data=" + data +
                '}';
    }

    public final <T> PageInfo<T> map(Function<O, T> mapper) {
        return new PageInfo<>(
                page == null ? 1 : page,
                size == null ? 10 : size,
                current == null ? 0 : current,
                currentFirstId,
                currentFirst == null ? null : mapper.apply(currentFirst),
                currentLastId,
                currentLast == null ? null : mapper.apply(currentLast));
    }
}
