package shz.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Test subclass that only adds a name. toString prints it as a(b c(d)) so whole trees compare as
 * one string.
 */
class TreeNodeTest {
    static class Node extends TreeNode<Integer, Node> {
        final String name;

        Node(Integer id, String name, Node... childes) {
            this.id = id;
            this.name = name;
            // Leaves keep childes null rather than an empty list, so toString treats null and
            // empty alike as a leaf.
            if (childes.length > 0) this.childes = new ArrayList<>(List.of(childes));
        }

        /** 形如 a(b c(d)) */
        @Override
        public String toString() {
            if (childes == null || childes.isEmpty()) return name;
            return name + childes.stream().map(Node::toString).collect(Collectors.joining(" ", "(", ")"));
        }
    }

    static Node tree() {
        return new Node(1, "r", new Node(2, "a", new Node(4, "a1"), new Node(5, "a2")), new Node(3, "b"));
    }

    @Test
    void countAndSpread() {
        Node root = tree();
        assertEquals(5, root.count());
        // With a mapper, count sums what each node maps to: the ids 1..5 add up to 15.
        assertEquals(1 + 2 + 3 + 4 + 5, root.count(n -> n.id));
        // A null from the mapper adds nothing, so only a, a1 and a2 count: 3.
        assertEquals(3, root.count(n -> n.name.startsWith("a") ? 1 : null));
        assertEquals(3, root.leafCount());
        // A lone node with no children is itself one leaf.
        assertEquals(1, new Node(9, "x").leafCount());

        // One function per level: the first maps the root, the others extend the path. Paths end
        // at leaves: r/a/a1, r/a/a2, r/b.
        assertEquals(List.of("r/a/a1", "r/a/a2", "r/b"), root.spread(n -> n.name, (path, n) -> path + "/" + n.name, (path, n) -> path + "/" + n.name));
        // With only two functions, spreading stops at depth two and a's children are not reached.
        assertEquals(List.of("r/a", "r/b"), root.spread(n -> n.name, (path, n) -> path + "/" + n.name));
        assertEquals(List.of("r"), root.spread(n -> n.name));
        // A null from the root function gives an empty list.
        assertTrue(root.spread(n -> null).isEmpty());
    }

    @Test
    void groupSortAndMerge() {
        List<String> words = List.of("apple", "avocado", "axe", "banana", "bee", "cherry");
        // 按首字母、再按长度分组，叶子为该组的单词数
        List<Node> grouped = TreeNode.group(words, (String k, List<Node> childes) -> {
            Node node = new Node(0, k);
            node.setChildes(childes);
            return node;
        }, (String length, Long count) -> new Node(count.intValue(), length + "x" + count),
                Collectors.counting(), w -> w.substring(0, 1), w -> String.valueOf(w.length()));
        Comparator<Node> byName = Comparator.comparing(n -> n.name);
        TreeNode.sort(grouped, byName);
        // Children come out as 3x1 5x1 7x1 though the a-words arrive with lengths 5, 7, 3.
        assertEquals("[a(3x1 5x1 7x1), b(3x1 6x1), c(6x1)]", grouped.toString());

        List<String> paths = List.of("x/y/z", "a", "a/b", "a/b/c", "a/d");
        // Nodes for a full path use the second function. Segments with no path of their own use
        // the third, hence x? and y? but a, which is listed itself.
        List<Node> byPath = TreeNode.group(paths, p -> p.split("/"), (p, last) -> new Node(p.length(), last), name -> new Node(-1, name + "?"));
        assertEquals("[a(b(c) d), x?(y?(z))]", byPath.toString());
        assertTrue(TreeNode.group(List.<String>of(), p -> p.split("/"), (p, last) -> new Node(0, last), name -> null).isEmpty());

        List<Node> merged = TreeNode.merge(List.of(tree()),
                List.of(new Node(1, "R", new Node(2, "A", new Node(6, "a3"))), new Node(7, "s")),
                (a, b) -> new Node(a.id, a.name + b.name));
        TreeNode.sort(merged, byName);
        assertEquals("[rR(aA(a1 a2 a3) b), s]", merged.toString());
        List<Node> one = List.of(tree());
        // When either side is null, the result equals the other side.
        assertEquals(one, TreeNode.merge(one, null, (a, b) -> a));
        assertEquals(one, TreeNode.merge(null, one, (a, b) -> a));
        assertEquals("[a1, a2]", new ArrayList<>(TreeNode.merge(tree().getChildes().get(0).getChildes(), List.of(), (a, b) -> a)).toString());
    }
}
