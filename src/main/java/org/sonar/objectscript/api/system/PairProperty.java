package org.sonar.objectscript.api.system;

/** A name and its value, e.g. a datatype parameter and its default. */
public final class PairProperty<K, V> {
    private final K key;
    private final V value;

    public PairProperty(final K key, final V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
