/*
 * Backs each key with a node that the base class's insert creates, so lookups read this HashMap
 * instead of the base structure. put never replaces a stored value, remove clears both the base
 * and the map, and getEntry returns null for absent keys.
 */
package app.cache;

import java.util.HashMap;
import java.util.Map;

public class KeyedCache<K, V> extends CacheBase<K, V> {
    private HashMap<K, CacheBase.Node<K, V>> entries = new HashMap<>();

    @Override
    protected Node<K, V> getNode(K key) {
        return this.entries.get(key);
    }

    public boolean contains(K key) {
        return this.entries.containsKey(key);
    }

    // Keeps an existing value; only adds the pair when the key is absent.
    @Override
    public V put(K key, V val) {
        Node<K, V> node = this.getNode(key);
        if (node != null) {
            return node.value;
        } else {
            this.entries.put(key, this.insert(key, val));
            return null;
        }
    }

    @Override
    public V remove(K key) {
        // The base removal runs first, while the key is still mapped.
        V object = super.remove(key);
        this.entries.remove(key);
        return object;
    }

    public Map.Entry<K, V> getEntry(K key) {
        if (this.contains(key)) {
            return this.entries.get(key).entry;
        }
        return null;
    }
}
