// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit;

public final class NamespacedKey {

    private final String namespace;
    private final String key;

    /**
     * Unchecked here; Bukkit rejects invalid keys.
     */
    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }

    public String getNamespace() { return namespace; }

    public String getKey() { return key; }

    @Override
    public String toString() { return namespace + ":" + key; }
}
