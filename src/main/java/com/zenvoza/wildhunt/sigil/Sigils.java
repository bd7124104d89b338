package com.zenvoza.wildhunt.sigil;

import com.zenvoza.wildhunt.item.BowgunItem;
import com.zenvoza.wildhunt.item.DualBladesItem;
import com.zenvoza.wildhunt.item.GreatSwordItem;
import com.zenvoza.wildhunt.item.HunterBowItem;
import com.zenvoza.wildhunt.item.HuntingHornItem;
import com.zenvoza.wildhunt.item.InsectGlaiveItem;
import com.zenvoza.wildhunt.item.LongSwordItem;
import com.zenvoza.wildhunt.registry.ModDataComponents;
import com.zenvoza.wildhunt.registry.ModItems;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Sigil registry plus the socket logic. It holds the definitions loaded by
 * {@link SigilManager} and the socket counts loaded by {@link SocketTable},
 * and tells what is in which socket by resolving the stored ids against the
 * definitions.
 */
public final class Sigils {
    /** Upper bound for a socket count. */
    public static final int MAX_SOCKETS = 4;

    /**
     * Each reload swaps in a whole immutable map at once, so readers see either the old table or
     * the new one, never a mix.
     */
    private static volatile Map<ResourceLocation, SigilDefinition> definitions = Map.of();
    private static volatile Map<String, Integer> sockets = Map.of();

    private Sigils() {}

    // === Datapack side, called by SigilManager / SocketTable ===

    public static void setDefinitions(Map<ResourceLocation, SigilDefinition> defs) {
        // Map.copyOf rejects null keys and values.
        definitions = Map.copyOf(defs);
    }

    public static void setSockets(Map<String, Integer> table) {
        sockets = Map.copyOf(table);
    }

    public static Map<String, Integer> socketTable() {
        return sockets;
    }

    // === Definitions ===

    /** Every definition, lowest grade first, then by id. */
    public static Collection<SigilDefinition> all() {
        var list = new ArrayList<>(definitions.values());
        // Sorting by id string keeps the order fixed within a grade.
        list.sort(Comparator.comparingInt(SigilDefinition::grade).thenComparing(d -> d.id().toString()));
        return list;
    }

    public static @Nullable SigilDefinition definition(@Nullable ResourceLocation id) {
        return id == null ? null : definitions.get(id);
    }

    /**
     * The sigil a stack carries, {@code null} for other items or a stone whose
     * datapack entry is gone.
     */
    public static @Nullable SigilDefinition of(ItemStack stack) {
        // Any other item returns null, even if it carries the SIGIL component.
        if (stack.isEmpty() || !(stack.getItem() instanceof SigilItem)) return null;
        return definition(stack.get(ModDataComponents.SIGIL.get()));
    }

    /** A stack of sigil stones carrying the given definition id. */
    public static ItemStack stack(ResourceLocation id, int count) {
        var stack = new ItemStack(ModItems.SIGIL.get(), count);
        // The id is stored even when unknown. Rarity is set only for a known definition.
        stack.set(ModDataComponents.SIGIL.get(), id);
        var def = definition(id);
        if (def != null) stack.set(DataComponents.RARITY, def.rarity());
        return stack;
    }

    // === Suitability ===

    /** Whether a stack is one of the mod's weapons. */
    public static boolean isWeapon(ItemStack stack) {
        return switch (stack.getItem()) {
            // Matching is by class, so subclasses of these items also count.
            case GreatSwordItem ignored -> true;
            case LongSwordItem ignored -> true;
            case DualBladesItem ignored -> true;
            case InsectGlaiveItem ignored -> true;
            case HuntingHornItem ignored -> true;
            case HunterBowItem ignored -> true;
            case BowgunItem ignored -> true;
            default -> false;
        };
    }

    public static boolean isArmor(ItemStack stack) {
        return stack.getItem() instanceof ArmorItem;
    }

    // === Sockets ===

    /**
     * A stack's socket count. An entry for the item id wins; otherwise the
     * mod's own weapons use "#weapon", its own armour "#armor" and any other
     * armour "#other_armor". Everything else has none.
     */
    public static int socketCount(ItemStack stack) {
        if (stack.isEmpty()) return 0;
        var id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // An entry for the exact item id wins even when it is 0, so listing an item with 0 gives
        // it no sockets.
        var own = sockets.get(id.toString());
        if (own != null) return own;
        boolean ours = id.getNamespace().equals("wildhunt");
        // isWeapon matches by class, so a weapon outside the wildhunt namespace gets sockets only
        // through its own id entry.
        if (isWeapon(stack)) return ours ? sockets.getOrDefault("#weapon", 0) : 0;
        // Mod armour reads "#armor" and armour from other mods reads "#other_armor".
        if (isArmor(stack)) return sockets.getOrDefault(ours ? "#armor" : "#other_armor", 0);
        return 0;
    }

    /**
     * One string per socket (definition id, or "" for empty), exactly
     * {@link #socketCount} entries long, as a fresh mutable list.
     */
    public static List<String> socketsOf(ItemStack stack) {
        int count = socketCount(stack);
        var stored = stack.getOrDefault(ModDataComponents.SOCKETS.get(), List.<String>of());
        var out = new ArrayList<String>(count);
        // Padded or cut to the current count: count 3 with stored ["a"] gives ["a", "", ""].
        // Stored entries beyond the count are not shown.
        for (int i = 0; i < count; i++) out.add(i < stored.size() ? stored.get(i) : "");
        return out;
    }

    public static @Nullable SigilDefinition set(ItemStack stack, int socket) {
        var s = socketsOf(stack);
        // Returns null for an index out of range, an empty socket, an id that does not parse, or
        // an unknown id.
        if (socket < 0 || socket >= s.size() || s.get(socket).isEmpty()) return null;
        return definition(ResourceLocation.tryParse(s.get(socket)));
    }

    /** The known definitions set in a stack's sockets; unknown ids are skipped. */
    public static List<SigilDefinition> setIn(ItemStack stack) {
        var out = new ArrayList<SigilDefinition>();
        if (!stack.has(ModDataComponents.SOCKETS.get())) return out; // nothing slotted
        for (var id : socketsOf(stack)) {
            var def = id.isEmpty() ? null : definition(ResourceLocation.tryParse(id));
            if (def != null) out.add(def);
        }
        return out;
    }

    /**
     * Puts an id into a socket; null empties it. A socket index the stack
     * doesn't have is a no-op.
     */
    public static void setSocket(ItemStack stack, int socket, @Nullable ResourceLocation id) {
        var s = socketsOf(stack);
        if (socket < 0 || socket >= s.size()) return;
        var stored = stack.getOrDefault(ModDataComponents.SOCKETS.get(), List.<String>of());
        // Keep stored entries beyond the current count so a later reload can show them again.
        for (int i = s.size(); i < stored.size(); i++) s.add(stored.get(i));
        s.set(socket, id == null ? "" : id.toString());
        boolean any = false;
        for (var v : s) any |= !v.isEmpty();
        // strip the component entirely once every socket is empty.
        if (any) stack.set(ModDataComponents.SOCKETS.get(), List.copyOf(s));
        else stack.remove(ModDataComponents.SOCKETS.get());
    }
}
