package app.cache;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Key/value nodes in insertion order. A subclass finds a key's node through getNode and decides
 * in put when insert adds one.
 */
public abstract class CacheBase<K, V> {
    private final List<Node<K, V>> nodes = new ArrayList<>();

    public static class Node<K, V> {
        public final V value;
        public final Map.Entry<K, V> entry;

        Node(K key, V value) {
            this.value = value;
            this.entry = new AbstractMap.SimpleImmutableEntry<>(key, value);
        }
    }

    protected abstract Node<K, V> getNode(K key);

    public abstract V put(K key, V val);

    protected Node<K, V> insert(K key, V val) {
        Node<K, V> node = new Node<>(key, val);
        nodes.add(node);
        return node;
    }

    public V remove(K key) {
        Node<K, V> node = getNode(key);
        if (node == null) {
            return null;
        }
        nodes.remove(node);
        return node.value;
    }
}
