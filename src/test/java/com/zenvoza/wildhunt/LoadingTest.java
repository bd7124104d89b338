/*
 * Checks, after one boot, that the mod's registries, configs, payloads, item components and data
 * folders came up as the sources describe. The data tests read the JSON under the resources folder
 * directly through files() and compare each folder's ids and sample values with what the managers
 * loaded, so a file that was skipped or failed to load shows up as a missing id. Other tests walk
 * the mod's classes by reflection and pin counts of payloads, damage types and game tests, so
 * adding or removing one changes the expected number here.
 */
package com.zenvoza.wildhunt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvoza.wildhunt.hall.KeepExistingProcessor;
import com.zenvoza.wildhunt.hunt.HuntDefinition;
import com.zenvoza.wildhunt.hunt.HuntManager;
import com.zenvoza.wildhunt.hub.GuildHub;
import com.zenvoza.wildhunt.hunt.HuntService;
import com.zenvoza.wildhunt.hunt.delivery.DeliveryDefinition;
import com.zenvoza.wildhunt.hunt.delivery.DeliveryManager;
import com.zenvoza.wildhunt.hunt.locale.HuntingGrounds;
import com.zenvoza.wildhunt.registry.ModArmorMaterials;
import com.zenvoza.wildhunt.registry.ModAttachments;
import com.zenvoza.wildhunt.registry.ModBlocks;
import com.zenvoza.wildhunt.registry.ModCreativeTabs;
import com.zenvoza.wildhunt.registry.ModDamageTypes;
import com.zenvoza.wildhunt.registry.ModDataComponents;
import com.zenvoza.wildhunt.registry.ModEntities;
import com.zenvoza.wildhunt.registry.ModItems;
import com.zenvoza.wildhunt.registry.ModSounds;
import com.zenvoza.wildhunt.sigil.SigilDefinition;
import com.zenvoza.wildhunt.sigil.Sigils;
import com.zenvoza.wildhunt.sigil.Stat;
import com.zenvoza.wildhunt.smithy.SmithyManager;
import com.zenvoza.wildhunt.smithy.SmithyRecipe;
import com.zenvoza.wildhunt.story.StoryData;
import com.zenvoza.wildhunt.story.StoryManager;
import com.zenvoza.wildhunt.turf.TurfProfiles;

import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.junit.jupiter.api.Test;

class LoadingTest extends HostTest {
    /**
     * A relative path, resolved against the working directory, so these tests expect to run from
     * the project root.
     */
    private static final Path DATA = Path.of("src/main/resources/data/wildhunt");

    @Test
    void bootFillsEveryRegistryOfTheMod() {
        List<DeferredRegister<?>> registers = List.of(ModBlocks.BLOCKS, ModItems.ITEMS, ModEntities.ENTITY_TYPES,
                ModSounds.SOUNDS, ModArmorMaterials.ARMOR_MATERIALS, ModCreativeTabs.CREATIVE_TABS,
                ModAttachments.ATTACHMENTS, ModDataComponents.COMPONENTS, KeepExistingProcessor.PROCESSORS);
        for (DeferredRegister<?> register : registers) {
            // A register with no entries would pass the checks below without testing anything.
            assertFalse(register.getEntries().isEmpty());
            Registry<?> registry = null;
            for (DeferredHolder<?, ?> holder : register.getEntries()) {
                // The registry comes from the holder's own key; assertSame then shows the registry
                // holds the very object the holder resolves to.
                registry = BuiltInRegistries.REGISTRY.get(holder.getKey().registry());
                assertSame(registry.get(holder.getId()), holder.get(), holder.getId().toString());
            }
            // registry is the one found for the last holder; all of a register's holders share it.
            // Counting the wildhunt ids in it catches an entry that never landed as well as a
            // wildhunt object registered some other way.
            long ours = registry.keySet().stream().filter(id -> id.getNamespace().equals("wildhunt")).count();
            assertEquals(register.getEntries().size(), ours, registry.key().toString());
        }
        // The creative tab builds (no stack twice) with one stone per loaded sigil and its icon item.
        CreativeModeTab tab = ModCreativeTabs.WILDHUNT_TAB.get();
        // No feature flags and the permission flag set. The builder throws on a duplicate stack,
        // so this build must finish cleanly.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlagSet.of(), true,
                host.server.registryAccess()));
        // Exactly three stacks carry a sigil.
        assertEquals(3, tab.getDisplayItems().stream().filter(s -> Sigils.of(s) != null).count());
        assertTrue(tab.getDisplayItems().stream().anyMatch(s -> s.is(tab.getIconItem().getItem())));
        assertSame(ModItems.EMBER_CORE.get(), tab.getIconItem().getItem());
    }

    @Test
    void everyLivingEntityTypeHasItsAttributes() {
        for (DeferredHolder<EntityType<?>, ? extends EntityType<?>> holder : ModEntities.ENTITY_TYPES.getEntries()) {
            // Each type is created in the player's level; projectiles and other non-living types
            // are skipped.
            Entity e = holder.get().create(host.player.level());
            if (e instanceof LivingEntity living) {
                assertTrue(DefaultAttributes.hasSupplier(holder.get()), holder.getId().toString());
                assertTrue(living.getMaxHealth() > 0, holder.getId().toString());
            }
        }
        LivingEntity ashfang = ModEntities.ASHFANG.get().create(host.player.level());
        // Pinned values: ashfang's 600 health and the dummy's knockback resistance of 1.0, which
        // cancels all knockback.
        assertEquals(600.0F, ashfang.getMaxHealth());
        LivingEntity dummy = ModEntities.TRAINING_DUMMY.get().create(host.player.level());
        assertEquals(1.0, dummy.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
    }

    @Test
    void configsLoadWithTheirDefaultsAndAreWritten() throws IOException {
        assertEquals(24, ServerConfig.COMPANION_COMBAT_RADIUS.get());
        assertEquals(0.15, ServerConfig.TURF_INTRUDER_CHANCE.get());
        assertTrue(ServerConfig.TURF_ENABLED.get());
        assertTrue(ClientConfig.STORY_PANEL.get());
        // The server config is per world and so lives under world/serverconfig, while the client
        // config sits in the top-level config folder.
        String server = Files.readString(runDir.resolve("world/serverconfig/wildhunt-server.toml"));
        assertTrue(server.contains("companionCombatRadius = 24"), server);
        assertTrue(Files.readString(runDir.resolve("config/wildhunt-client.toml")).contains("damageNumbers = true"));
    }

    @Test
    void everyPayloadTypeIsRegistered() throws ReflectiveOperationException {
        int payloads = 0;
        for (Class<?> c : ModLoader.getModClasses()) {
            // Interfaces are skipped; every concrete payload class must have a public static TYPE
            // field, or getField throws and the test fails.
            if (!CustomPacketPayload.class.isAssignableFrom(c) || c.isInterface()) continue;
            CustomPacketPayload.Type<?> type = (CustomPacketPayload.Type<?>) c.getField("TYPE").get(null);
            // Registration in either direction counts.
            assertTrue(NetworkRegistry.toClient(type) != null || NetworkRegistry.toServer(type) != null, c.getName());
            payloads++;
        }
        // The payload count is pinned at 28.
        assertEquals(28, payloads);
    }

    @Test
    void sigilAndSocketComponentsSurviveSaveAndTheWire() {
        ItemStack blades = new ItemStack(ModItems.DUAL_BLADES_IRON.get());
        ResourceLocation attack = ResourceLocation.fromNamespaceAndPath("wildhunt", "attack_jewel");
        // Setting socket 1 on fresh blades fills slot 0 with an empty string: ["",
        // "wildhunt:attack_jewel"].
        Sigils.setSocket(blades, 1, attack);
        ItemStack stone = Sigils.stack(attack, 2);
        for (ItemStack stack : List.of(blades, stone)) {
            // Each stack is saved to NBT and parsed back; a component a stack lacks compares as
            // null on both sides.
            ItemStack back = ItemStack.parseOptional(host.server.registryAccess(),
                    (CompoundTag) stack.save(host.server.registryAccess()));
            assertEquals(stack.get(ModDataComponents.SOCKETS.get()), back.get(ModDataComponents.SOCKETS.get()));
            assertEquals(stack.get(ModDataComponents.SIGIL.get()), back.get(ModDataComponents.SIGIL.get()));
        }
        assertEquals(List.of("", attack.toString()), Sigils.socketsOf(blades));
        // Both codecs write into one buffer and are read back in the same order, as a stream has
        // no keys to seek by.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), host.server.registryAccess());
        ModDataComponents.SOCKETS.get().streamCodec().encode(buf, List.of("", "wildhunt:ember_jewel"));
        ModDataComponents.SIGIL.get().streamCodec().encode(buf, attack);
        assertEquals(List.of("", "wildhunt:ember_jewel"), ModDataComponents.SOCKETS.get().streamCodec().decode(buf));
        assertEquals(attack, ModDataComponents.SIGIL.get().streamCodec().decode(buf));
    }

    /** Issues 11 and 12: every data file loads through its listener, nothing skipped, values as in the JSON. */
    @Test
    void everyDataFileLoadsIntoItsManagerWithItsValues() {
        Map<ResourceLocation, JsonObject> hunts = files("hunts");
        // Comparing the id sets first catches a skipped or extra file before any value is read.
        assertEquals(hunts.keySet(), ids(HuntManager.INSTANCE.all().stream().map(HuntDefinition::id)));
        HuntDefinition ashfang = HuntManager.INSTANCE.get(id("ashfang"));
        JsonObject h = hunts.get(id("ashfang"));
        assertEquals(h.get("target").getAsString(), ashfang.target().toString());
        assertEquals(h.get("stars").getAsInt(), ashfang.stars());
        assertEquals(h.get("rank_required").getAsInt(), ashfang.rankRequired());
        // Enum values are compared by their lower-cased names against the JSON strings.
        assertEquals(h.get("lair").getAsString(), ashfang.lair().name().toLowerCase());
        assertEquals(h.get("time").getAsString(), ashfang.time().name().toLowerCase());
        assertEquals(h.getAsJsonObject("rewards").get("rank_points").getAsInt(), ashfang.rewardRankPoints());

        Map<ResourceLocation, JsonObject> deliveries = files("deliveries");
        assertEquals(deliveries.keySet(), ids(DeliveryManager.INSTANCE.all().stream().map(DeliveryDefinition::id)));
        DeliveryDefinition hides = DeliveryManager.INSTANCE.get(id("hide_order"));
        // Wants are records, so list equality checks item, count and order.
        assertEquals(List.of(new DeliveryDefinition.Want(id("duskhare_pelt"), 2),
                new DeliveryDefinition.Want(id("bristleback_hide"), 1)), hides.items());
        assertEquals(15, hides.rewardCoins());

        Map<ResourceLocation, JsonObject> recipes = files("smithy");
        assertEquals(recipes.keySet(), ids(SmithyManager.INSTANCE.all().stream().map(SmithyRecipe::id)));
        SmithyRecipe helm = SmithyManager.INSTANCE.get(id("ashfang_helm"));
        assertEquals(id("ashfang_helm"), helm.result());
        assertEquals(40, helm.coins());
        assertEquals(2, helm.rankRequired());
        assertEquals(new SmithyRecipe.Ingredient(id("ashfang_scale"), 3), helm.ingredients().get(0));

        // Turf profiles are keyed by file id, so the key sets must match.
        assertEquals(files("turf").keySet(), TurfProfiles.all().keySet());
        TurfProfiles.Profile skarn = TurfProfiles.all().get(id("skarn"));
        assertEquals(3, skarn.traits().size());
        assertTrue(skarn.prefers().contains(TurfProfiles.Trait.HEAVY));
        assertEquals(0.15F, skarn.edge().get(TurfProfiles.Trait.HEAVY));
        assertEquals(10F, skarn.yieldAt());
        assertEquals(3, skarn.intruderStars());

        assertEquals(files("sigils").keySet(), ids(Sigils.all().stream().map(SigilDefinition::id)));
        SigilDefinition jewel = Sigils.definition(id("attack_jewel"));
        assertEquals(1, jewel.grade());
        assertEquals(SigilDefinition.Fits.WEAPON, jewel.fits());
        assertEquals(Map.of(Stat.ATTACK, 5F), jewel.traits());

        JsonObject sockets = files("sockets").get(id("default"));
        assertEquals(sockets.keySet(), Sigils.socketTable().keySet());
        // Socket counts come from the loaded table: 3 for the ashfang great sword plus, 2 for the
        // iron great sword, 1 for the helm and 0 for the coin.
        assertEquals(3, Sigils.socketCount(new ItemStack(ModItems.GREAT_SWORD_ASHFANG_PLUS.get())));
        assertEquals(2, Sigils.socketCount(new ItemStack(ModItems.GREAT_SWORD_IRON.get())));
        assertEquals(1, Sigils.socketCount(new ItemStack(ModItems.ASHFANG_HELM.get())));
        assertEquals(0, Sigils.socketCount(new ItemStack(ModItems.GUILD_COIN.get())));

        JsonObject chapters = files("story").get(id("chapters"));
        // All chapters sit in a single file as one array, so the array's length must equal the
        // loaded chapter count.
        assertEquals(chapters.getAsJsonArray("chapters").size(), StoryManager.chapters().size());
        StoryData.Chapter first = StoryManager.chapter(0);
        assertEquals("arrival", first.id());
        assertEquals(3, first.steps().size());
        assertEquals(id("herb_bundle"), first.steps().get(1).delivery());
        // Chapter indices count from 0: "arrival" is 0 and the ashfang hunt belongs to 1.
        assertEquals(1, StoryManager.chapterOfHunt(id("ashfang")));
        for (ResourceLocation d : files("dialogue").keySet()) assertNotNull(StoryManager.dialogue(d), d.toString());
        StoryData.Dialogue welcome = StoryManager.dialogue(id("welcome"));
        assertEquals("npc.wildhunt.receptionist", welcome.speakerKey());
        // Dialogue actions are kept as raw strings, in file order.
        assertEquals(List.of("give_if_unarmed:wildhunt:dual_blades_iron", "coins:10"), welcome.node("gift").actions());
        Map<ResourceLocation, JsonObject> cutscenes = files("cutscene");
        for (ResourceLocation c : cutscenes.keySet()) {
            assertEquals(cutscenes.get(c).getAsJsonArray("shots").size(), StoryManager.cutscene(c).shots().size());
        }
        // 60 ticks is three seconds at 20 ticks a second.
        assertEquals(60, StoryManager.cutscene(id("guild_intro")).shots().get(0).ticks());
    }

    @Test
    void damageTypesDimensionsAndLootTablesOfTheDataExist() throws IllegalAccessException {
        Map<ResourceLocation, JsonObject> damage = files("damage_type");
        List<ResourceKey<?>> keys = new ArrayList<>();
        // Every public static field of ModDamageTypes is cast to a ResourceKey, so a static field
        // of any other type would throw here.
        for (Field f : ModDamageTypes.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers())) keys.add((ResourceKey<?>) f.get(null));
        }
        assertEquals(15, keys.size());
        assertEquals(damage.keySet(), ids(keys.stream().map(ResourceKey::location)));
        for (ResourceLocation d : damage.keySet()) {
            // Each key is looked up in the server's damage type registry, and its message id and
            // exhaustion are compared with the file's.
            var type = host.player.damageSources().source(ResourceKey.create(Registries.DAMAGE_TYPE, d)).type();
            assertEquals(damage.get(d).get("message_id").getAsString(), type.msgId());
            assertEquals(damage.get(d).get("exhaustion").getAsFloat(), type.exhaustion());
        }

        for (ResourceLocation d : files("dimension").keySet()) {
            // Each dimension file must yield a loaded level, as must each time of day's hunting
            // ground and the guild hub.
            assertNotNull(host.server.getLevel(ResourceKey.create(Registries.DIMENSION, d)), d.toString());
        }
        for (HuntingGrounds.TimeOfDay t : HuntingGrounds.TimeOfDay.values()) assertNotNull(HuntingGrounds.level(host.server, t));
        assertNotNull(host.server.getLevel(GuildHub.DIMENSION));

        // Each table rolls registered items; the ones the code names by rule exist too.
        Map<ResourceLocation, JsonObject> loot = files("loot_table");
        for (ResourceLocation t : loot.keySet()) {
            // Each table is rolled for the player; a table that gives nothing, or gives air,
            // fails.
            List<ItemStack> rolled = HuntService.rollTable(host.player, host.player.serverLevel(), t);
            assertFalse(rolled.isEmpty(), t.toString());
            for (ItemStack s : rolled) assertNotSame(Items.AIR, s.getItem(), t.toString());
        }
        for (HuntDefinition hunt : HuntManager.INSTANCE.all()) {
            // Every hunt that is not a siege needs a table at rewards/<target path>.
            if (!hunt.siege()) assertTrue(loot.containsKey(id("rewards/" + hunt.target().getPath())), hunt.id().toString());
        }
        // These tables are looked up by name rather than listed in a hunt, so they are checked one
        // by one.
        for (String t : List.of("chests/supply_box", "rewards/maegroth_slain", "carves/ashfang", "carves/skarn",
                "carves/vorrath", "carves/kharzul", "carves/maegroth")) {
            assertTrue(loot.containsKey(id(t)), t);
        }
    }

    @Test
    void aDataReloadReplacesEachManagersEntriesRatherThanAddingToThem() {
        int hunts = HuntManager.INSTANCE.all().size(), sigils = Sigils.all().size();
        // A reload reruns every listener; equal sizes afterwards show the entries were replaced
        // rather than appended.
        host.server.reloadResources();
        assertEquals(hunts, HuntManager.INSTANCE.all().size());
        assertEquals(sigils, Sigils.all().size());
        assertEquals(files("turf").size(), TurfProfiles.all().size());
    }

    @Test
    void theHuntAttachmentIsCopiedToTheRespawnedPlayer() {
        host.command("/wildhunt rank 4");
        // Max float damage from a generic kill kills the player; the tick brings up the death
        // screen, whose respawn button is then clicked.
        host.player.hurt(host.player.damageSources().genericKill(), Float.MAX_VALUE);
        host.tick();
        assertTrue(host.client.clickButton("deathScreen.respawn"));
        host.tick();
        assertTrue(host.player.isAlive());
        // The rank of 4 set before dying must survive the respawn.
        assertEquals(4, HuntService.state(host.player).getRank());
    }

    /** Job 25: the in-game tests are compiled and found with their templates; none can run (no templates here). */
    @Test
    void gameTestHoldersAreDiscoverableWithTheirTemplates() {
        Map<String, Integer> tests = new java.util.TreeMap<>();
        for (Class<?> c : ModLoader.getModClasses()) {
            GameTestHolder holder = c.getAnnotation(GameTestHolder.class);
            if (holder == null) continue;
            PrefixGameTestTemplate prefix = c.getAnnotation(PrefixGameTestTemplate.class);
            for (Method m : c.getDeclaredMethods()) {
                GameTest test = m.getAnnotation(GameTest.class);
                if (test == null) continue;
                // A game test must be public static and take exactly one GameTestHelper.
                assertTrue(Modifier.isStatic(m.getModifiers()) && Modifier.isPublic(m.getModifiers()), m.toString());
                assertEquals(List.of(GameTestHelper.class), List.of(m.getParameterTypes()), m.toString());
                // The name is the lower-cased class name plus "." unless the class carries
                // PrefixGameTestTemplate(false). With it, template "gametest_hall_area" gives
                // wildhunt:gametest_hall_area; without it, it gives
                // wildhunt:hallgametests.gametest_hall_area, which fails the assertion below.
                String name = (prefix == null || prefix.value() ? c.getSimpleName().toLowerCase() + "." : "") + test.template();
                ResourceLocation template = ResourceLocation.fromNamespaceAndPath(holder.value(), name);
                assertEquals(id("gametest_hall_area"), template, m.toString());
                assertTrue(host.server.getStructureManager().get(template).isEmpty());
                tests.merge(c.getSimpleName(), 1, Integer::sum);
            }
        }
        // TreeMap and Map.of compare by content, so order doesn't matter; the per-class counts are
        // pinned.
        assertEquals(Map.of("CanteenChefGameTests", 4, "HallGameTests", 27, "HallLandGameTests", 2,
                "HabitatGameTests", 10, "NpcGameTests", 2), tests);
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("wildhunt", path);
    }

    private static java.util.Set<ResourceLocation> ids(Stream<ResourceLocation> ids) {
        return ids.collect(java.util.stream.Collectors.toSet());
    }

    /** The files of data/wildhunt/<folder> (sub-folders included) by id, read straight from the sources. */
    private static Map<ResourceLocation, JsonObject> files(String folder) {
        // LinkedHashMap keeps the files in the order the walk found them.
        Map<ResourceLocation, JsonObject> out = new java.util.LinkedHashMap<>();
        Path dir = DATA.resolve(folder);
        try (Stream<Path> walk = Files.walk(dir)) {
            for (Path p : walk.filter(f -> f.toString().endsWith(".json")).toList()) {
                // Backslashes become slashes so ids match on Windows, and the five characters of
                // ".json" are cut: rewards/ashfang.json gives wildhunt:rewards/ashfang.
                String rel = dir.relativize(p).toString().replace('\\', '/');
                JsonElement json = JsonParser.parseString(Files.readString(p));
                out.put(id(rel.substring(0, rel.length() - 5)), json.getAsJsonObject());
            }
        } catch (IOException e) {
            // Wrapped unchecked so the calling tests need not declare IOException.
            throw new java.io.UncheckedIOException(e);
        }
        // An empty folder fails here, since two empty id sets would otherwise compare equal and
        // pass.
        assertFalse(out.isEmpty(), folder);
        return out;
    }
}
