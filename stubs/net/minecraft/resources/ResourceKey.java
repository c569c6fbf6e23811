// Stand-in for Minecraft's ResourceKey: the identifier of an entry of type T.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier identifier) {
}
