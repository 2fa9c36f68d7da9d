/* Stand-in for Minecraft's ResourceKey: the name of a dimension, usable as a map key. */
package net.minecraft.resources;

public record ResourceKey<T>(Identifier location) {
}
