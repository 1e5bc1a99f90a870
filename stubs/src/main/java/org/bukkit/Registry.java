// Stand-in for the Paper API: lookup of game objects by key.
package org.bukkit;

public interface Registry<T> {
    Registry<Sound> SOUNDS = Sound::byKey;

    /** The entry with this key, or null. */
    T get(NamespacedKey key);
}
