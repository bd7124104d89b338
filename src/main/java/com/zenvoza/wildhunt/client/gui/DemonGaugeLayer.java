/*
 * Draws a weapon-specific gauge centred above the hotbar on each frame. render tests the main-hand
 * item against each weapon class in turn and hands off to one static helper, falling through to
 * the Dual Blades gauge; any other item draws nothing. Every helper reads the same local
 * WeaponState from ClientWeaponState and reads its gauge and step fields differently for each
 * weapon, decoding packed gauge values through the combat classes' static accessors. Nothing is
 * kept between frames, and every pulse or flash is timed from the player's tickCount.
 */
package com.zenvoza.wildhunt.client.gui;

import com.zenvoza.wildhunt.client.ClientWeaponState;
import com.zenvoza.wildhunt.combat.AmmoType;
import com.zenvoza.wildhunt.combat.BowgunCombat;
import com.zenvoza.wildhunt.combat.GreatSwordCombat;
import com.zenvoza.wildhunt.combat.HornSong;
import com.zenvoza.wildhunt.combat.InsectGlaiveCombat;
import com.zenvoza.wildhunt.combat.LongSwordCombat;
import com.zenvoza.wildhunt.combat.WeaponState;
import com.zenvoza.wildhunt.item.BowgunItem;
import com.zenvoza.wildhunt.item.DualBladesItem;
import com.zenvoza.wildhunt.item.GreatSwordItem;
import com.zenvoza.wildhunt.item.HunterBowItem;
import com.zenvoza.wildhunt.item.HuntingHornItem;
import com.zenvoza.wildhunt.item.InsectGlaiveItem;
import com.zenvoza.wildhunt.item.LongSwordItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Weapon HUD just above the hotbar: the Dual Blades demon gauge, or the
 * gauge of whichever other weapon is in the main hand.
 *
 * <p>Reads {@link ClientWeaponState} only; which weapon it belongs to
 * comes from what the player is holding.</p>
 */
public class DemonGaugeLayer implements LayeredDraw.Layer {

    @Override
    public void render(GuiGraphics g, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn without a local player or while the player has the HUD hidden.
        if (mc.player == null || mc.options.hideGui) return;
        // The checks run in this order and each returns after its helper, so at most one gauge is
        // drawn per frame.
        if (mc.player.getMainHandItem().getItem() instanceof GreatSwordItem) {
            renderCharge(g, mc);
            return;
        }
        if (mc.player.getMainHandItem().getItem() instanceof BowgunItem) {
            renderBowgun(g, mc);
            return;
        }
        if (mc.player.getMainHandItem().getItem() instanceof HuntingHornItem) {
            renderHorn(g, mc);
            return;
        }
        if (mc.player.getMainHandItem().getItem() instanceof HunterBowItem) {
            renderBow(g, mc);
            return;
        }
        if (mc.player.getMainHandItem().getItem() instanceof LongSwordItem) {
            renderLongSword(g, mc);
            return;
        }
        if (mc.player.getMainHandItem().getItem() instanceof InsectGlaiveItem) {
            renderGlaive(g, mc);
            return;
        }
        if (!(mc.player.getMainHandItem().getItem() instanceof DualBladesItem)) return;
        WeaponState s = ClientWeaponState.local();
        int w = 92;
        int h = 5;
        int x = g.guiWidth() / 2 - w / 2;
        // Every gauge except the horn's uses this row, 76 pixels above the bottom edge.
        int y = g.guiHeight() - 76;
        // The gauge is read on a 0 to 100 scale: a gauge of 45 fills Math.round(92 * 0.45) = 41
        // pixels, and 100 fills the whole bar.
        float fill = s.gauge / 100f;
        // Readiness starts at 60, well before the bar is full.
        boolean full = s.gauge >= 60;
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xA0000000);
        int color = s.demonMode ? 0xFFFF5A2A : 0xFFB03A2A;
        // A full gauge pulses.
        if (full && (mc.player.tickCount / 5) % 2 == 0) color = 0xFFFFC040;
        g.fill(x, y, x + Math.round(w * fill), y + h, color);

        // Blade dance outranks the ready label, which outranks demon mode; the label takes the
        // bar's current colour, so it pulses with it.
        String label;
        if (s.isBladeDance()) {
            label = Component.translatable("hud.wildhunt.demon.dance").getString();
        } else if (full) {
            label = Component.translatable("hud.wildhunt.demon.ready").getString();
        } else if (s.demonMode) {
            label = Component.translatable("hud.wildhunt.demon.on").getString();
        } else {
            label = "";
        }
        if (!label.isEmpty()) {
            g.drawCenteredString(mc.font, label, g.guiWidth() / 2, y - 10, color);
        }
    }

    /**
     * Hunting horn: three note pips, the recital/encore label, the Storm's
     * Blessing timer, and the loaded note with the song it would call.
     */
    private static void renderHorn(GuiGraphics g, Minecraft mc) {
        WeaponState s = ClientWeaponState.local();
        int pipW = 16;
        int pipH = 16;
        int gap = 5;
        // Three 16-pixel pips with two 5-pixel gaps give 58 pixels to centre.
        int total = 3 * pipW + 2 * gap;
        int x = g.guiWidth() / 2 - total / 2;
        // The horn sits 30 pixels higher than the other gauges, leaving room for the labels
        // stacked above it.
        int y = g.guiHeight() - 106;
        // Only non-null slots are collected, so notes shift left: if slot 0 is empty and slots 1
        // and 2 hold notes, they fill the first two pips.
        List<HornSong.HornNote> stave = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            HornSong.HornNote n = HornSong.unpack(s.gauge, i);
            if (n != null) stave.add(n);
        }
        for (int i = 0; i < 3; i++) {
            int px = x + i * (pipW + gap);
            g.fill(px - 1, y - 1, px + pipW + 1, y + pipH + 1, 0xB0000000);
            HornSong.HornNote n = i < stave.size() ? stave.get(i) : null;
            if (n == null) {
                g.fill(px, y, px + pipW, y + pipH, 0xFF232832);
                // An empty pip gets a dim two-pixel dash across its middle.
                g.fill(px + 4, y + 7, px + pipW - 4, y + 9, 0xFF39414F);
            } else {
                g.fill(px, y, px + pipW, y + pipH, n.argb());
                // Darker inner square in the note's colour.
                g.fill(px + 2, y + 2, px + pipW - 2, y + pipH - 2, darken(n.argb(), 0.78f));
                g.drawCenteredString(mc.font, "♪", px + pipW / 2, y + 4, n.argb());
            }
        }
        int ly = y - 12;
        // Step 5 shows the encore label and step 4 the recital label; ly then moves up 10 so the
        // blessing line stacks above it.
        if (s.step == 4 || s.step == 5) {
            String label = Component.translatable(s.step == 5 ? "song.wildhunt.encore"
                                                             : "song.wildhunt.recital").getString();
            g.drawCenteredString(mc.font, label, g.guiWidth() / 2, ly, 0xFFF0D050);
            ly -= 10;
        }
        int blessing = HornSong.blessingSecondsOf(s.gauge);
        if (blessing > 0) {
            String label = "◆ " + Component.translatable("song.wildhunt.storms_blessing").getString()
                    + String.format("  %d:%02d", blessing / 60, blessing % 60);
            g.drawCenteredString(mc.font, label, g.guiWidth() / 2, ly, 0xFF50D0F0);
            ly -= 10;
        }
        // The loaded note beside the stave, labelled with the song it would
        // complete if played now.
        HornSong.HornNote loadedNote = HornSong.loadedOf(s.gauge);
        if (loadedNote != null) {
            // The loaded note is drawn 6 pixels past one gap to the right of the stave, and its
            // label starts 15 pixels further on.
            int px = x + total + gap + 6;
            g.fill(px - 1, y + 3, px + 11, y + pipH - 2, 0xB0000000);
            g.fill(px, y + 4, px + 10, y + pipH - 3, loadedNote.argb());
            g.fill(px + 2, y + 6, px + 8, y + pipH - 5, darken(loadedNote.argb(), 0.78f));
            // Playing the loaded note is simulated by appending it to a copy of the stave and
            // dropping the oldest notes until three remain: A, B, C plus D becomes B, C, D, which
            // HornSong.called then matches.
            List<HornSong.HornNote> next = new ArrayList<>(stave);
            next.add(loadedNote);
            while (next.size() > 3) next.remove(0);
            List<HornSong> would = HornSong.called(next);
            String label;
            int colour;
            if (would.isEmpty()) {
                label = Component.translatable("hud.wildhunt.horn.poke_none").getString();
                colour = 0xFF8A8A96;
            } else {
                HornSong song = would.get(0);
                label = Component.translatable("hud.wildhunt.horn.poke_song",
                        Component.translatable(song.translationKey())).getString();
                // A null colour value falls back to white; otherwise the RGB value gets a full
                // alpha byte so the text is opaque.
                colour = song.colour().getColor() == null ? 0xFFFFFFFF : 0xFF000000 | song.colour().getColor();
            }
            g.drawString(mc.font, label, px + 15, y + 5, colour);
        }
    }

    /** Multiply the RGB channels of an ARGB colour by {@code k}. */
    private static int darken(int argb, float k) {
        // Each channel is scaled and truncated: with k = 0.78, 255 becomes 198 and 128 becomes 99.
        int r = (int) ((argb >> 16 & 0xFF) * k);
        int gg = (int) ((argb >> 8 & 0xFF) * k);
        int b = (int) ((argb & 0xFF) * k);
        // The alpha byte is carried over unchanged. With k between 0 and 1, each channel stays
        // within its own byte.
        return argb & 0xFF000000 | r << 16 | gg << 8 | b;
    }

    /**
     * Hunter's Bow: three charge pips that light up as the draw fills,
     * plus the Piercer or full-charge label.
     */
    private static void renderBow(GuiGraphics g, Minecraft mc) {
        WeaponState s = ClientWeaponState.local();
        if (s.step == 0) return;
        // The gauge is capped at 3 to count lit pips, so a gauge of 5 lights all three and 0
        // lights none.
        int charge = Math.min(3, s.gauge);
        int pipW = 26;
        int pipH = 5;
        int gap = 3;
        // Three 26-pixel pips with two 3-pixel gaps give 84 pixels.
        int total = 3 * pipW + 2 * gap;
        int x = g.guiWidth() / 2 - total / 2;
        int y = g.guiHeight() - 76;
        for (int i = 0; i < 3; i++) {
            int px = x + i * (pipW + gap);
            g.fill(px - 1, y - 1, px + pipW + 1, y + pipH + 1, 0xA0000000);
            // Pip i lights once charge exceeds i, so a charge of 2 lights the first two; later
            // pips use paler, brighter blues.
            boolean lit = charge > i;
            int colour = !lit ? 0xFF2E4450
                    : i == 2 ? 0xFFDFF4FF
                    : i == 1 ? 0xFF9FE0F5
                    : 0xFF6FB4CE;
            g.fill(px, y, px + pipW, y + pipH, colour);
        }
        // The Piercer label takes precedence over the full-charge label.
        String label = null;
        if (s.step == 5) {
            label = "hud.wildhunt.bow.piercer";
        } else if (charge >= 3) {
            label = "hud.wildhunt.bow.max";
        }
        if (label != null) {
            g.drawCenteredString(mc.font, Component.translatable(label).getString(),
                    g.guiWidth() / 2, y - 11, 0xFFDFF4FF);
        }
    }

    /**
     * Long Sword: the Spirit bar, the level pips above it, and the name of
     * the spirit move in use.
     */
    private static void renderLongSword(GuiGraphics g, Minecraft mc) {
        WeaponState s = ClientWeaponState.local();
        // Spirit and level are both packed into the gauge and decoded separately.
        int spirit = LongSwordCombat.spiritOf(s.gauge);
        int level = LongSwordCombat.levelOf(s.gauge);
        int w = 92;
        int h = 5;
        int x = g.guiWidth() / 2 - w / 2;
        int y = g.guiHeight() - 76;
        float fill = spirit / 100f;
        // The bar switches to the bright colour at 25 spirit, a quarter of its 100-point scale.
        boolean ready = spirit >= 25;
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xA0000000);
        int color = ready ? 0xFF9FE8FF : 0xFF4E7C90;
        g.fill(x, y, x + Math.round(w * fill), y + h, color);
        // One pip per spirit level above the bar.
        if (level > 0) {
            // Level 3 or more gives red pips, level 2 yellow and level 1 white.
            int pip = level >= 3 ? 0xFFFF4030 : level == 2 ? 0xFFFFD040 : 0xFFF0F0F0;
            for (int i = 0; i < level; i++) {
                // Pips are 7 pixels wide on a 9-pixel pitch and centred as a group: level 3 starts
                // 13 pixels left of centre, giving pips at -13, -4 and +5.
                int px = g.guiWidth() / 2 - (level * 9) / 2 + i * 9;
                g.fill(px, y - 9, px + 7, y - 4, pip);
            }
        }
        // Name the spirit move in the bar's colour.
        if ((s.step >= 4 && s.step <= 7) || s.step == 9) {
            String label = Component.translatable(
                    s.step == 9 ? "hud.wildhunt.long_sword.helm_breaker"
                    : s.step == 7 ? "hud.wildhunt.long_sword.roundslash"
                    : "hud.wildhunt.long_sword.spirit").getString();
            g.drawCenteredString(mc.font, label, g.guiWidth() / 2, y - 20, color);
        }
    }

    /**
     * Bowgun: the loaded clip as pips (or a reload bar), the ammo name and
     * counts, and a crosshair while aiming in first person.
     */
    private static void renderBowgun(GuiGraphics g, Minecraft mc) {
        WeaponState s = ClientWeaponState.local();
        // The gauge packs both the selected ammo type and the rounds loaded.
        AmmoType ammo = BowgunCombat.ammoOf(s.gauge);
        int clip = BowgunCombat.clipOf(s.gauge);
        int reserve = 0;
        // Reserve is recounted on every frame from each inventory slot holding the ammo's item.
        for (int i = 0; i < mc.player.getInventory().getContainerSize(); i++) {
            ItemStack st = mc.player.getInventory().getItem(i);
            if (st.is(ammo.item())) reserve += st.getCount();
        }
        int w = 92;
        int h = 7;
        int x = g.guiWidth() / 2 - w / 2;
        int y = g.guiHeight() - 76;
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xA0000000);
        boolean reloading = s.step == 2;
        if (reloading) {
            // Reload progress over 32 ticks.
            float q = Math.min(1f, s.stepTick / 32f);
            g.fill(x, y, x + Math.round(w * q), y + h, 0xFFB08040);
        } else {
            // The 92-pixel width is shared among pips with 2-pixel gaps: a clip of 6 gives (92 -
            // 10) / 6 = 13 pixels per pip, with a floor of 4.
            int pipW = Math.max(4, (w - (ammo.clipSize - 1) * 2) / ammo.clipSize);
            for (int i = 0; i < ammo.clipSize; i++) {
                int px = x + i * (pipW + 2);
                g.fill(px, y, px + pipW, y + h, i < clip ? 0xFFE6B84A : 0xFF3A3028);
            }
        }
        String name = Component.translatable(ammo.nameKey()).getString();
        String label = reloading
                ? Component.translatable("hud.wildhunt.bowgun.reloading").getString()
                : name + "  " + clip + "/" + ammo.clipSize + "  (" + (mc.player.isCreative() ? "∞" : String.valueOf(reserve)) + ")";
        g.drawCenteredString(mc.font, label, g.guiWidth() / 2, y - 10,
                reloading ? 0xFFB08040 : (clip > 0 ? 0xFFE8DCC8 : 0xFFD9503C));
        // The crosshair appears only while aiming in first person: four 5-pixel arms around the
        // screen centre, each leaving a 5-pixel gap.
        if (BowgunCombat.isAiming(s)
                && mc.options.getCameraType().isFirstPerson()) {
            int cx = g.guiWidth() / 2;
            int cy = g.guiHeight() / 2;
            int gap = 5;
            int len = 5;
            int color = 0xCCFFFFFF;
            g.fill(cx - gap - len, cy, cx - gap, cy + 1, color);
            g.fill(cx + gap, cy, cx + gap + len, cy + 1, color);
            g.fill(cx, cy - gap - len, cx + 1, cy - gap, color);
            g.fill(cx, cy + gap, cx + 1, cy + gap + len, color);
        }
    }

    /**
     * Insect Glaive: the red, white and orange buff timers as bars, and the
     * triple-buff or kinsect status as the label.
     */
    private static void renderGlaive(GuiGraphics g, Minecraft mc) {
        WeaponState s = ClientWeaponState.local();
        int[] secs = {
            InsectGlaiveCombat.redSeconds(s.gauge),
            InsectGlaiveCombat.whiteSeconds(s.gauge),
            InsectGlaiveCombat.orangeSeconds(s.gauge)
        };
        // Each bar fills by remaining time over this full duration, so 45 seconds of red fills
        // half of its 90-second bar.
        int[] full = {90, 120, 150}; // red, white, orange seconds
        int[] colors = {0xFFE0403A, 0xFFF0F0E8, 0xFFF0A030};
        int w = 92;
        int h = 6;
        int gap = 3;
        // Three bars with two 3-pixel gaps leave (92 - 6) / 3 = 28 pixels each.
        int pipW = (w - gap * 2) / 3;
        int x = g.guiWidth() / 2 - w / 2;
        int y = g.guiHeight() - 76;
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xA0000000);
        // The triple state needs all three timers running; while it holds, every lit bar flashes
        // gold on a 6-tick parity.
        boolean triple = secs[0] > 0 && secs[1] > 0 && secs[2] > 0;
        for (int i = 0; i < 3; i++) {
            int px = x + i * (pipW + gap);
            g.fill(px, y, px + pipW, y + h, 0xFF2A2420); // dark trough
            if (secs[i] > 0) {
                float f = Math.min(1f, (float) secs[i] / full[i]);
                int c = colors[i];
                if (triple && (mc.player.tickCount / 6) % 2 == 0) c = 0xFFFFE080;
                g.fill(px, y, px + Math.round(pipW * f), y + h, c);
            }
        }
        String label;
        // The kinsect label outranks the triple-buff label, and other states draw no label.
        if (s.demonMode) {
            label = Component.translatable("hud.wildhunt.glaive.kinsect_out").getString();
        } else if (triple) {
            label = Component.translatable("hud.wildhunt.glaive.triple").getString();
        } else if (s.specialHeld > 0) {
            label = "";
        } else {
            label = "";
        }
        if (!label.isEmpty()) {
            g.drawCenteredString(mc.font, label, g.guiWidth() / 2, y - 10, triple ? 0xFFFFE080 : 0xFFE8DCC8);
        }
    }

    /**
     * Great Sword: the charge meter with its level marks while charging, or
     * the tackle bar while tackling.
     */
    private static void renderCharge(GuiGraphics g, Minecraft mc) {
        WeaponState s = ClientWeaponState.local();
        // Only step 3 (charging) and step 5 (tackling) draw anything; every other step returns
        // with nothing drawn.
        boolean charging = s.step == 3;
        boolean tackling = s.step == 5;
        if (!charging && !tackling) return;
        int w = 92;
        int h = 5;
        int x = g.guiWidth() / 2 - w / 2;
        int y = g.guiHeight() - 76;
        // Charging reads stepTick; tackling reads the gauge.
        int ticks = charging ? s.stepTick : s.gauge;
        int level = GreatSwordCombat.chargeLevel(ticks);
        // 46 ticks fill the bar, so 23 ticks show half.
        float fill = Math.min(1f, ticks / 46f);
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xA0000000);
        // Colour by charge level.
        int color = level >= 3 ? 0xFFFFC040 : level == 2 ? 0xFFFF7A2A : level == 1 ? 0xFFD05030 : 0xFF9A9A9A;
        // At level 3 or more the bar flashes pale on a 4-tick parity.
        if (level >= 3 && (mc.player.tickCount / 4) % 2 == 0) color = 0xFFFFF0A0;
        g.fill(x, y, x + Math.round(w * fill), y + h, color);
        // Level marks at 14 and 30 ticks.
        for (int k = 1; k < 3; k++) {
            // The marks land at Math.round(92 * 14 / 46) = 28 and Math.round(92 * 30 / 46) = 60
            // pixels from the bar's left edge.
            int sx = x + Math.round(w * (k == 1 ? 14 : 30) / 46f);
            g.fill(sx, y - 1, sx + 1, y + h + 1, 0xFF000000);
        }
        String label = tackling
                ? Component.translatable("hud.wildhunt.gs.tackle").getString()
                : Component.translatable("hud.wildhunt.gs.charge" + level).getString();
        g.drawCenteredString(mc.font, label, g.guiWidth() / 2, y - 10, color);
    }
}
