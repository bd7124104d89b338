/*
 * Registers a hunt attachment that gives each holder a HuntState; it is serializable so it is
 * saved with the holder, and copyOnDeath carries it to the new player after death.
 */
package com.zenvoza.wildhunt.registry;

import com.zenvoza.wildhunt.hunt.HuntState;

import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModAttachments {
    private ModAttachments() {}

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "wildhunt");

    /**
     * HuntState::new supplies the default when a holder with no hunt data is first queried.
     */
    public static final Supplier<AttachmentType<HuntState>> HUNT = ATTACHMENTS.register("hunt",
            () -> AttachmentType.serializable(HuntState::new).copyOnDeath().build());
}
