/*
 * Carries a snapshot of one companion to the client so the companion screen can be filled: name,
 * health, mode as an int, owner, mount and rest state, carried text, gather cooldown, stance,
 * three equipment stacks, and kennel and away flags. The codec writes the fields in a fixed order,
 * and the decoder reads them back in that same order straight into the record constructor.
 */
package com.zenvoza.wildhunt.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Contents of the companion screen, sent to the client. */
public record OpenCompanionScreenPayload(
        String name, float health, float maxHealth, int mode, String owner,
        boolean mounted, long restTicks,
        String carrying, int gatherCooldown, boolean attackStance,
        ItemStack saddle, ItemStack collar, ItemStack charm,
        boolean kennel, boolean away
) implements CustomPacketPayload {

    /**
     * The id is wildhunt:open_companion_screen. ModNetwork binds it to
     * ClientPayloadHandler.openCompanionScreen.
     */
    public static final Type<OpenCompanionScreenPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("wildhunt", "open_companion_screen"));

    /**
     * The writer and reader must keep the same field order and the same wire types. Swapping or
     * adding a field on only one side shifts every later read.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenCompanionScreenPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> {
                buf.writeUtf(p.name);
                buf.writeFloat(p.health);
                buf.writeFloat(p.maxHealth);
                // Mode is sent as a VarInt, so small values take one byte.
                buf.writeVarInt(p.mode);
                buf.writeUtf(p.owner);
                buf.writeBoolean(p.mounted);
                // The rest tick count is a long, written as a VarLong.
                buf.writeVarLong(p.restTicks);
                buf.writeUtf(p.carrying);
                buf.writeVarInt(p.gatherCooldown);
                buf.writeBoolean(p.attackStance);
                // The optional codec also encodes empty stacks, so an empty saddle, collar or
                // charm slot still round-trips.
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, p.saddle);
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, p.collar);
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, p.charm);
                buf.writeBoolean(p.kennel);
                buf.writeBoolean(p.away);
            }, buf -> new OpenCompanionScreenPayload(
                    buf.readUtf(), buf.readFloat(), buf.readFloat(), buf.readVarInt(),
                    buf.readUtf(), buf.readBoolean(), buf.readVarLong(),
                    buf.readUtf(), buf.readVarInt(), buf.readBoolean(),
                    ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                    ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                    ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                    buf.readBoolean(), buf.readBoolean()));

    /**
     * Returns the shared TYPE so that the registrar can match this payload to its codec and
     * handler.
     */
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
