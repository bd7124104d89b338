/*
 * Tests the companion beast through simulated client input: adopting it, whistling for it, its
 * screen, feeding, gear, riding, the kennel post, gathering and combat. The helpers wrap key
 * presses, using an entity or a block, and reading the last chat message, which the tests compare
 * with translation keys. Before each test any existing companion is discarded and cleared from the
 * hunt state, the inventory is emptied, screens are closed and hotbar slot 0 is selected, so every
 * test starts without a beast.
 */
package com.zenvoza.wildhunt.entity.companion;

import static org.junit.jupiter.api.Assertions.*;

import com.zenvoza.wildhunt.HostTest;
import com.zenvoza.wildhunt.client.gui.CompanionScreen;
import com.zenvoza.wildhunt.hunt.HuntService;
import com.zenvoza.wildhunt.item.VargrimGearItem.Slot;
import com.zenvoza.wildhunt.network.CompanionActionPayload;
import com.zenvoza.wildhunt.network.CompanionActionPayload.Action;
import com.zenvoza.wildhunt.registry.ModBlocks;
import com.zenvoza.wildhunt.registry.ModEntities;
import com.zenvoza.wildhunt.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class VargrimTest extends HostTest {

    @BeforeEach
    void noCompanion() {
        VargrimEntity old = CompanionService.find(host.player);
        if (old != null) old.discard();
        HuntService.state(host.player).setCompanion(null);
        host.player.getInventory().clearContent();
        host.client.setScreen(null);
        select(0);
    }

    /**
     * The most recent chat message; throws when no message was received.
     */
    String said() {
        var all = host.player.getReceivedMessages();
        return all.get(all.size() - 1).getString();
    }

    void use(VargrimEntity beast) {
        host.client.aimAt(beast);
        host.client.use();
        host.tick();
    }

    void select(int slot) {
        // GLFW key codes for 1 to 9 are consecutive, so slot n is key 1 plus n.
        host.client.pressKey(GLFW.GLFW_KEY_1 + slot);
        host.tick();
    }

    void usePost(BlockPos post) {
        // Aims at the post's east face.
        host.client.aimAt(post, Direction.EAST);
        host.client.use();
        host.tick();
    }

    void openScreen(VargrimEntity beast) {
        // Using the beast while sneaking opens its screen; a plain use feeds, gears or mounts it.
        host.client.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        host.tick();
        use(beast);
        host.client.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        assertInstanceOf(CompanionScreen.class, host.client.screen);
    }

    /**
     * V alone whistles; with shift held it sends the beast gathering. Shift is released either
     * way.
     */
    void pressV(boolean crouching) {
        if (crouching) host.client.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        host.tick();
        host.client.pressKey(GLFW.GLFW_KEY_V);
        host.client.releaseKey(GLFW.GLFW_KEY_V);
        host.runTicks(2);
        host.client.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);
    }

    /** The first call registers a Vargrim, brought within reach. */
    VargrimEntity whistleOne() {
        host.player.getInventory().add(new ItemStack(ModItems.VARGRIM_WHISTLE.get()));
        pressV(false);
        VargrimEntity beast = CompanionService.find(host.player);
        // Moves the new companion 2 blocks along x, within reach for use.
        beast.teleportTo(host.player.getX() + 2, host.player.getY(), host.player.getZ());
        return beast;
    }

    VargrimEntity wild(double dx) {
        VargrimEntity beast = ModEntities.VARGRIM.get().create(host.player.serverLevel());
        // An unowned beast dx blocks along x and half a block along z.
        beast.moveTo(host.player.getX() + dx, host.player.getY(), host.player.getZ() + 0.5, 0, 0);
        host.player.serverLevel().addFreshEntity(beast);
        host.tick();
        return beast;
    }

    @Test
    void aWildVargrimIsAdoptedOnlyWithoutACompanionAndTheWhistleCallsItOver() {
        VargrimEntity beast = wild(3);
        use(beast);
        assertTrue(beast.isOwnedBy(host.player));
        VargrimEntity second = wild(-3);
        // While a companion exists, using a second wild beast is refused and it stays unowned.
        use(second);
        assertEquals("companion.wildhunt.already", said());
        assertNull(second.getOwnerUUID());
        second.discard();

        // At 20 blocks away, the whistle reports that the beast is coming and sets it to follow.
        beast.teleportTo(host.player.getX() + 20, host.player.getY(), host.player.getZ());
        host.player.getInventory().add(new ItemStack(ModItems.VARGRIM_WHISTLE.get()));
        pressV(false);
        assertEquals("companion.wildhunt.coming", said(), "the whistle calls a far beast over");
        assertEquals(VargrimEntity.Mode.FOLLOW, beast.getMode());
    }

    @Test
    void itsScreenGivesOrdersAndItIsFedGearedAndRidden() {
        VargrimEntity beast = whistleOne();
        openScreen(beast);
        assertTrue(host.client.clickButton("screen.wildhunt.companion.stay"));
        host.tick();
        assertEquals(VargrimEntity.Mode.STAY, beast.getMode());

        beast.setHealth(beast.getHealth() - 20);
        float hurt = beast.getHealth();
        host.player.getInventory().setItem(0, new ItemStack(Items.BEEF));
        use(beast);
        // Beef heals 5 and is used up; the single steak then heals 12 more, for 17 in all.
        assertEquals(hurt + 5, beast.getHealth(), 0.01);
        assertEquals(0, host.player.getInventory().countItem(Items.BEEF));
        host.player.getInventory().setItem(0, new ItemStack(ModItems.WELL_DONE_STEAK.get()));
        use(beast);
        assertEquals(hurt + 17, beast.getHealth(), 0.01, "the last steak heals as a steak");

        host.player.getInventory().setItem(0, new ItemStack(ModItems.VARGRIM_CHARM_HUNTER.get()));
        use(beast);
        // A charm is refused until a collar is worn.
        assertEquals("companion.wildhunt.needs_collar", said());
        host.player.getInventory().setItem(1, new ItemStack(ModItems.VARGRIM_COLLAR.get()));
        // The collar is used from slot 1, then the charm from slot 0.
        select(1);
        use(beast);
        select(0);
        use(beast);
        assertTrue(beast.gear(Slot.CHARM).is(ModItems.VARGRIM_CHARM_HUNTER.get()), "a charm fits over the collar");
        PacketDistributor.sendToServer(new CompanionActionPayload(Action.UNEQUIP, Slot.COLLAR.ordinal())); // "remove"
        host.tick();
        // Removing the collar takes the charm off too, and the charm goes back to the inventory.
        assertTrue(beast.gear(Slot.CHARM).isEmpty(), "the charm comes off with its collar");
        assertEquals(1, host.player.getInventory().countItem(ModItems.VARGRIM_CHARM_HUNTER.get()));
        host.player.getInventory().clearContent();
        // Using the beast with an empty hand mounts it.
        use(beast);
        assertEquals(beast, host.player.getVehicle());
        host.player.stopRiding();
    }

    @Test
    void aCrouchingRiderGetsOff() {
        host.runTicks(60); // a rider just off (in another test) may board again
        VargrimEntity beast = whistleOne();
        host.player.getInventory().clearContent();
        host.tick(); // the client sees the beast where it was brought
        use(beast);
        assertEquals(beast, host.player.getVehicle());
        // Holding shift for two ticks while riding dismounts.
        host.client.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        host.runTicks(2);
        host.client.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        assertNull(host.player.getVehicle());
    }

    @Test
    void theKennelPostOpensTheKennelWhereAWoundedBeastRests() {
        // A kennel post 2 blocks along -x; flag 3 updates neighbours and sends the change to
        // clients.
        BlockPos post = host.player.blockPosition().offset(-2, 0, 0);
        host.player.serverLevel().setBlock(post, ModBlocks.KENNEL_POST.get().defaultBlockState(), 3);
        usePost(post);
        // With no companion the post only reports that there is none.
        assertEquals("companion.wildhunt.kennel.none", said());

        VargrimEntity beast = whistleOne();
        // The beast is 15 points below full health when it goes to rest.
        beast.setHealth(beast.getMaxHealth() - 15);
        usePost(post);
        assertTrue(host.client.clickButton("screen.wildhunt.companion.rest"));
        host.tick();
        assertEquals("companion.wildhunt.kennel.rests", said());
        // Resting removes the beast from the world, and whistling meanwhile reports that it rests.
        assertTrue(beast.isRemoved());
        pressV(false);
        assertEquals("companion.wildhunt.resting", said());
        host.runTicks(15 * 20); // a second per missing point
        // After the rest time, a whistle brings it back at full health.
        pressV(false);
        VargrimEntity back = CompanionService.find(host.player);
        assertEquals(back.getMaxHealth(), back.getHealth(), "it comes back whole");
    }

    @Test
    void itGathersFromNodesAndFightsAndHoldsWhatItsHunterStrikes() {
        VargrimEntity beast = whistleOne();
        var level = host.player.serverLevel();
        // A herb patch 6 blocks along x and 4 along z is the node to gather from.
        level.setBlock(host.player.blockPosition().offset(6, 0, 4), ModBlocks.HERB_PATCH.get().defaultBlockState(), 3);
        pressV(true);
        assertEquals("companion.wildhunt.gather.start", said());
        // Waits up to 1200 ticks for the beast to leave gather mode, after which it must be
        // carrying its finds.
        for (int i = 0; i < 1200 && beast.getMode() == VargrimEntity.Mode.GATHER; i++) host.tick();
        assertTrue(beast.isCarrying());
        use(beast);
        assertTrue(host.player.getInventory().countItem(ModItems.WILD_HERB.get()) > 0, "it hands over its finds");

        // Switches the beast to the stance in which it attacks what its hunter hits.
        CompanionService.toggleStance(host.player);
        Mob monster = ModEntities.ASHFANG.get().create(level);
        monster.moveTo(host.player.getX() + 5, host.player.getY(), host.player.getZ(), 0, 0);
        level.addFreshEntity(monster);
        host.tick();
        host.client.aimAt(monster);
        host.client.attack();
        // Within 20 ticks of the player's hit the beast must be in combat mode.
        for (int i = 0; i < 20 && beast.getMode() != VargrimEntity.Mode.COMBAT; i++) host.tick();
        assertEquals(VargrimEntity.Mode.COMBAT, beast.getMode(), "in attack stance it takes on what its hunter hits");
        for (int i = 0; i < 200 && monster.getTarget() != beast; i++) host.tick();
        assertEquals(beast, monster.getTarget(), "it draws the monster onto itself");
        // Retargeting the monster onto the player does not take; its target is still the beast.
        monster.setTarget(host.player);
        assertEquals(beast, monster.getTarget(), "and holds it there");
        monster.discard();
    }
}
