/* Stand-in for Minecraft's Identifier: a namespaced id such as minecraft:stone. */
package net.minecraft.resources;

import org.jspecify.annotations.Nullable;

public record Identifier(String namespace, String path) {

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    /** The id that {@code text} spells (a bare path is in the minecraft namespace), or null when it spells none. */
    public static @Nullable Identifier tryParse(String text) {
        // ":stone" gives null here; Minecraft reads it as minecraft:stone.
        int colon = text.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : text.substring(0, colon);
        String path = text.substring(colon + 1);
        return namespace.matches("[a-z0-9_.-]+") && path.matches("[a-z0-9_./-]+") ? new Identifier(namespace, path) : null;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
