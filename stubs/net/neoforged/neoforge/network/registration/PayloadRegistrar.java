/*
 * Stand-in for NeoForge's PayloadRegistrar: keeps each payload type's codec and handler, and
 * delivers a payload by encoding it into a buffer, decoding it again and handing it to the handler.
 */
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PayloadRegistrar {
    private static final Map<CustomPacketPayload.Type<?>, Registration<?>> REGISTRATIONS = new HashMap<>();

    private record Registration<T>(boolean toServer, StreamCodec<RegistryFriendlyByteBuf, T> codec,
            BiConsumer<T, IPayloadContext> handler) {
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<RegistryFriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {
        REGISTRATIONS.put(type, new Registration<>(true, codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<RegistryFriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {
        REGISTRATIONS.put(type, new Registration<>(false, codec, handler));
        return this;
    }

    /** Sends {@code payload} to the server's or the client's side, where {@code receiver} is the context's player. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void deliver(T payload, boolean toServer, Player receiver) {
        Registration<T> registration = (Registration<T>) REGISTRATIONS.get(payload.type());
        if (registration == null || registration.toServer() != toServer) {
            throw new IllegalStateException("No handler for " + payload.type() + (toServer ? " on the server" : " on the client"));
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        registration.codec().encode(buf, payload);
        // The context is a lambda over player(), so enqueueWork runs inline and the handler
        // finishes before deliver returns, unlike NeoForge.
        registration.handler().accept(registration.codec().decode(buf), () -> receiver);
    }
}
