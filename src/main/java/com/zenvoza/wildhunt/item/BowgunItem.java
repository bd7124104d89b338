/*
 * Ranged weapon item whose constructor bakes a main-hand movement-speed penalty into the item
 * properties, with the size chosen by the light flag. It also stores damage, tier key and two
 * model names for other code to read. The tier key drives both the tooltip's translated tier name
 * and isFiery, which the renderer receives along with the model and geo names. GeckoLib renders it
 * through a lazily built BowgunGeoRenderer, and only the light variant registers an animation
 * controller.
 */
package com.zenvoza.wildhunt.item;

import com.zenvoza.wildhunt.client.combat.BowgunItemAnims;
import com.zenvoza.wildhunt.client.renderer.BowgunGeoRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Bowgun — ranged weapon family in a Light and a Heavy variant.
 *
 * While held in the main hand the bowgun applies a fixed ADD_MULTIPLIED_TOTAL
 * movement speed penalty: small for Light, large for Heavy.
 */
public class BowgunItem extends Item implements GeoItem {

    /**
     * One id shared by every bowgun's speed modifier, whichever weight it carries.
     */
    private static final ResourceLocation WEIGHT_ID =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "bowgun_weight");
    /**
     * With ADD_MULTIPLIED_TOTAL the final speed is multiplied by 1 + value. So -0.20 leaves 0.80
     * of normal speed, and the light -0.06 leaves 0.94.
     */
    private static final double HEAVY_WEIGHT = -0.20; // fixed slow while held
    private static final double LIGHT_WEIGHT = -0.06; // smaller slow for the light bowgun

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    private final float baseDamage;
    private final String tierKey;
    private final String modelName;
    private final String geoName;
    private final boolean light;

    public BowgunItem(Properties properties, float baseDamage, String tierKey, String modelName) {
        // The geo name defaults to the model name, and the variant defaults to heavy.
        this(properties, baseDamage, tierKey, modelName, modelName);
    }

    /** Separate geo name for tiers that use their own model file. */
    public BowgunItem(Properties properties, float baseDamage, String tierKey, String modelName,
                      String geoName) {
        this(properties, baseDamage, tierKey, modelName, geoName, false);
    }

    public BowgunItem(Properties properties, float baseDamage, String tierKey,
                      String modelName, String geoName, boolean light) {
        // The modifier is attached to the properties before they go to super, so every stack
        // carries it as a default component. MAINHAND limits it to the main hand, so holding a
        // bowgun in the off hand leaves speed unchanged.
        super(properties.attributes(ItemAttributeModifiers.builder()
                .add(Attributes.MOVEMENT_SPEED,
                        new AttributeModifier(WEIGHT_ID,
                                light ? LIGHT_WEIGHT : HEAVY_WEIGHT,
                                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL),
                        EquipmentSlotGroup.MAINHAND)
                .build()));
        this.baseDamage = baseDamage;
        this.tierKey = tierKey;
        this.modelName = modelName;
        this.geoName = geoName;
        this.light = light;
    }

    /** True for the Light Bowgun. */
    public boolean isLight() {
        return light;
    }

    public float getBaseDamage() {
        return baseDamage;
    }

    public String getTierKey() {
        return tierKey;
    }

    public String getModelName() {
        return modelName;
    }

    /** True for the ashfang tiers. */
    public boolean isFiery() {
        // Prefix test on the tier key: any key beginning with "ashfang" counts, including the bare
        // word. The result is passed to the renderer when it is built.
        return tierKey.startsWith("ashfang");
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.wildhunt.bowgun.tier." + tierKey)
                .withStyle(ChatFormatting.GOLD));
        // Damage is shown with one decimal, so a base damage of 12 becomes "12.0" as the key's
        // argument.
        tooltip.add(Component.translatable("item.wildhunt.bowgun.damage",
                        String.format("%.1f", baseDamage))
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.wildhunt.bowgun.help1")
                .withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("item.wildhunt.bowgun.help2")
                .withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("item.wildhunt.bowgun.help3")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private BowgunGeoRenderer renderer;

            @Override
            public @Nullable BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                if (renderer == null) {
                    // Created on first request and cached in the provider, so the model name, geo
                    // name and fiery flag are read only once.
                    renderer = new BowgunGeoRenderer(modelName, geoName, isFiery());
                }
                return renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Heavy bowguns return before adding anything, so they have no controller at all. The
        // light one gets a "reload" controller with a 4-tick transition, driven by
        // BowgunItemAnims.reload.
        if (!light) return; // only the light bowgun has the reload animation
        controllers.add(new AnimationController<>(this, "reload", 4, BowgunItemAnims::reload));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }
}
