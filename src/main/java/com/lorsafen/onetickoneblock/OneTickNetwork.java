/*
 * Registers three custom payloads under one version string, with start and stop going client to
 * server and status going server to client. The server handlers defer their work with enqueueWork.
 * Start maps the ordinal back to a TickFunction, starts TickEngine with the sender's UUID and
 * replies with a status; stop halts the engine and replies the same way. The client sends requests
 * through requestStart and requestStop, and incoming status is passed on to ClientState.
 */
package com.lorsafen.onetickoneblock;

import com.lorsafen.onetickoneblock.client.ClientState;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** The three messages of the whole protocol. */
public final class OneTickNetwork {
    private static final String VERSION = "1";

    private OneTickNetwork() {}

    public static void register(final RegisterPayloadHandlersEvent event) {
        final PayloadRegistrar registrar = event.registrar(VERSION);

        registrar.playToServer(
                StartPacket.TYPE,
                StartPacket.STREAM_CODEC,
                (packet, context) -> context.enqueueWork(() -> {
                    final Player sender = context.player();
                    if (sender instanceof ServerPlayer player) {
                        // The function travels as its enum ordinal, so client and server need the
                        // same TickFunction order.
                        final TickFunction function = TickFunction.byOrdinal(packet.function);
                        TickEngine.start(function, packet.config, player.getUUID());
                        // Replies to the sender so its client sees the new state right away.
                        sendStatus(player);
                    }
                }));

        registrar.playToServer(
                StopPacket.TYPE,
                StopPacket.STREAM_CODEC,
                (packet, context) -> context.enqueueWork(() -> {
                    // Stopping happens before the sender check and does not look at ownership; the
                    // check only decides whether a status reply is sent.
                    TickEngine.stop();
                    final Player sender = context.player();
                    if (sender instanceof ServerPlayer player) sendStatus(player);
                }));

        // Incoming status is handed to ClientState on the client's main thread.
        registrar.playToClient(
                StatusPacket.TYPE,
                StatusPacket.STREAM_CODEC,
                (packet, context) -> context.enqueueWork(() -> ClientState.acceptStatus(packet)));
    }

    // -- Client to server -----------------------------------------------------------------------------------

    public static void requestStart(final TickFunction function, final FunctionConfig config) {
        ClientPacketDistributor.sendToServer(new StartPacket(function.ordinal(), config));
    }

    public static void requestStop() {
        ClientPacketDistributor.sendToServer(new StopPacket());
    }

    /** Tells one player what is running and whether they own it. */
    public static void sendStatus(final ServerPlayer player) {
        final TickFunction active = TickEngine.activeFunction();
        // With nothing active, function and reach are sent as 0; since 0 is also a real ordinal,
        // receivers must read active before the other fields.
        PacketDistributor.sendToPlayer(player, new StatusPacket(
                active != null,
                active == null ? 0 : active.ordinal(),
                active == null ? 0 : TickEngine.chunkReach(),
                TickEngine.isOwner(player.getUUID())));
    }

    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> payloadType(final String path) {
        // Payload IDs share the mod namespace, giving onetickoneblock:start, onetickoneblock:stop
        // and onetickoneblock:status.
        return new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(OneTickOneBlock.MOD_ID, path));
    }

    // -- Payloads -------------------------------------------------------------------------------------------

    /** Client to server: run this function. The owner is the sender, never taken from the payload. */
    public record StartPacket(int function, FunctionConfig config) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<StartPacket> TYPE = payloadType("start");
        public static final StreamCodec<RegistryFriendlyByteBuf, StartPacket> STREAM_CODEC = StreamCodec.of(
                (buf, packet) -> {
                    // Writes the function varint ahead of the nested config, so the decoder reads
                    // them back in the same order.
                    buf.writeVarInt(packet.function);
                    FunctionConfig.STREAM_CODEC.encode(buf, packet.config);
                },
                buf -> new StartPacket(buf.readVarInt(), FunctionConfig.STREAM_CODEC.decode(buf)));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Client to server: stop whatever's running. */
    public record StopPacket() implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<StopPacket> TYPE = payloadType("stop");
        /**
         * The unit codec writes no bytes and decodes to this one shared instance.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, StopPacket> STREAM_CODEC = StreamCodec.unit(new StopPacket());

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Server to client: what is running, and whether the recipient owns it. */
    public record StatusPacket(boolean active, int function, int chunkReach, boolean owned) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<StatusPacket> TYPE = payloadType("status");
        public static final StreamCodec<RegistryFriendlyByteBuf, StatusPacket> STREAM_CODEC = StreamCodec.of(
                (buf, packet) -> {
                    // Field order must match the decoder below: boolean, varint, varint, boolean.
                    buf.writeBoolean(packet.active);
                    buf.writeVarInt(packet.function);
                    buf.writeVarInt(packet.chunkReach);
                    buf.writeBoolean(packet.owned);
                },
                buf -> new StatusPacket(buf.readBoolean(), buf.readVarInt(), buf.readVarInt(), buf.readBoolean()));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
