/*
 * Models a tree whose nodes carry an id and a list of children of the same self-referencing type,
 * with recursive queries and static builders. count, leafCount and spread walk the subtree
 * depth-first through childes and treat a null or empty list as a leaf. The two static group
 * methods build trees from flat lists: one through nested Collectors.groupingBy maps, the other
 * through per-element address arrays staged in private MapTreeNode wrappers. sort and merge
 * recurse over existing trees through getChildes and setChildes.
 */
package shz.core.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import shz.core.NullHelp;
import shz.core.ToList;
import shz.core.ToMap;

/**
 * 表示树结构上的一个节点
 *
 * @param <ID> 每个节点都有的id类型
 * @param <T>  子节点的泛型
 */
public class TreeNode<ID, T extends TreeNode<ID, T>> {

    /**
     * 节点的id
     */
    protected ID id;

    /**
     * 子节点列表
     */
    protected List<T> childes;

    /**
     * 递归累加当前节点和下级所有节点经{@code func}计算所得的值，null按0计
     *
     * @return 累加结果
     */
    public final int count(Function<T, Integer> func) {
        // The unchecked cast is erased at run time, so it holds only if this node really is a T;
        // otherwise the mismatch surfaces inside func.
        Integer self = func.apply((T) this);
        int count = self == null ? 0 : self;
        if (NullHelp.isEmpty(childes)) return count;
        for (T child : childes) count += child.count(func);
        return count;
    }

    /**
     * 递归以下的所有子节点，并记录当前节点和下级所有节点的数量
     *
     * @return 当前节点和下级所有节点的数量
     */
    public final int count() {
        // Each node contributes 1, so a root with two leaf children yields 1 + 1 + 1 = 3.
        return count(t -> 1);
    }

    /**
     * 递归以下的所有子节点，并记录没有子节点的叶子节点数量
     *
     * @return 叶子节点数量
     */
    public final int leafCount() {
        // A node without children counts itself as one leaf; a root whose child A has two leaves
        // and whose child B is a leaf gives 2 + 1 = 3.
        if (NullHelp.isEmpty(childes)) return 1;
        int count = 0;
        for (T child : childes) count += child.leafCount();
        return count;
    }

    /**
     * 将该树展开为列表
     *
     * @param firstMapper 对当前节点的转换函数，返回null时结果为空列表
     * @param mappers     逐级转换函数，第n个函数作用于第n级子节点，参数为上一级的转换结果和当前子节点
     * @return 展开后的列表，每个元素对应一条到达叶子节点或最后一个转换函数所在层级的分支
     */
    @SafeVarargs
    public final <R> List<R> spread(Function<T, R> firstMapper, BiFunction<R, T, R>... mappers) {
        R t = firstMapper.apply((T) this);
        // Only a null top value stops the expansion; nulls returned by later mappers are passed on
        // and added like any other value.
        if (t == null) return Collections.emptyList();
        if (NullHelp.isEmpty(mappers) || NullHelp.isEmpty(childes)) return Collections.singletonList(t);
        // leafCount() sizes the list for the largest possible number of branches, since a branch
        // can also end early when the mappers run out.
        List<R> result = new ArrayList<>(leafCount());
        spread(result, t, 0, mappers);
        return result;
    }

    @SafeVarargs
    final <R> void spread(List<R> result, R t, int level, BiFunction<R, T, R>... mappers) {
        // A branch ends after the last mapper or at a leaf; with one mapper, root r with children
        // a and b, where a has child c, yields [m0(r', a), m0(r', b)], r' being firstMapper's
        // value, and c is never reached.
        if (level == mappers.length || NullHelp.isEmpty(childes)) {
            result.add(t);
            return;
        }
        for (T child : childes) child.spread(result, mappers[level].apply(t, child), level + 1, mappers);
    }

    /**
     * @return the id
     */
    public ID getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(ID id) {
        this.id = id;
    }

    /**
     * @return the childes
     */
    public List<T> getChildes() {
        return childes;
    }

    /**
     * @param childes the childes to set
     */
    public void setChildes(List<T> childes) {
        this.childes = childes;
    }

    @Override
    public String toString() {
        return "TreeNode{" +
                "id=" + id +
                ", childes=" + childes +
                '}';
    }

    /**
     * 将列表按多级分类器进行分级归类处理
     *
     * @param list          待归类的列表
     * @param mapper        用于表示树型结构节点的构造函数
     * @param lastMapper    用于表示树型结构的末级节点的构造函数
     * @param lastCollector 用于对树型的末级集合的收集器
     * @param classifiers   每一级树型的分类方法
     * @return 树形结构
     */
    public static <E, K, T extends TreeNode<?, T>, R> List<T> group(
            List<E> list,
            BiFunction<K, List<T>, T> mapper,
            BiFunction<K, R, T> lastMapper,
            Collector<E, ?, R> lastCollector,
            Function<E, K>... classifiers) {
        // At least one classifier is required, since the last one is read at index length - 1.
        if (NullHelp.isEmpty(list)) return Collections.emptyList();
        // The collector is built from the innermost level outward; classifiers f0 and f1 give
        // groupingBy(f0, groupingBy(f1, lastCollector)), producing Map<K, Map<K, R>>.
        Collector<E, ?, ? extends Map<K, ?>> collector = Collectors.groupingBy(classifiers[classifiers.length - 1], lastCollector);
        for (int i = classifiers.length - 2; i >= 0; i--) collector = Collectors.groupingBy(classifiers[i], collector);
        return mergeGroup(list.stream().collect(collector), mapper, lastMapper);
    }

    private static <K, T extends TreeNode<?, T>, R> List<T> mergeGroup(
            Map<K, ?> group,
            BiFunction<K, List<T>, T> mapper,
            BiFunction<K, R, T> lastMapper) {
        return ToList.explicitCollect(group.keySet().stream().map(k -> {
            Object nextGroup = group.get(k);
            // A Map value marks an inner level, which mapper turns into a node with its
            // recursively merged children; any other value is the lastCollector result for that
            // key and goes to lastMapper.
            return nextGroup instanceof Map ?
                    mapper.apply(k, mergeGroup((Map<K, ?>) nextGroup, mapper, lastMapper)) :
                    lastMapper.apply(k, (R) nextGroup);
        }), group.size());
    }

    /**
     * 将列表按每个元素的树型地址进行分级归类处理
     *
     * @param list       待归类的列表
     * @param classifier 用于提取元素的树型地址{@code String[]}，数组长度即该元素所在的层级
     * @param mapper     用于表示树型节点的构造函数，第二个参数为树型地址的最后一段
     * @param nullMapper 用于表示树型中缺失节点的构造函数，参数为该节点对应的树型地址段
     * @return 树形结构
     */
    public static <E, T extends TreeNode<?, T>> List<T> group(
            List<E> list,
            Function<E, String[]> classifier,
            BiFunction<E, String, T> mapper,
            Function<String, T> nullMapper) {
        if (NullHelp.isEmpty(list)) return Collections.emptyList();
        Map<String, MapTreeNode<T>> rootMap = new LinkedHashMap<>();
        Map<Integer, Map<T, String[]>> levelChildesMap = new HashMap<>();
        for (E e : list) {
            if (e == null) continue;
            String[] classifiers = classifier.apply(e);
            int level = classifiers.length;
            T t = mapper.apply(e, classifiers[level - 1]);
            // Single-segment elements go straight into the roots, where a later one with the same
            // segment replaces the earlier one. Deeper elements are staged per level and keyed by
            // the built node, so T's equals and hashCode decide duplicates.
            if (level == 1) rootMap.put(classifiers[0], new MapTreeNode<>(t));
            else levelChildesMap.computeIfAbsent(level, k -> new LinkedHashMap<>()).put(t, classifiers);
        }
        // 按层级由浅到深依次挂载节点，缺失的上级节点由nullMapper补齐
        int level = 1;
        // Levels are handled from 2 upward, so each real node is attached before any deeper
        // element looks it up; absent levels are skipped, and the loop ends once every staged
        // level is removed.
        while (!levelChildesMap.isEmpty()) {
            level++;
            Map<T, String[]> tMap = levelChildesMap.get(level);
            if (tMap == null) continue;
            tMap.forEach((t, classifiers) -> {
                MapTreeNode<T> root = rootMap.get(classifiers[0]);
                // A root that never appeared in the input is created as a placeholder from
                // nullMapper with the first address segment.
                if (root == null) {
                    root = new MapTreeNode<>(nullMapper.apply(classifiers[0]));
                    root.childes = new LinkedHashMap<>();
                    rootMap.put(classifiers[0], root);
                } else if (root.childes == null) root.childes = new LinkedHashMap<>();
                int limit = classifiers.length - 1;
                MapTreeNode<T> parent = root;
                // Middle segments are walked, creating placeholders where needed; for address [a,
                // b, c] with only [a] in the input, b becomes a nullMapper node and c is put
                // beneath it.
                for (int i = 1; i < limit; i++) {
                    MapTreeNode<T> child = parent.childes.get(classifiers[i]);
                    if (child == null) {
                        child = new MapTreeNode<>(nullMapper.apply(classifiers[i]));
                        child.childes = new LinkedHashMap<>();
                        parent.childes.put(classifiers[i], child);
                    } else if (child.childes == null) child.childes = new LinkedHashMap<>();
                    parent = child;
                }
                parent.childes.put(classifiers[limit], new MapTreeNode<>(t));
            });
            levelChildesMap.remove(level);
        }
        return ToList.explicitCollect(rootMap.values().stream().map(MapTreeNode::data), rootMap.size());
    }

    /**
     * Holds a node's data and its children keyed by address segment during grouping; data()
     * recursively copies those children into the node's own list.
     */
    private static final class MapTreeNode<T extends TreeNode<?, T>> {
        T data;
        Map<String, MapTreeNode<T>> childes;

        MapTreeNode(T data) {
            this.data = data;
        }

        T data() {
            // Only wrappers that received children overwrite childes; a node with nothing attached
            // keeps whatever list mapper gave it.
            if (childes != null) data.setChildes(ToList.explicitCollect(childes.values().stream().map(MapTreeNode::data), childes.size()));
            return data;
        }
    }

    /**
     * 将整个树逐级按给定规则排序
     *
     * @param nodes 树型结构
     */
    public static <T extends TreeNode<?, T>> void sort(List<T> nodes, Comparator<T> comparator) {
        if (NullHelp.isEmpty(nodes)) return;
        // The list is sorted in place, so it and every nested childes list must be modifiable.
        nodes.sort(comparator);
        nodes.forEach(node -> sort(node.getChildes(), comparator));
    }

    /**
     * 将两个树按id进行合并，只存在于其中一个树中的节点连同其子树原样保留
     *
     * @param nodes      树型结构
     * @param otherNodes 另一个树型结构
     * @param merger     两个树中存在相同id的节点时调用，首个参数为{@code nodes}中的节点，次参数为{@code otherNodes}中的节点，
     *                   返回合并后的节点，其子节点随后被设为两个节点子树的合并结果
     * @return 合并后的树型结构
     */
    public static <T extends TreeNode<?, T>> List<T> merge(List<T> nodes, List<T> otherNodes, BiFunction<T, T, T> merger) {
        // When one side is empty, the other input list itself is returned rather than a new list.
        if (NullHelp.isEmpty(nodes))
            return otherNodes == null || otherNodes.isEmpty() ? Collections.emptyList() : otherNodes;
        if (NullHelp.isEmpty(otherNodes)) return nodes;
        Map<Object, T> map = ToMap.collect(nodes.stream(), TreeNode::getId, Function.identity());
        Map<Object, T> otherMap = ToMap.collect(otherNodes.stream(), TreeNode::getId, Function.identity());
        Set<Object> ids = new HashSet<>(map.keySet());
        Set<Object> otherIds = new HashSet<>(otherMap.keySet());
        // This forms the id union: other ids are added unless removing the shared ones left none;
        // for ids {1, 2} and {2, 3} the result covers 1, 2 and 3.
        if (!otherIds.removeAll(ids) || !otherIds.isEmpty()) ids.addAll(otherIds);
        // Result order follows HashSet iteration over the ids, not either input order.
        return ToList.explicitCollect(ids.stream().map(k -> {
            T t = map.get(k);
            T other = otherMap.get(k);
            if (t == null) return other;
            if (other == null) return t;
            T result = merger.apply(t, other);
            // The merged node's children are replaced by the recursive merge of both subtrees,
            // overriding any childes that merger set.
            result.setChildes(merge(t.getChildes(), other.getChildes(), merger));
            return result;
        }), ids.size());
    }
}
