/*
 * Packs one entity's weapon state into a custom network payload: of copies a WeaponState's fields
 * alongside the entity id, STREAM_CODEC turns the record into bytes and back, and type hands the
 * game TYPE so the payload can be routed.
 */
package com.zenvoza.wildhunt.network;

import com.zenvoza.wildhunt.combat.WeaponState;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Carries an entity's weapon combo step, demon mode flag and gauge. */
public record WeaponStatePayload(int entityId, int step, int stepTick, boolean demonMode,
                                 int gauge) implements CustomPacketPayload {
    /**
     * Registration and routing of this payload both go through this one id, wildhunt:weapon_state.
     */
    public static final Type<WeaponStatePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("wildhunt", "weapon_state"));

    public static final StreamCodec<RegistryFriendlyByteBuf, WeaponStatePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        // Writes entityId, step, stepTick, demonMode and gauge in this order, all
                        // as varints except the flag; the reader below takes them back in the same
                        // order, so reordering one side alone garbles every later field.
                        buf.writeVarInt(p.entityId);
                        buf.writeVarInt(p.step);
                        buf.writeVarInt(p.stepTick);
                        buf.writeBoolean(p.demonMode);
                        buf.writeVarInt(p.gauge);
                    },
                    buf -> new WeaponStatePayload(
                            buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                            buf.readBoolean(), buf.readVarInt()));

    public static WeaponStatePayload of(int entityId, WeaponState s) {
        return new WeaponStatePayload(entityId, s.step, s.stepTick, s.demonMode, s.gauge);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
