/*
 * Hooks the mod's data loaders into the server's data reload: the game bus raises
 * AddReloadListenerEvent whenever data packs load or reload, and this handler adds the shared
 * listener objects so each rereads its folder. The story system adds three listeners, one each for
 * chapters, dialogues and cutscenes.
 */
package com.zenvoza.wildhunt.registry;

import com.zenvoza.wildhunt.hunt.HuntManager;
import com.zenvoza.wildhunt.hunt.delivery.DeliveryManager;
import com.zenvoza.wildhunt.sigil.SigilManager;
import com.zenvoza.wildhunt.sigil.SocketTable;
import com.zenvoza.wildhunt.smithy.SmithyManager;
import com.zenvoza.wildhunt.story.StoryManager;
import com.zenvoza.wildhunt.turf.TurfProfiles;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

/** Hands every data folder the mod reads to the server's data reload. */
@EventBusSubscriber(modid = "wildhunt")
public final class ModReloadListeners {
    private ModReloadListeners() {}

    /**
     * Static because the annotation registers the class itself with the bus, not an instance.
     */
    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        // The same objects are added at every reload, so each listener's loaded entries live in
        // its one shared instance.
        event.addListener(HuntManager.INSTANCE);
        event.addListener(DeliveryManager.INSTANCE);
        event.addListener(TurfProfiles.INSTANCE);
        event.addListener(SmithyManager.INSTANCE);
        event.addListener(StoryManager.CHAPTERS);
        event.addListener(StoryManager.DIALOGUES);
        event.addListener(StoryManager.CUTSCENES);
        event.addListener(SocketTable.INSTANCE);
        event.addListener(SigilManager.INSTANCE);
    }
}
