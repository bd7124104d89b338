/*
 * Registers the mod's single creative tab, whose title is the translation key itemGroup.wildhunt
 * and whose icon is an Ember Core. The builder stores the icon supplier and the displayItems
 * lambda and runs them only when the game draws or fills the tab, and each get() inside them reads
 * a registered holder, so every listed item and the sigil list must be registered by then. Entries
 * show up in the tab in exactly the order they are accepted, grouped under the inline headings.
 */
package com.zenvoza.wildhunt.registry;

import com.zenvoza.wildhunt.sigil.SigilDefinition;
import com.zenvoza.wildhunt.sigil.Sigils;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    private ModCreativeTabs() {}

    /**
     * CREATIVE_TABS has to be registered on the mod event bus for WILDHUNT_TAB to resolve.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "wildhunt");

    /**
     * The outer supplier runs when the register fires and builds a tab with id wildhunt:wildhunt;
     * the inner lambdas run later, when the tab is shown or its contents are rebuilt.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> WILDHUNT_TAB = CREATIVE_TABS.register(
            "wildhunt",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.wildhunt"))
                    .icon(() -> new ItemStack(ModItems.EMBER_CORE.get()))
                    .displayItems((params, output) -> {
                        // Townspeople
                        output.accept(ModItems.GUILD_RECEPTIONIST_SPAWN_EGG.get());
                        // get() on a holder that is not bound to a registered item fails, which is
                        // why these lookups sit inside the lambda and not in a static field. The
                        // vanilla output also throws if the same stack is accepted twice while the
                        // tab is built, so each item may appear only once; a new item needs one
                        // accept call placed where it should show.
                        output.accept(ModItems.SMITHY_SPAWN_EGG.get());
                        output.accept(ModItems.GUILD_CHEF_SPAWN_EGG.get());
                        // Prey
                        output.accept(ModItems.DUSKHARE_SPAWN_EGG.get());
                        output.accept(ModItems.BRISTLEBACK_SPAWN_EGG.get());
                        output.accept(ModItems.MOORHORN_SPAWN_EGG.get());
                        // Weapons
                        output.accept(ModItems.DUAL_BLADES_IRON.get());
                        // Tiers of one weapon line are kept together in the order IRON, STEEL,
                        // ASHFANG, ASHFANG_PLUS, and the great sword and heavy bowgun lines below
                        // follow the same order.
                        output.accept(ModItems.DUAL_BLADES_STEEL.get());
                        output.accept(ModItems.DUAL_BLADES_ASHFANG.get());
                        output.accept(ModItems.DUAL_BLADES_ASHFANG_PLUS.get());
                        output.accept(ModItems.DUAL_BLADES_SKARN.get());
                        output.accept(ModItems.DUAL_BLADES_VORRATH.get());
                        output.accept(ModItems.INSECT_GLAIVE_VORRATH.get());
                        output.accept(ModItems.LONG_SWORD_VORRATH.get());
                        output.accept(ModItems.BOW_MAEGROTH.get());
                        output.accept(ModItems.HUNTING_HORN_SKARN.get());
                        // More weapons, ammunition, armor and gear
                        output.accept(ModItems.GREAT_SWORD_IRON.get());
                        output.accept(ModItems.GREAT_SWORD_STEEL.get());
                        output.accept(ModItems.GREAT_SWORD_ASHFANG.get());
                        output.accept(ModItems.GREAT_SWORD_ASHFANG_PLUS.get());
                        output.accept(ModItems.HEAVY_BOWGUN_IRON.get());
                        output.accept(ModItems.HEAVY_BOWGUN_STEEL.get());
                        output.accept(ModItems.HEAVY_BOWGUN_ASHFANG.get());
                        output.accept(ModItems.HEAVY_BOWGUN_ASHFANG_PLUS.get());
                        output.accept(ModItems.LIGHT_BOWGUN_ASHFANG.get());
                        // The five ammo kinds follow the bowguns directly.
                        output.accept(ModItems.BOWGUN_AMMO_NORMAL.get());
                        output.accept(ModItems.BOWGUN_AMMO_PIERCE.get());
                        output.accept(ModItems.BOWGUN_AMMO_SPREAD.get());
                        output.accept(ModItems.BOWGUN_AMMO_CLUSTER.get());
                        output.accept(ModItems.BOWGUN_AMMO_STICKY.get());
                        // Armor goes material by material, each in the order helm, mail, greaves,
                        // boots, covering the five materials set up in ModArmorMaterials.
                        output.accept(ModItems.ASHFANG_HELM.get());
                        output.accept(ModItems.ASHFANG_MAIL.get());
                        output.accept(ModItems.ASHFANG_GREAVES.get());
                        output.accept(ModItems.ASHFANG_BOOTS.get());
                        output.accept(ModItems.VORRATH_HELM.get());
                        output.accept(ModItems.VORRATH_MAIL.get());
                        output.accept(ModItems.VORRATH_GREAVES.get());
                        output.accept(ModItems.VORRATH_BOOTS.get());
                        output.accept(ModItems.SKARN_HELM.get());
                        output.accept(ModItems.SKARN_MAIL.get());
                        output.accept(ModItems.SKARN_GREAVES.get());
                        output.accept(ModItems.SKARN_BOOTS.get());
                        output.accept(ModItems.KHARZUL_HELM.get());
                        output.accept(ModItems.KHARZUL_MAIL.get());
                        output.accept(ModItems.KHARZUL_GREAVES.get());
                        output.accept(ModItems.KHARZUL_BOOTS.get());
                        output.accept(ModItems.MAEGROTH_HELM.get());
                        output.accept(ModItems.MAEGROTH_MAIL.get());
                        output.accept(ModItems.MAEGROTH_GREAVES.get());
                        output.accept(ModItems.MAEGROTH_BOOTS.get());
                        // Vargrim entries run whistle, spawn egg, saddle, collar, then the two
                        // charms.
                        output.accept(ModItems.VARGRIM_WHISTLE.get());
                        output.accept(ModItems.VARGRIM_SPAWN_EGG.get());
                        output.accept(ModItems.VARGRIM_SADDLE.get());
                        output.accept(ModItems.VARGRIM_COLLAR.get());
                        output.accept(ModItems.VARGRIM_CHARM_HUNTER.get());
                        output.accept(ModItems.VARGRIM_CHARM_RECOVERY.get());
                        output.accept(ModItems.GUILD_COIN.get());
                        // Adds one stack of count 1 for each definition Sigils.all() returns, in
                        // that order, so the number of sigil entries follows that list and an
                        // empty list adds none. These stacks come from Sigils.stack keyed by the
                        // definition id, not from a ModItems holder, so each returned stack has to
                        // be distinct for the tab to build.
                        for (SigilDefinition def : Sigils.all()) {
                            output.accept(Sigils.stack(def.id(), 1));
                        }
                        // Consumables and hunting tools come after the sigils and before the
                        // gathered materials.
                        output.accept(ModItems.HUNTER_COMPASS.get());
                        output.accept(ModItems.GUILD_POTION.get());
                        output.accept(ModItems.MEGA_POTION.get());
                        output.accept(ModItems.PITFALL_TRAP.get());
                        output.accept(ModItems.TRANQ_BOMB.get());

                        // Tracks, herbs, hides and meat
                        output.accept(ModItems.SCORCHED_TRACK.get());
                        output.accept(ModItems.WILD_HERB.get());
                        output.accept(ModItems.DUSKHARE_PELT.get());
                        output.accept(ModItems.BRISTLEBACK_HIDE.get());
                        output.accept(ModItems.MOORHORN_HIDE.get());
                        output.accept(ModItems.RAW_MEAT.get());
                        output.accept(ModItems.WELL_DONE_STEAK.get());

                        // Gathering nodes and facilities
                        output.accept(ModItems.HERB_PATCH.get());
                        output.accept(ModItems.BONE_PILE.get());
                        output.accept(ModItems.ORE_VEIN.get());
                        output.accept(ModItems.SHED_PILE.get());
                        output.accept(ModItems.MEAL_STATION.get());
                        output.accept(ModItems.GARDEN_SOIL.get());
                        output.accept(ModItems.KENNEL_POST.get());
                        output.accept(ModItems.RESEARCH_BOARD.get());
                        output.accept(ModItems.FEEDING_TROUGH.get());
                        output.accept(ModItems.HUNTERS_NOTEBOOK.get());

                        // Monster spawn eggs and materials
                        output.accept(ModItems.ASHFANG_SPAWN_EGG.get());
                        output.accept(ModItems.SKARN_PELT.get());
                        output.accept(ModItems.SKARN_FANG.get());
                        output.accept(ModItems.SKARN_CLAW.get());
                        output.accept(ModItems.SKARN_HORN.get());
                        output.accept(ModItems.SKARN_TAIL.get());
                        output.accept(ModItems.FULGUR_SAC.get());
                        output.accept(ModItems.FULGUR_CRYSTAL.get());
                        output.accept(ModItems.SKARN_SPAWN_EGG.get());
                        output.accept(ModItems.VORRATH_BONEHIDE.get());
                        output.accept(ModItems.VORRATH_FANG.get());
                        output.accept(ModItems.VORRATH_TALON.get());
                        output.accept(ModItems.VORRATH_CHAIN_LINK.get());
                        output.accept(ModItems.VORRATH_CHAINBLADE.get());
                        output.accept(ModItems.VORRATH_CREST.get());
                        output.accept(ModItems.VORRATH_TAIL.get());
                        output.accept(ModItems.VORRATH_CORE.get());
                        output.accept(ModItems.VORRATH_SPAWN_EGG.get());
                        output.accept(ModItems.KHARZUL_HIDE.get());
                        output.accept(ModItems.KHARZUL_QUILL.get());
                        output.accept(ModItems.KHARZUL_FANG.get());
                        output.accept(ModItems.KHARZUL_CLAW.get());
                        output.accept(ModItems.KHARZUL_MASK.get());
                        output.accept(ModItems.KHARZUL_BLADE.get());
                        output.accept(ModItems.KHARZUL_TAIL.get());
                        output.accept(ModItems.KHARZUL_HEART.get());
                        output.accept(ModItems.KHARZUL_SPAWN_EGG.get());
                        output.accept(ModItems.MAEGROTH_STONEPLATE.get());
                        output.accept(ModItems.MAEGROTH_CRYSTAL.get());
                        output.accept(ModItems.MAEGROTH_HORN.get());
                        output.accept(ModItems.MAEGROTH_CLAW.get());
                        output.accept(ModItems.MAEGROTH_MEMBRANE.get());
                        output.accept(ModItems.MAEGROTH_HEART.get());
                        output.accept(ModItems.MAEGROTH_SPAWN_EGG.get());
                        output.accept(ModItems.ASHFANG_SCALE.get());
                        output.accept(ModItems.ASHFANG_FANG.get());
                        output.accept(ModItems.ASHFANG_TAIL.get());
                        output.accept(ModItems.ASHFANG_HORN.get());
                        // EMBER_CORE is also the tab icon, and the icon supplier builds its stack
                        // from this same holder.
                        output.accept(ModItems.EMBER_CORE.get());
                    })
                    .build());
}
