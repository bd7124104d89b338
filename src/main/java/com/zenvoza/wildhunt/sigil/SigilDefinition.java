package com.zenvoza.wildhunt.sigil;

import com.google.gson.JsonObject;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

/**
 * One sigil, with a {@code grade} from 1 to 4, the kind of gear it fits and
 * its trait rolls.
 *
 * <p>Defined by datapacks at {@code data/<ns>/sigils/<name>.json}:
 * <pre>{ "grade": 2, "fits": "armor", "traits": { "health": 5, "stamina": 40 } }</pre>
 *
 * <p>A definition is content, not instance data: the item stack only carries
 * the id, so changing a definition affects every copy at once.
 */
public record SigilDefinition(
        ResourceLocation id,
        int grade,
        Fits fits,
        /** Derived from the grade unless the json pins one. */
        int color,
        Map<Stat, Float> traits
) {
    /** What kind of gear the stone can be socketed into. */
    public enum Fits {
        WEAPON,
        ARMOR,
        ANY;

        static Fits parse(String s) {
            // Matching is case-sensitive, and any unrecognised value becomes ANY instead of
            // failing.
            return switch (s) {
                case "weapon" -> WEAPON;
                case "armor", "armour" -> ARMOR;
                default -> ANY;
            };
        }

        public String translationKey() {
            return "sigil.wildhunt.fits." + name().toLowerCase();
        }
    }

    /** Grade I to IV: grey, green, blue, purple. */
    private static final int[] GRADE_COLORS = {0xB8B0A0, 0x7ADB7A, 0x6ACBE0, 0xC97AE8};

    public static SigilDefinition fromJson(ResourceLocation id, JsonObject json) {
        // Clamped to 1..4, so the grade always indexes GRADE_COLORS and maps to a rarity. A
        // missing grade means 1.
        int grade = Math.max(1, Math.min(4, GsonHelper.getAsInt(json, "grade", 1)));
        var fits = Fits.parse(GsonHelper.getAsString(json, "fits", "any"));
        int color = GRADE_COLORS[grade - 1];
        if (json.has("color")) {
            String c = GsonHelper.getAsString(json, "color");
            // Hex with an optional leading "#", e.g. "#C97AE8". Bad hex throws, and SigilManager
            // then skips the file.
            color = Integer.parseInt(c.startsWith("#") ? c.substring(1) : c, 16);
        }

        var traits = new EnumMap<Stat, Float>(Stat.class);
        var t = GsonHelper.getAsJsonObject(json, "traits", new JsonObject());
        for (var key : t.keySet()) {
            var stat = Stat.byKey(key);
            // An unknown trait key rejects the whole definition, not just that trait.
            if (stat == null) throw new IllegalArgumentException("unknown trait '" + key + "'");
            traits.put(stat, t.get(key).getAsFloat());
        }
        // Map.copyOf gives an immutable map whose iteration order is not the enum order.
        return new SigilDefinition(id, grade, fits, color, Map.copyOf(traits));
    }

    /** Wire form, for synced clients. */
    public void write(FriendlyByteBuf buf) {
        // Field order here must stay in step with read().
        buf.writeResourceLocation(id);
        buf.writeVarInt(grade);
        // writeEnum sends ordinals, so the Fits and Stat enum order must match on client and
        // server.
        buf.writeEnum(fits);
        buf.writeInt(color);
        buf.writeVarInt(traits.size());
        for (var e : traits.entrySet()) {
            buf.writeEnum(e.getKey());
            buf.writeFloat(e.getValue());
        }
    }

    public static SigilDefinition read(FriendlyByteBuf buf) {
        var id = buf.readResourceLocation();
        int grade = buf.readVarInt();
        var fits = buf.readEnum(Fits.class);
        int color = buf.readInt();
        int n = buf.readVarInt();
        var traits = new EnumMap<Stat, Float>(Stat.class);
        for (int i = 0; i < n; i++) traits.put(buf.readEnum(Stat.class), buf.readFloat());
        return new SigilDefinition(id, grade, fits, color, Map.copyOf(traits));
    }

    /** lang key "sigil.&lt;namespace&gt;.&lt;path&gt;" */
    public String translationKey() {
        return "sigil." + id.getNamespace() + "." + id.getPath();
    }

    /** Item rarity color, so a grade-4 sigil glows epic in inventory too. */
    public Rarity rarity() {
        return switch (grade) {
            case 1 -> Rarity.COMMON;
            case 2 -> Rarity.UNCOMMON;
            case 3 -> Rarity.RARE;
            // fromJson keeps grade within 1..4, but read() takes it unchecked, and any value other
            // than 1, 2 or 3 lands here.
            default -> Rarity.EPIC;
        };
    }

    /** Whether the stone may be socketed into a piece of gear. */
    public boolean fits(ItemStack gear) {
        return switch (fits) {
            case WEAPON -> Sigils.isWeapon(gear);
            case ARMOR -> Sigils.isArmor(gear);
            case ANY -> Sigils.isWeapon(gear) || Sigils.isArmor(gear);
        };
    }
}
