package org.sonar.objectscript.api.system;

/** A name and its value, such as a parameter and its default. */
public record PairProperty<K, V>(K key, V value) {
}
