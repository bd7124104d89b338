package com.zenvoza.wildhunt.combat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;

import org.jetbrains.annotations.Nullable;

/**
 * The Hunting Horn's song catalog. A song is a sequence of notes ordered
 * oldest to newest; it is called when the newest notes of the played
 * stave match it.
 */
public enum HornSong {
    SELF_IMPROVEMENT("self_improvement", ChatFormatting.WHITE, MobEffects.MOVEMENT_SPEED, 0,
            HornNote.WHITE, HornNote.WHITE),
    ATTACK_UP("attack_up", ChatFormatting.RED, MobEffects.DAMAGE_BOOST, 0,
            HornNote.BLUE, HornNote.WHITE, HornNote.BLUE),
    DEFENCE_UP("defence_up", ChatFormatting.BLUE, MobEffects.DAMAGE_RESISTANCE, 0,
            HornNote.GOLD, HornNote.WHITE, HornNote.GOLD),
    RECOVERY("recovery", ChatFormatting.GREEN, MobEffects.REGENERATION, 0,
            HornNote.GOLD, HornNote.GOLD),
    ENDURANCE("endurance", ChatFormatting.YELLOW, MobEffects.ABSORPTION, 1,
            HornNote.BLUE, HornNote.BLUE),
    STORMS_BLESSING("storms_blessing", ChatFormatting.AQUA, null, 0,
            HornNote.WHITE, HornNote.BLUE, HornNote.GOLD),
    THUNDERCLAP("thunderclap", ChatFormatting.LIGHT_PURPLE, null, 0,
            HornNote.GOLD, HornNote.BLUE, HornNote.WHITE);

    /**
     * 30 × 60 = 1800.
     */
    public static final int DURATION = 30 * 60;
    public static final double EARSHOT = 14.0;

    /** Number of notes packed from the stave. */
    public static final int STAVE = 3;

    public enum HornNote {
        // chat colour and ARGB tint of each note
        WHITE(ChatFormatting.WHITE, 0xFFF4F8FC),
        BLUE(ChatFormatting.AQUA, 0xFF50A0E0),
        GOLD(ChatFormatting.YELLOW, 0xFFF0D050);

        private final ChatFormatting colour;
        private final int argb;

        HornNote(ChatFormatting colour, int argb) {
            this.colour = colour;
            this.argb = argb;
        }

        public ChatFormatting colour() {
            return colour;
        }

        /** Full-alpha ARGB tint of the note. */
        public int argb() {
            return argb;
        }
    }

    private final String name;
    private final ChatFormatting colour;
    @Nullable
    private final Holder<MobEffect> effect; // null = no effect
    private final int amplifier;
    /**
     * matches compares this array against the stave's newest notes. It is returned directly from
     * sequence().
     */
    private final HornNote[] sequence; // oldest → newest

    HornSong(String name, ChatFormatting colour, @Nullable Holder<MobEffect> effect,
             int amplifier, HornNote... sequence) {
        this.name = name;
        this.colour = colour;
        this.effect = effect;
        this.amplifier = amplifier;
        this.sequence = sequence;
    }

    public String getName() {
        return name;
    }

    public ChatFormatting colour() {
        return colour;
    }

    @Nullable
    public Holder<MobEffect> effect() {
        return effect;
    }

    public int amplifier() {
        return amplifier;
    }

    public HornNote[] sequence() {
        return sequence;
    }

    /** Translation key for the player-facing song name. */
    public String translationKey() {
        return "song.wildhunt." + name;
    }

    /** True when the stave's NEWEST notes are exactly this song. */
    public boolean matches(List<HornNote> stave) {
        // Example: a stave of GOLD, BLUE, BLUE gives offset 1 for ENDURANCE and matches.
        if (stave.size() < sequence.length) return false;
        int offset = stave.size() - sequence.length;
        for (int i = 0; i < sequence.length; i++) {
            if (stave.get(offset + i) != sequence[i]) return false;
        }
        return true;
    }

    /** Every song matching the stave's newest notes, longest first. */
    public static List<HornSong> called(List<HornNote> stave) {
        List<HornSong> calls = new ArrayList<>();
        for (HornSong song : values()) if (song.matches(stave)) calls.add(song);
        // Longest songs come first. The sort is stable, so songs of equal length keep their
        // declared order.
        calls.sort((a, b) -> b.sequence.length - a.sequence.length);
        return calls;
    }

    // ---- Stave packing: 2 bits per note (0 = empty, otherwise ordinal + 1).

    public static int pack(List<HornNote> stave) {
        int bits = 0;
        for (int i = 0; i < Math.min(STAVE, stave.size()); i++) {
            bits |= (stave.get(i).ordinal() + 1) << (i * 2);
        }
        return bits;
    }

    @Nullable
    public static HornNote unpack(int bits, int i) {
        int code = (bits >> (i * 2)) & 0b11;
        return code == 0 ? null : HornNote.values()[code - 1];
    }

    /** The loaded note stored in bits 6-7 (0 = none). */
    @Nullable
    public static HornNote loadedOf(int bits) {
        int code = (bits >> 6) & 0b11;
        return code == 0 ? null : HornNote.values()[code - 1];
    }

    /** Blessing seconds stored in bits 8-14. */
    public static int blessingSecondsOf(int bits) {
        // Seven bits cap the value at 127.
        return (bits >> 8) & 0b111_1111;
    }
}
