package runtime.collections

/**
 * A read-only map that also offers asMap and a lookup that returns a V for a key.
 */
public interface BackedMap<K, out V> : Map<K, V> {
    public fun asMap(): Map<K, V>
    fun lookup(key: K): V
}
