/*
 * Splits an incoming source collection against an existing dataset into records to insert, update
 * and delete, matching the two sides by a shared key. The static factory of does all the work and
 * fills the three lists, which the getters expose. Each source record passes through dataMapper
 * once, with null as the second argument when it counts as new.
 */
package shz.core.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

import shz.core.NullHelp;
import shz.core.ToList;
import shz.core.ToMap;

public final class UnInfo<K, T> {

    /**
     * of fills each of these with either Collections.emptyList() or a collected list; the setters
     * replace them wholesale.
     */
    private List<T> insertDataset, updateDataset, deleteDataset;

    /**
     * @param sources     外部的源数据集
     * @param sMKeyMapper 源数据的关联key，返回null或未匹配到内部数据时该源数据作为新增数据
     * @param dataset     内部已有的数据集
     * @param tMKeyMapper 内部数据的关联key
     * @param dataMapper  参数1:源数据，参数2:关联的内部数据（新增时为null），返回值非null则加入对应的结果集
     * @param <S>         源数据类型
     * @param <T>         数据类型
     * @param <MK>        源数据和内部数据共有的关联key类型
     */
    public static <K, S, T, MK> UnInfo<K, T> of(
            Collection<S> sources,
            Function<S, MK> sMKeyMapper,
            Collection<T> dataset,
            Function<T, MK> tMKeyMapper,
            BiFunction<S, T, T> dataMapper) {
        UnInfo<K, T> unInfo = new UnInfo<>();
        // 没有源数据，则内部数据全部作为待删除数据
        if (NullHelp.isEmpty(sources)) {
            unInfo.insertDataset = Collections.emptyList();
            unInfo.updateDataset = Collections.emptyList();
            if (NullHelp.isEmpty(dataset)) unInfo.deleteDataset = Collections.emptyList();
            else unInfo.deleteDataset = ToList.explicitCollect(dataset.stream()
                    .filter(Objects::nonNull), dataset.size());
            return unInfo;
        }
        if (NullHelp.isEmpty(dataset)) {
            unInfo.insertDataset = ToList.explicitCollect(sources.stream()
                    .map(v -> dataMapper.apply(v, null))
                    .filter(Objects::nonNull), sources.size());
            unInfo.updateDataset = Collections.emptyList();
            unInfo.deleteDataset = Collections.emptyList();
            return unInfo;
        }
        Map<MK, T> ktMap = ToMap.explicitCollect(dataset.stream(), tMKeyMapper, Function.identity(), dataset.size());
        unInfo.insertDataset = new ArrayList<>();
        unInfo.updateDataset = new ArrayList<>();
        Set<MK> uniteKeys = new HashSet<>();
        sources.forEach(s -> {
            MK k = sMKeyMapper.apply(s);
            T t;
            // A source counts as new when its key is null, was already matched by an earlier
            // source, or is absent; containsKey keeps a key that maps to null on the update path.
            // Dataset keys {1, 2, 3} with source keys 2, 2, 4 give one update for the first 2 and
            // inserts for the second 2 and for 4.
            if (k == null || uniteKeys.contains(k) || ((t = ktMap.get(k)) == null && !ktMap.containsKey(k))) {
                T t2 = dataMapper.apply(s, null);
                if (t2 != null) unInfo.insertDataset.add(t2);
            } else {
                // The key is recorded before dataMapper runs, so the match counts even if
                // dataMapper returns null; that record is then neither updated nor deleted.
                uniteKeys.add(k);
                t = dataMapper.apply(s, t);
                if (t != null) unInfo.updateDataset.add(t);
            }
        });
        // Matched keys are a subset of the dataset keys, so this is never negative; in the example
        // above, 3 - 1 = 2 records, keys 1 and 3, go to the delete list.
        int diffSize = ktMap.size() - uniteKeys.size();
        if (diffSize > 0) {
            unInfo.deleteDataset = ToList.get(diffSize).build();
            ktMap.forEach((k, v) -> {
                if (!uniteKeys.contains(k)) unInfo.deleteDataset.add(v);
            });
        } else unInfo.deleteDataset = Collections.emptyList();
        return unInfo;
    }

    public List<T> getInsertDataset() {
        return insertDataset;
    }

    public void setInsertDataset(List<T> insertDataset) {
        this.insertDataset = insertDataset;
    }

    public List<T> getUpdateDataset() {
        return updateDataset;
    }

    public void setUpdateDataset(List<T> updateDataset) {
        this.updateDataset = updateDataset;
    }

    public List<T> getDeleteDataset() {
        return deleteDataset;
    }

    public void setDeleteDataset(List<T> deleteDataset) {
        this.deleteDataset = deleteDataset;
    }

    @Override
    public String toString() {
        return "UnInfo{" +
                "insertDataset=" + insertDataset +
                ", updateDataset=" + updateDataset +
                ", deleteDataset=" + deleteDataset +
                '}';
    }
}
