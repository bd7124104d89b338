// Stand-in for GeckoLib 4: the data tickets the renderers fill in before an animation pass.
package software.bernie.geckolib.constant;

import net.minecraft.world.item.ItemDisplayContext;

import software.bernie.geckolib.constant.dataticket.DataTicket;
import software.bernie.geckolib.model.data.EntityModelData;

public final class DataTickets {
    public static final DataTicket<EntityModelData> ENTITY_MODEL_DATA = new DataTicket<>("entity_model_data", EntityModelData.class);
    public static final DataTicket<ItemDisplayContext> ITEM_RENDER_PERSPECTIVE = new DataTicket<>("item_render_perspective", ItemDisplayContext.class);

    private DataTickets() {}
}
