package com.lorsafen.onetickoneblock;

import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.jspecify.annotations.Nullable;

/** Registry lookups and the banlist for random block picks. */
public final class BlockLookup {
    /**
     * Built on the first isBanned call, so it holds the blocks registered at that moment. It stays
     * null until then.
     */
    private static @Nullable Set<Block> banned;

    private BlockLookup() {}

    /** Resolves a block ID against the registry, or {@code null} if no block matches. */
    public static @Nullable Block resolve(final @Nullable String raw) {
        if (raw == null) return null;
        // Trimmed and lowercased, so " Minecraft:STONE " resolves the same as "minecraft:stone".
        final String text = raw.trim().toLowerCase(Locale.ROOT);
        if (text.isEmpty()) return null;

        // tryParse returns null rather than throwing on text that isn't a valid ID. An ID with no
        // namespace takes the default "minecraft" one.
        final Identifier id = Identifier.tryParse(text);
        // containsKey comes first because the block registry answers unknown IDs with its default
        // entry, which would turn a typo into air.
        if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) return null;
        return BuiltInRegistries.BLOCK.getValue(id);
    }

    /** True when the field holds text but names no block. */
    public static boolean isUnknown(final @Nullable String raw) {
        return raw != null && !raw.trim().isEmpty() && resolve(raw) == null;
    }

    // Beacons and every block whose path mentions copper_golem are never picked; the set is built once.
    private static boolean isBanned(final Block block) {
        // Read into a local so the null check and the lookup use the same set.
        Set<Block> set = banned;
        if (set == null) {
            set = new ReferenceOpenHashSet<>();
            set.add(Blocks.BEACON);
            for (final Identifier id : BuiltInRegistries.BLOCK.keySet()) {
                if (id.getPath().contains("copper_golem")) {
                    final Block statue = BuiltInRegistries.BLOCK.getValue(id);
                    if (statue != null) set.add(statue);
                }
            }
            banned = set;
        }
        return set.contains(block);
    }

    /**
     * A random block, redrawn up to 32 times if it's air or banned. The fallback
     * is stone, so a rejected draw still yields a block.
     */
    public static Block randomBlock(final RandomSource random) {
        // Draws are uniform over raw registry IDs 0 to size-1.
        final int size = BuiltInRegistries.BLOCK.size();
        if (size > 0) {
            // Capped at 32 so a registry of mostly rejected blocks can't loop forever.
            for (int i = 0; i < 32; i++) {
                final Block block = BuiltInRegistries.BLOCK.byId(random.nextInt(size));
                if (block == null || block.defaultBlockState().isAir() || isBanned(block)) continue;
                return block;
            }
        }
        return Blocks.STONE;
    }

    /** Registry IDs ranked for the typed prefix — full-ID matches first, then path matches. */
    public static List<String> suggestions(final String typed, final int limit) {
        final String needle = typed.trim().toLowerCase(Locale.ROOT);
        final List<String> whole = new ArrayList<>();
        final List<String> path = new ArrayList<>();
        for (final Identifier id : BuiltInRegistries.BLOCK.keySet()) {
            if (needle.isEmpty()) {
                whole.add(id.toString());
                if (whole.size() >= limit) break; // no filter: the first entries in registry order
            } else if (id.toString().startsWith(needle)) {
                whole.add(id.toString());
            } else if (id.getPath().startsWith(needle)) {
                path.add(id.toString());
            }
        }
        // Each group is sorted on its own, and full-ID matches stay ahead of path matches. For
        // example, "minecraft:st" matches whole IDs, while "st" matches only paths.
        whole.sort(null);
        path.sort(null);
        whole.addAll(path);
        // When over the limit, the result is a copy of the first limit entries rather than a view
        // of the larger list.
        return whole.size() > limit ? List.copyOf(whole.subList(0, limit)) : whole;
    }

    /** The block's registry ID, or empty for unregistered blocks. */
    public static String idOf(final Block block) {
        final Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        return id == null ? "" : id.toString();
    }
}
