/* Stand-in for Minecraft's Component: a translatable text, read in the loaded language. */
package net.minecraft.network.chat;

import java.util.Arrays;

import net.minecraft.locale.Language;

public final class Component {
    private final String key;
    private final Object[] args;

    private Component(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args);
    }

    /** The text in the loaded language, each %s filled with its argument; an unknown key stays as it is. */
    public String getString() {
        Object[] filled = Arrays.stream(args).map(arg -> arg instanceof Component text ? text.getString() : arg).toArray();
        // String.format throws on a malformed pattern here; Minecraft's own parser does not.
        return String.format(Language.getOrDefault(key), filled);
    }
}
