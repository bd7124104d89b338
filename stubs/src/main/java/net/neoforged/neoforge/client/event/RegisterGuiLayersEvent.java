// Stand-in for NeoForge 21.1: RegisterGuiLayersEvent, inserts HUD layers into the ordered layer list (drawn first to last).
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;

public class RegisterGuiLayersEvent extends net.neoforged.bus.api.Event implements net.neoforged.fml.event.IModBusEvent {
    public record Entry(ResourceLocation id, LayeredDraw.Layer layer) {}

    private final List<Entry> layers;

    public RegisterGuiLayersEvent(List<Entry> vanillaLayers) {
        this.layers = new ArrayList<>(vanillaLayers);
    }

    private int indexOf(ResourceLocation id) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).id().equals(id)) return i;
        }
        throw new IllegalArgumentException("No GUI layer " + id);
    }

    /**
     * This is the only way to insert a layer here; NeoForge's event also has registerBelow,
     * registerAboveAll, registerBelowAll, replaceLayer and wrapLayer.
     */
    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        layers.add(indexOf(other) + 1, new Entry(id, layer));
    }

    public List<Entry> getLayers() {
        return layers;
    }
}
