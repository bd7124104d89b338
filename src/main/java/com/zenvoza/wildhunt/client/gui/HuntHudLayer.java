/*
 * Draws a quest HUD panel every frame from the hunt-state snapshot held by ClientHuntState. When
 * no hunt is active it hands off to drawStory, gated by the story-panel config option. During a
 * hunt it builds a timer, a stage line chosen by priority from the snapshot's flags, a three-slot
 * cart row and one health bar per party member. The panel height is worked out before any drawing
 * so that the background fill covers every row that follows.
 */
package com.zenvoza.wildhunt.client.gui;

import com.zenvoza.wildhunt.ClientConfig;
import com.zenvoza.wildhunt.client.ClientHuntState;
import com.zenvoza.wildhunt.hunt.HuntService;
import com.zenvoza.wildhunt.network.HuntStatePayload;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.Vec3;

/**
 * Persistent quest HUD (top-right). Two modes:
 * <ul>
 *   <li>No hunt active → the story quest and delivery orders, if the story panel is enabled.</li>
 *   <li>Hunt active → the hunt panel (stage, timer, carts and party HP).</li>
 * </ul>
 * Hidden when the whole HUD is hidden (F1). Positions anchor to the
 * right edge so they follow the window on resize.
 */
public class HuntHudLayer implements LayeredDraw.Layer {

    /**
     * ARGB colors; the background's alpha byte is below full, so the world stays visible behind
     * the panel.
     */
    private static final int COLOR_BG = 0x90140E0C;
    private static final int COLOR_GOLD = 0xFFE6B84A;
    private static final int COLOR_TEXT = 0xFFE8DCC8;
    private static final int COLOR_DIM = 0xFFB0A28E;
    private static final int COLOR_RED = 0xFFFF6A4A;

    @Override
    public void render(GuiGraphics g, DeltaTracker deltaTracker) {
        HuntStatePayload s = ClientHuntState.get();
        Minecraft mc = Minecraft.getInstance();
        // With no snapshot or no local player there is nothing to show, so the layer draws
        // nothing.
        if (s == null || mc.player == null) return;
        if (mc.options.hideGui) return;            // F1 hides everything, quests included

        if (!s.active()) {
            if (ClientConfig.STORY_PANEL.get()) drawStory(g, mc, s);
            return;
        }

        Font font = mc.font;
        // x is the content's left edge, and the background extends 4 px past it on three sides.
        int w = 150;
        int x = g.guiWidth() - w - 6;
        int y = 6;

        // ── timer ──
        long ticks = ClientHuntState.ticksLeftNow();
        // 20 ticks make a second, so 7,250 ticks become 362 s and show as "06:02".
        long secs = ticks / 20;
        String timer = String.format("%02d:%02d", secs / 60, secs % 60);
        // The timer turns red under five minutes (300 s).
        boolean urgent = secs < 300;

        String title = Component.translatable(s.nameKey()).getString();
        // The star count is clamped to 1..7, so 0 still shows one star and 9 shows seven.
        String stars = "★".repeat(Math.max(1, Math.min(s.stars(), 7)));

        // ── stage ──
        String stage;
        int stageColor = COLOR_TEXT;
        // Stage priority is concluding, then monster, then lair, then tracks; a negative
        // concludeTicks means no countdown is running. The countdown subtracts the game time
        // elapsed since the snapshot arrived, so it keeps moving between packets. For example, 200
        // ticks received 50 ticks ago leaves 150 ticks, which is 7 s; this value also replaces the
        // hunt timer, which is never urgent here.
        if (s.concludeTicks() >= 0) {
            long now = mc.level != null ? mc.level.getGameTime() : 0;
            long left = Math.max(0, s.concludeTicks() - (now - ClientHuntState.receivedAt()));
            stage = Component.translatable("hud.wildhunt.stage.concluding", left / 20).getString();
            stageColor = COLOR_GOLD;
            timer = String.format("%02d:%02d", left / 20 / 60, left / 20 % 60);
            urgent = false;
        } else if (s.monsterSpawned() && s.hasCompassTarget()) {
            // The target is a packed BlockPos long. Distance is horizontal only (x and z),
            // truncated to int, and beyond 40 blocks the line shows roaming with a distance and
            // direction instead of fight.
            Vec3 to = Vec3.atCenterOf(BlockPos.of(s.compassTarget()));
            int dist = (int) Math.sqrt(Math.pow(to.x - mc.player.getX(), 2) + Math.pow(to.z - mc.player.getZ(), 2));
            if (dist > 40) {
                stage = Component.translatable("hud.wildhunt.stage.roaming", dist,
                        HuntService.directionName(mc.player.position(), to)).getString();
                stageColor = COLOR_GOLD;
            } else {
                stage = Component.translatable("hud.wildhunt.stage.fight").getString();
                stageColor = COLOR_RED;
            }
        } else if (s.monsterSpawned()) {
            stage = Component.translatable("hud.wildhunt.stage.fight").getString();
            stageColor = COLOR_RED;
        } else if (s.lairRevealed()) {
            // The lair line has no distance threshold and always shows distance and compass
            // direction to the lair's block center.
            BlockPos lair = BlockPos.of(s.lairPos());
            Vec3 to = Vec3.atCenterOf(lair);
            int dist = (int) Math.sqrt(Math.pow(to.x - mc.player.getX(), 2) + Math.pow(to.z - mc.player.getZ(), 2));
            stage = Component.translatable("hud.wildhunt.stage.lair", dist,
                    HuntService.directionName(mc.player.position(), to)).getString();
        } else {
            stage = Component.translatable("hud.wildhunt.stage.tracks", s.tracksFound(), s.tracksToReveal()).getString();
        }

        List<HuntStatePayload.PartyMember> party = s.party();
        // Fixed rows (title, timer, stage, carts) take 56 px, and a party adds a 3 px gap plus 11
        // px per member; two members give 56 + 3 + 22 = 81.
        int h = 56 + (party.isEmpty() ? 0 : 3 + party.size() * 11);

        g.fill(x - 4, y - 4, x + w + 4, y + h, COLOR_BG);
        g.drawString(font, stars, x, y, COLOR_GOLD);
        // The title is truncated to the width left after the stars and a 4 px gap.
        g.drawString(font, font.plainSubstrByWidth(title, w - font.width(stars) - 4), x + font.width(stars) + 4, y, COLOR_GOLD);
        // The timer is right-aligned against the panel's inner edge, opposite its label.
        g.drawString(font, timer, x + w - font.width(timer), y + 12, urgent ? COLOR_RED : COLOR_TEXT);
        g.drawString(font, Component.translatable("hud.wildhunt.time").getString(), x, y + 12, COLOR_DIM);
        g.drawString(font, font.plainSubstrByWidth(stage, w), x, y + 26, stageColor);

        // ── carts ──
        String cartsLabel = Component.translatable("hud.wildhunt.carts").getString();
        g.drawString(font, cartsLabel, x, y + 40, COLOR_DIM);
        // There are always three cart slots, with the first s.carts() of them filled; a value of 3
        // or more fills all three.
        for (int i = 0; i < 3; i++) {
            int px = x + font.width(cartsLabel) + 6 + i * 12;
            g.fill(px, y + 41, px + 9, y + 48, i < s.carts() ? 0xFFFF6A4A : 0xFF3A2E28);
        }

        // ── party HP ──
        int py = y + 53;
        for (HuntStatePayload.PartyMember m : party) {
            // max is clamped to at least 1 so the fraction below never divides by zero.
            float hp = m.health(), max = Math.max(1, m.maxHealth());
            // health comes from game state (not the payload) if the member is in the client level
            if (mc.level != null) {
                // A player matches by display name; if several match, the last one wins.
                for (Player other : mc.level.players()) {
                    if (other.getName().getString().equals(m.name())) {
                        hp = other.getHealth();
                        max = Math.max(1, other.getMaxHealth());
                    }
                }
            }
            // The clamp keeps the bar from drawing past its track or backwards.
            float frac = Mth.clamp(hp / max, 0f, 1f);
            g.drawString(font, font.plainSubstrByWidth(m.name(), 62), x, py, 0xFF6ACBE0);
            // The bar starts 68 px in, after the 62 px name cap and a 6 px gap, and spans the
            // remaining 82 px.
            int bx = x + 68, bw = w - 68;
            g.fill(bx, py + 1, bx + bw, py + 8, 0xFF3A2E28);
            // Dead or empty members get grey, above half green, above a quarter gold, and red
            // otherwise; 6/20 = 0.3 gives gold.
            int col = (m.dead() || frac <= 0) ? 0xFF555555
                    : frac > 0.5f ? 0xFF6ADB6A : frac > 0.25f ? 0xFFE6B84A : 0xFFFF6A4A;
            // The filled length is rounded: 82 × 0.3 = 24.6 becomes 25 px.
            g.fill(bx, py + 1, bx + Math.round(bw * frac), py + 8, col);
            // The 11 px row step must match the per-member height added to h above.
            py += 11;
        }
    }

    /** Standalone NPC quest panel — only shown when no hunt is active. */
    private static void drawStory(GuiGraphics g, Minecraft mc, HuntStatePayload s) {
        if (mc.options.hideGui) return;          // F1 hides everything, quests included
        // NPC narrative on top; delivery orders stack below it.
        boolean story = s.storyTitleKey() != null && !s.storyTitleKey().isEmpty();
        List<HuntStatePayload.Delivery> orders = s.deliveries();
        if (!story && orders.isEmpty()) return;

        Font font = mc.font;
        int w = 170;
        int x = g.guiWidth() - w - 6;
        int y = 6;
        // Height is 26 for the story, then each order adds 10 for its name and 10 per want, plus a
        // 6 px gap when something sits above it. A story plus one order with two wants gives 26 +
        // 6 + 10 + 20 = 62.
        int h = (story ? 26 : 0);
        for (HuntStatePayload.Delivery d : orders) {
            h += (h > 0 ? 6 : 0) + 10 + d.wants().size() * 10;
        }
        g.fill(x - 4, y - 4, x + w + 4, y + h, COLOR_BG);
        int ly = y;
        if (story) {
            String chapter = Component.translatable("story.wildhunt.chapter_label",
                    s.storyChapterNumber(), Component.translatable(s.storyTitleKey())).getString();
            String objective = Component.translatable(s.storyObjectiveKey(),
                    Component.translatable(s.storyObjectiveArg())).getString();
            g.drawString(font, font.plainSubstrByWidth(chapter, w), x, ly, COLOR_GOLD);
            g.drawString(font, font.plainSubstrByWidth(objective, w), x, ly + 12, COLOR_TEXT);
            ly += 26;
        }
        for (HuntStatePayload.Delivery d : orders) {
            // ly > y exactly when something was drawn above, mirroring the h > 0 gap rule in the
            // height loop.
            if (ly > y) ly += 6;
            boolean ready = d.ready();
            String name = (ready ? "✔ " : "● ") + Component.translatable(d.nameKey()).getString();
            g.drawString(font, font.plainSubstrByWidth(name, w),
                    x, ly, ready ? 0xFF7ADB7A : 0xFF6ACBE0);
            ly += 10;
            for (HuntStatePayload.Want want : d.wants()) {
                Item item = BuiltInRegistries.ITEM
                        .getOptional(ResourceLocation.tryParse(want.itemId()))
                        .orElse(null);
                // An id that does not resolve to a registered item is shown as its raw string.
                String label = item == null ? want.itemId() : item.getDescription().getString();
                String right = want.have() + "/" + want.need();
                // A want turns green once have reaches need.
                int color = want.have() >= want.need() ? 0xFF7ADB7A : COLOR_DIM;
                // The label is indented two spaces and truncated to leave room for the
                // right-aligned count plus 12 px.
                g.drawString(font, "  " + font.plainSubstrByWidth(label, w - font.width(right) - 12), x, ly, color);
                g.drawString(font, right, x + w - font.width(right), ly, color);
                ly += 10;
            }
        }
    }
}
