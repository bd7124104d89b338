/*
 * Client-side smithy screen that shows the recipes and rank points from an open-screen payload and
 * lets the player ask the server to forge an item, fit a sigil into worn gear, or take one out.
 * Every action goes out as a packet, and the screen never edits the inventory itself. The
 * constructor puts the recipes into upgrade-tree order once. init works out the frame scale, the
 * layout and the buttons. refresh rebuilds the sigil bag and each button's visibility and enabled
 * state, and it runs after init, on tab switches, on selection clicks and on every rendered frame.
 * The tab, gear and socket choices are copied into static fields, so a newly opened screen starts
 * where the last one left off.
 */
package com.zenvoza.wildhunt.client.gui;

import com.zenvoza.wildhunt.armor.ArmorSets;
import com.zenvoza.wildhunt.hunt.HuntState;
import com.zenvoza.wildhunt.network.OpenSmithyScreenPayload;
import com.zenvoza.wildhunt.network.SigilActionPayload;
import com.zenvoza.wildhunt.network.SmithyForgePayload;
import com.zenvoza.wildhunt.registry.ModItems;
import com.zenvoza.wildhunt.sigil.Loadout;
import com.zenvoza.wildhunt.sigil.SigilDefinition;
import com.zenvoza.wildhunt.sigil.SigilService;
import com.zenvoza.wildhunt.sigil.Sigils;
import com.zenvoza.wildhunt.sigil.Stat;
import com.zenvoza.wildhunt.smithy.SmithyRecipe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The smithy. Two tabs over the same left panel:
 * - FORGE: the recipe tree, with (rank-gated) items' upgrade chain, costs and
 * have-counts.
 * - FITTING: pick a piece of gear, pick a socket, pick a sigil from the bag,
 * fit — or remove to take the sigil back into the bag.
 */
public class SmithyScreen extends Screen {
	/**
	 * Height of each recipe row and each gear row. mouseClicked divides by it to map a click to a
	 * row, so drawing and hit-testing must use the same value.
	 */
	private static final int ROW_H = 20;
	/**
	 * Bag rows are shorter than list rows, so more sigils fit between bagTop and listBottom.
	 */
	private static final int BAG_ROW_H = 16;
	/**
	 * Side of a socket box. It is also the click area for a socket in mouseClicked and the hover
	 * height of the selected item in the forge pane.
	 */
	private static final int BOX = 18;
	/** Two ForgeFrame plates: recipe tree left, action pane right. */
	private static final int LEFT_W = 150;
	/**
	 * detailW is derived from this width, so the right pane's content is 174 pixels wide.
	 */
	private static final int RIGHT_W = 190;

	/**
	 * bodyH, panelW, panelH and scale are all overwritten in init. scale is only ever 1 or 2.
	 */
	private int panelW, panelH, bodyH = 198, scale = 1;
	/**
	 * Fixed list width that does not grow with scale. The two tab buttons (66 + 2 + 66) span
	 * exactly this width.
	 */
	private final int listW = 134;
	/** Colour palette (ARGB). */
	private static final int COLOR_PANEL = 0xF01A1616, COLOR_BORDER = 0xFF6B4A22;
	private static final int COLOR_ROW_SEL = 0x80A0682A, COLOR_TEXT = 0xFFE8DCC8;
	private static final int COLOR_DIM = 0xFF9C8E7A, COLOR_GOLD = 0xFFE6B84A;
	private static final int COLOR_OK = 0xFF7BD87B, COLOR_BAD = 0xFFE05A4A;
	private static final int COLOR_BOX = 0xFF3A2E22, COLOR_BOX_SEL = 0xFFE6B84A;

	/**
	 * Values for the tab field. They choose which buttons are visible and which render and input
	 * branch runs.
	 */
	private static final int TAB_FORGE = 0, TAB_FITTING = 1;
	/**
	 * Static, so these outlive the screen instance and seed tab, gear and socket when the next
	 * SmithyScreen is built.
	 */
	private static int lastTab = TAB_FORGE, lastGear = 0, lastSocket = 0;

	/**
	 * Recipes in tree order. selected and scroll index this list, not the payload's original
	 * order.
	 */
	private final List<SmithyRecipe> recipes;
	/**
	 * Rank points as the payload delivered them. They do not update while the screen is open, and
	 * HuntState.rankFor turns them into a rank.
	 */
	private final int rankPoints;
	/**
	 * Index of the chosen recipe. selectedRecipe clamps it, so a stale value past the end falls
	 * back to the last recipe.
	 */
	private int selected;
	/**
	 * left and top are the frame's top-left corner, set in init. scroll is the index of the first
	 * visible recipe row.
	 */
	private int left, top, scroll;
	private Button forgeButton, setButton, removeButton, tabForge, tabFitting;
	private int tab = lastTab, gear = lastGear, socket = lastSocket;
	/** Bag slot highlighted while fitting. */
	private int bagSelected = -1;
	/**
	 * Index of the first visible row in bagSlots.
	 */
	private int bagScroll;
	/**
	 * Main-inventory indices that hold a sigil, rebuilt by refreshBag. bagSelected stores one of
	 * these inventory indices, not a row number.
	 */
	private final List<Integer> bagSlots = new ArrayList<>();

	/**
	 * Example: left 100 at scale 2 gives 100 + 26 + 5 = 131.
	 */
	private int listX() { return left + 13 * scale + 5; }
	private int listTop() { return top + 27 * scale + 24; }
	/** Stop above the bottom buttons. */
	private int listBottom() { return top + 27 * scale + bodyH - 28; }
	/**
	 * The list height is bodyH - 52, so at scale 1 (bodyH 198) this is 146 / 20 = 7 rows. It never
	 * drops below 1.
	 */
	private int visibleRows() { return Math.max(1, (listBottom() - listTop()) / ROW_H); }
	/**
	 * Example: 12 recipes with 7 visible rows allow scrolling to index 5.
	 */
	private int maxScroll() { return Math.max(0, recipes.size() - visibleRows()); }
	/** RIGHT PANE: selected item, ingredients, fitting details & bag. */
	private int detailX() { return left + 25 * scale + LEFT_W + 6; }
	private int detailW() { return RIGHT_W - 16; }
	/**
	 * The bag starts 58 pixels under the pane top, which leaves room for the socket boxes and the
	 * two lines of sigil text.
	 */
	private int bagTop() { return listTop() + 58; }
	/**
	 * The bag height is bodyH - 110, so 88 at scale 1 gives 88 / 16 = 5 rows.
	 */
	private int bagRows() { return Math.max(1, (listBottom() - bagTop()) / BAG_ROW_H); }
	private int maxBagScroll() { return Math.max(0, bagSlots.size() - bagRows()); }

	/**
	 * Only data is stored here. Layout needs width, height and minecraft, which are first usable
	 * in init.
	 */
	public SmithyScreen(OpenSmithyScreenPayload payload) {
		super(Component.translatable("screen.wildhunt.smithy"));
		this.recipes = treeOrder(payload.recipes());
		this.rankPoints = payload.rankPoints();
	}

	// === upgrade tree =========================================================

	/** The recipe this one upgrades (first of its inputs that is itself a recipe result), or null. */
	private static SmithyRecipe upgradeOf(List<SmithyRecipe> all, SmithyRecipe r) {
		// Checks ingredients in order and, for each one, every recipe. The first ingredient that a
		// non-sigil recipe produces decides the parent, so with two upgradeable inputs the earlier
		// one wins.
		for (SmithyRecipe.Ingredient ing : r.ingredients()) {
			for (SmithyRecipe other : all) {
				if (other.sigil() == null && other.result().equals(ing.item())) {
					return other;
				}
			}
		}
		// null for roots and for recipes whose inputs are all raw materials.
		return null;
	}

	/**
	 * Inverse of upgradeOf: every recipe that takes r's result as an ingredient. A sigil recipe
	 * has no successors, which mirrors upgradeOf skipping sigil parents.
	 */
	private static List<SmithyRecipe> upgradesTo(List<SmithyRecipe> all, SmithyRecipe r) {
		List<SmithyRecipe> out = new ArrayList<>();
		if (r.sigil() != null) {
			return out;
		}
		for (SmithyRecipe other : all) {
			for (SmithyRecipe.Ingredient ing : other.ingredients()) {
				if (ing.item().equals(r.result())) {
					out.add(other);
					// A recipe listing the same item twice is added only once.
					break;
				}
			}
		}
		return out;
	}

	/** Order recipes root-first, each followed by what it upgrades into. */
	private static List<SmithyRecipe> treeOrder(List<SmithyRecipe> all) {
		// Roots are recipes with no parent and at least one successor, and each root is walked
		// depth-first. Example: for A→B→C plus a lone D, the walk from A gives [A, B, C] and the
		// second loop appends D.
		List<SmithyRecipe> ordered = new ArrayList<>();
		// seen keeps a recipe reachable from two roots from appearing twice and stops walk from
		// looping on a cycle.
		Set<SmithyRecipe> seen = new HashSet<>();
		for (SmithyRecipe r : all) {
			if (upgradeOf(all, r) == null && !upgradesTo(all, r).isEmpty()) {
				walk(all, r, ordered, seen);
			}
		}
		// Lone recipes, and cycles with no root, end up here in their payload order.
		for (SmithyRecipe r : all) { // anything left over keeps a place
			if (seen.add(r)) {
				ordered.add(r);
			}
		}
		return ordered;
	}

	/**
	 * Pre-order walk: a recipe is added before the recipes it upgrades into. Returning when
	 * seen.add fails ends both revisits and cycles.
	 */
	private static void walk(List<SmithyRecipe> all, SmithyRecipe r, List<SmithyRecipe> ordered,
	                         Set<SmithyRecipe> seen) {
		if (!seen.add(r)) {
			return;
		}
		ordered.add(r);
		for (SmithyRecipe next : upgradesTo(all, r)) {
			walk(all, next, ordered, seen);
		}
	}

	/**
	 * Unknown registry ids fall back to the raw id text, so the upgrade lines still show
	 * something.
	 */
	private static String itemName(ResourceLocation id) {
		net.minecraft.world.item.Item item =
				BuiltInRegistries.ITEM.getOptional(id).orElse(null);
		return item == null ? id.toString() : new ItemStack(item).getHoverName().getString();
	}

	/**
	 * Runs on open and again on every resize, rebuilding the widgets each time. Scale 2 is chosen
	 * only if the 2x frame, with a body height of 200, fits with 8 pixels to spare on each axis.
	 */
	@Override
	protected void init() {
		// 2x forge-frame scale when there's room
		boolean fits2x = width >= ForgeFrame.width(LEFT_W, RIGHT_W, 2) + 8
				&& height >= ForgeFrame.height(200, 2) + 8;
		this.scale = fits2x ? 2 : 1;
		// The body height set here matches the one used in the 2x fit test.
		this.bodyH = scale == 2 ? 200 : 198;
		this.panelW = ForgeFrame.width(LEFT_W, RIGHT_W, scale);
		this.panelH = ForgeFrame.height(bodyH, scale);
		// Centres the frame. The screen size is known here, unlike in the constructor.
		this.left = (this.width - panelW) / 2;
		this.top = (this.height - panelH) / 2;
		// Buttons sit 4 pixels below listBottom, which already stops 28 pixels above the body's
		// end.
		int buttonY = listBottom() + 4;
		// The forge and set buttons share the same bounds. Only one is visible at a time,
		// depending on the tab.
		int rightEdge = detailX() + detailW() + 4;
		// The tabs sit 21 pixels above listTop, outside the list hit areas in mouseClicked.
		this.tabForge = addRenderableWidget(Button.builder(
				Component.translatable("screen.wildhunt.smithy.tab.forge"),
				b -> switchTab(TAB_FORGE)).bounds(listX(), listTop() - 21, 66, 16).build());
		this.tabFitting = addRenderableWidget(Button.builder(
				Component.translatable("screen.wildhunt.smithy.tab.fitting"),
				b -> switchTab(TAB_FITTING)).bounds(listX() + 68, listTop() - 21, 66, 16).build());
		// action buttons sit under the right-hand plate
		this.forgeButton = addRenderableWidget(Button.builder(
				Component.translatable("screen.wildhunt.smithy.forge"),
				b -> forge()).bounds(rightEdge - 100, buttonY, 100, 20).build());
		this.setButton = addRenderableWidget(Button.builder(
				Component.translatable("screen.wildhunt.smithy.set"),
				b -> fit()).bounds(rightEdge - 100, buttonY, 100, 20).build());
		// Placed left of the set button: it ends at rightEdge - 104, leaving a 4-pixel gap.
		this.removeButton = addRenderableWidget(Button.builder(
				Component.translatable("screen.wildhunt.smithy.remove"),
				b -> unfit()).bounds(rightEdge - 178, buttonY, 74, 20).build());
		addRenderableWidget(Button.builder(
				Component.translatable("gui.done"), b -> onClose())
				.bounds(listX(), buttonY, 60, 20).build());
		// Must come after the buttons exist, because refresh writes their visible and active
		// flags.
		refresh();
	}

	/**
	 * Also stored statically, so the next opening of the screen returns to this tab.
	 */
	private void switchTab(int t) {
		this.tab = t;
		lastTab = t;
		refresh();
	}

	private SmithyRecipe selectedRecipe() {
		// Returns null when the list is empty. Otherwise a too-large selected index falls back to
		// the last recipe.
		return recipes.isEmpty() ? null : recipes.get(Math.min(selected, recipes.size() - 1));
	}

	/** How many of an item the player carries anywhere in the inventory. */
	private int have(net.minecraft.world.item.Item item) {
		// Without a player every count is 0, so canForge fails on any ingredient.
		if (minecraft == null || minecraft.player == null) {
			return 0;
		}
		Inventory inv = minecraft.player.getInventory();
		int n = 0;
		// Walks every index up to getContainerSize, not just the main items list that refreshBag
		// scans.
		for (int i = 0; i < inv.getContainerSize(); i++) {
			ItemStack s = inv.getItem(i);
			if (s.is(item)) {
				n += s.getCount();
			}
		}
		return n;
	}

	/**
	 * Checks rank first, then ingredients, then coins. Unknown item ids make the recipe
	 * unforgeable.
	 */
	private boolean canForge(SmithyRecipe r) {
		if (HuntState.rankFor(rankPoints) < r.rankRequired()) {
			return false;
		}
		Map<net.minecraft.world.item.Item, Integer> needed = new HashMap<>();
		for (SmithyRecipe.Ingredient ing : r.ingredients()) {
			net.minecraft.world.item.Item item =
					BuiltInRegistries.ITEM.getOptional(ing.item()).orElse(null);
			// merge returns the running total for that item, so repeated entries add up. Example:
			// entries of 3 iron and 2 iron make the second check require 5.
			if (item == null || have(item) < needed.merge(item, ing.count(), Integer::sum)) {
				return false;
			}
		}
		// Coins needed are coins() plus any guild coins already listed as ingredients. Example: a
		// 4-coin ingredient plus coins() 10 needs 14.
		return r.coins() <= 0
				|| have(ModItems.GUILD_COIN.get()) >= needed.getOrDefault(ModItems.GUILD_COIN.get(), 0) + r.coins();
	}

	// === fitting ==============================================================

	private ItemStack gearStack() {
		// Maps the chosen gear index to its equipment slot through SigilService.GEAR.
		return minecraft == null || minecraft.player == null
				? ItemStack.EMPTY : minecraft.player.getItemBySlot(SigilService.GEAR[gear]);
	}

	/**
	 * Same lookup for an explicit index, used to draw every row of the gear list.
	 */
	private ItemStack gearStack(int index) {
		return minecraft == null || minecraft.player == null
				? ItemStack.EMPTY : minecraft.player.getItemBySlot(SigilService.GEAR[index]);
	}

	/**
	 * Rebuilds the list of main-inventory slots that hold a sigil. A selection whose slot no
	 * longer holds a sigil is cleared, and the scroll is clamped when the bag shrinks.
	 */
	private void refreshBag() {
		bagSlots.clear();
		if (minecraft == null || minecraft.player == null) {
			return;
		}
		Inventory inv = minecraft.player.getInventory();
		for (int i = 0; i < inv.items.size(); i++) {
			if (Sigils.of(inv.items.get(i)) != null) {
				bagSlots.add(i);
			}
		}
		if (bagSelected >= 0 && !bagSlots.contains(bagSelected)) {
			bagSelected = -1;
		}
		bagScroll = Math.min(bagScroll, maxBagScroll());
	}

	/** The sigil the selected bag slot holds, or null. */
	private SigilDefinition bagDef() {
		if (bagSelected < 0 || minecraft == null || minecraft.player == null) {
			return null;
		}
		return Sigils.of(minecraft.player.getInventory().items.get(bagSelected));
	}

	/**
	 * The bag must be rebuilt before bagDef, so a stale selection is dropped first. The socket is
	 * clamped to the gear's socket count: for example, socket 2 on a two-socket piece becomes 1,
	 * and any socket on a socketless piece becomes 0.
	 */
	private void refresh() {
		boolean forgeTab = tab == TAB_FORGE;
		forgeButton.visible = forgeTab;
		setButton.visible = !forgeTab;
		removeButton.visible = !forgeTab;
		SmithyRecipe r = selectedRecipe();
		// Computed on both tabs, so switching tabs shows the state right away.
		forgeButton.active = r != null && canForge(r);
		refreshBag();
		ItemStack g = gearStack();
		int count = Sigils.socketCount(g);
		this.socket = count == 0 ? 0 : Math.min(socket, count - 1);
		lastSocket = socket;
		// A socket counts as occupied when its stored string is non-empty.
		boolean occupied = count > 0 && !Sigils.socketsOf(g).get(socket).isEmpty();
		SigilDefinition picked = bagDef();
		// Fitting needs a socketed piece, an empty focused socket, and a chosen bag sigil that
		// fits this gear.
		setButton.active = count > 0 && !occupied && picked != null && picked.fits(g);
		removeButton.active = occupied;
	}

	/**
	 * Sends only the recipe id. The resulting inventory change shows up through the per-frame
	 * refresh.
	 */
	private void forge() {
		SmithyRecipe r = selectedRecipe();
		if (r != null) {
			PacketDistributor.sendToServer(new SmithyForgePayload(r.id().toString()));
		}
	}

	/**
	 * Sends the gear index, the socket and the inventory slot of the chosen sigil. Nothing is sent
	 * without a bag selection.
	 */
	private void fit() {
		if (bagSelected >= 0) {
			PacketDistributor.sendToServer(new SigilActionPayload(
					SigilActionPayload.Action.FIT, gear, socket, bagSelected));
		}
	}

	/**
	 * Asks the server to empty the focused socket of the chosen gear.
	 */
	private void unfit() {
		PacketDistributor.sendToServer(
				new SigilActionPayload(SigilActionPayload.Action.UNFIT, gear, socket, 0));
	}

	// === input ================================================================

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		int listX = listX();
		int listY = listTop();
		if (tab == TAB_FORGE) {
			if (mouseX >= listX && mouseX < listX + listW && mouseY >= listY && mouseY < listBottom()) {
				int idx = scroll + (int) ((mouseY - listY) / ROW_H);
				if (idx >= 0 && idx < recipes.size()) {
					this.selected = idx;
					refresh();
					return true;
				}
			}
		} else {
			// gear list (left)
			if (mouseX >= listX && mouseX < listX + listW
					&& mouseY >= listY && mouseY < listY + SigilService.GEAR.length * ROW_H) {
				// The bounds check limits idx to the GEAR entries. Choosing a different piece
				// resets the socket to 0, while clicking the same piece keeps it.
				int idx = (int) ((mouseY - listY) / ROW_H);
				if (idx != gear) {
					this.gear = idx;
					lastGear = idx;
					this.socket = 0;
				}
				refresh();
				return true;
			}
			// socket boxes (detail)
			int count = Sigils.socketCount(gearStack());
			for (int i = 0; i < count; i++) {
				// Same 22-pixel step as the boxes drawn in renderFitting.
				int bx = detailX() + i * (BOX + 4);
				int by = listTop();
				if (mouseX >= bx && mouseX < bx + BOX && mouseY >= by && mouseY < by + BOX) {
					this.socket = i;
					refresh();
					return true;
				}
			}
			// bag rows
			int bagY = bagTop();
			if (mouseX >= detailX() && mouseX < detailX() + detailW()
					&& mouseY >= bagY && mouseY < listBottom()) {
				// Example: bagY 119, mouseY 140 and bagScroll 1 give row 1 + 21 / 16 = 2.
				int row = bagScroll + (int) ((mouseY - bagY) / BAG_ROW_H);
				if (row >= 0 && row < bagSlots.size()) {
					int slot = bagSlots.get(row);
					// Clicking the chosen sigil again deselects it.
					bagSelected = bagSelected == slot ? -1 : slot;
					refresh();
					return true;
				}
			}
		}
		return super.mouseClicked(mouseX, mouseY, button);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		int listX = listX();
		if (tab == TAB_FORGE) {
			if (mouseX >= listX - 2 && mouseX < listX + listW + 8
					&& mouseY >= listTop() - 2 && mouseY < listBottom()) {
				scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(scrollY)));
				return true;
			}
		} else if (mouseX >= detailX() && mouseX < detailX() + detailW() + 8
				&& mouseY >= bagTop() && mouseY < listBottom()) {
			bagScroll = Math.max(0, Math.min(maxBagScroll(), bagScroll - (int) Math.signum(scrollY)));
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	// === render ===============================================================

	@Override
	public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		super.renderBackground(g, mouseX, mouseY, partialTick);
		// The frame is drawn after the vanilla background, so it sits beneath the widgets and
		// text.
		ForgeFrame.draw(g, left, top, LEFT_W, RIGHT_W, bodyH, scale);
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		super.render(g, mouseX, mouseY, partialTick);
		int plateY = top + ForgeFrame.plateTextY(scale);
		// TWO matched plates: recipe tree left, action pane right
		Component title = Component.translatable("screen.wildhunt.smithy.title")
				.withStyle(ChatFormatting.BOLD);
		g.drawString(font, title, left + ForgeFrame.leftPlateMid(LEFT_W, scale) - font.width(title) / 2,
				plateY, COLOR_GOLD);
		String rank = Component.translatable("screen.wildhunt.guild.rank",
				HuntState.rankFor(rankPoints)).getString();
		g.drawString(font, rank,
				left + ForgeFrame.rightPlateMid(LEFT_W, RIGHT_W, scale) - font.width(rank) / 2,
				plateY, COLOR_TEXT);
		// underline the open tab
		Button active = tab == TAB_FORGE ? tabForge : tabFitting;
		// A 2-pixel gold bar right under the open tab's button.
		g.fill(active.getX(), active.getY() + active.getHeight(), active.getX() + active.getWidth(),
				active.getY() + active.getHeight() + 2, COLOR_GOLD);
		// Bag and button states are rebuilt every frame because the inventory can change while
		// the screen is open, for example after a FORGE, FIT or UNFIT reaches the server.
		refresh();
		if (tab == TAB_FORGE) {
			renderForge(g, mouseX, mouseY);
		} else {
			renderFitting(g, mouseX, mouseY);
		}
	}

	// --- FORGE tab ---

	private void renderForge(GuiGraphics g, int mouseX, int mouseY) {
		int listX = listX();
		int listY = listTop();
		int listEnd = listBottom();
		ItemStack hover = ItemStack.EMPTY;

		g.fill(listX - 2, listY - 2, listX + listW + 2, listEnd, 0x40000000);
		g.enableScissor(listX - 2, listY - 2, listX + listW + 2, listEnd);
		for (int i = scroll; i < recipes.size() && i < scroll + visibleRows() + 1; i++) {
			SmithyRecipe r = recipes.get(i);
			int y = listY + (i - scroll) * ROW_H;
			if (i == selected) {
				g.fill(listX - 2, y - 1, listX + listW + 2, y + ROW_H - 1, COLOR_ROW_SEL);
			}
			ItemStack stack = r.resultStack();
			// A recipe with no result stack keeps its highlight but gets no icon, name or tooltip.
			if (stack.isEmpty()) {
				continue;
			}
			// tree indent: how deep this recipe sits under an upgrade chain
			int depth = 0;
			SmithyRecipe up = upgradeOf(recipes, r);
			// Follows upgradeOf at most 3 steps. That caps the indent at 18 pixels and keeps the
			// loop finite if recipes form a cycle. Example: in the chain A→B→C→D→E, E gets depth
			// 3.
			while (up != null && depth < 3) {
				depth++;
				up = upgradeOf(recipes, up);
			}
			int indent = depth * 6;
			if (depth > 0) {
				g.drawString(font, "└", listX + indent - 6, y + 5, COLOR_DIM);
			}
			g.renderItem(stack, listX + indent, y);
			// The name gets the width left after the 20-pixel icon and the indent.
			String name = font.plainSubstrByWidth(stack.getHoverName().getString(), listW - 22 - indent);
			g.drawString(font, name, listX + 20 + indent, y + 5, canForge(r) ? COLOR_TEXT : COLOR_DIM);
			// Requiring y below listEnd keeps a clipped row from showing a tooltip.
			if (mouseX >= listX && mouseX < listX + listW && mouseY >= y && mouseY < y + ROW_H
					&& mouseY < listEnd) {
				hover = stack;
			}
		}
		g.disableScissor();

		// scroll bar (only when the list overflows)
		if (maxScroll() > 0) {
			int barX = listX + listW + 3;
			int barTop = listY - 2;
			int barH = listEnd - barTop;
			g.fill(barX, barTop, barX + 3, listEnd, 0x60000000);
			// The knob is proportional to the visible share. Example at scale 1: barH 148 with 7
			// of 20 rows shown gives 148 * 7 / 20 = 51, and it is never under 12.
			int knobH = Math.max(12, barH * visibleRows() / recipes.size());
			// The knob moves along the free track by scroll / maxScroll. Example: (148 - 51) * 6 /
			// 13 = 44 for scroll 6 of 13.
			int knobY = barTop + (barH - knobH) * scroll / maxScroll();
			g.fill(barX, knobY, barX + 3, knobY + knobH, COLOR_GOLD);
			if (scroll > 0) {
				g.drawString(font, "▲", barX - 1, barTop - 10, COLOR_DIM, false);
			}
			if (scroll < maxScroll()) {
				g.drawString(font, "▼", barX - 1, listEnd + 1, COLOR_DIM, false);
			}
		}

		// RIGHT PANE: the selected item and what it needs
		SmithyRecipe r = selectedRecipe();
		int dx = detailX();
		int dy = listTop();
		if (r != null) {
			ItemStack stack = r.resultStack();
			if (!stack.isEmpty()) {
				g.renderItem(stack, dx, dy);
				g.drawString(font, stack.getHoverName().copy().withStyle(ChatFormatting.BOLD),
						dx + 22, dy + 5, COLOR_GOLD);
				if (mouseX >= dx && mouseX < dx + detailW() && mouseY >= dy && mouseY < dy + BOX) {
					hover = stack;
				}
			}
			g.drawString(font, Component.translatable("screen.wildhunt.smithy.needs"),
					dx, dy + 24, COLOR_DIM);
			// Ingredient rows start 36 pixels down and step 16 pixels each.
			int y = dy + 36;
			for (SmithyRecipe.Ingredient ing : r.ingredients()) {
				net.minecraft.world.item.Item item =
						BuiltInRegistries.ITEM.getOptional(ing.item()).orElse(null);
				// Unknown items are simply not drawn, while canForge already treats them as
				// unforgeable.
				if (item == null) {
					continue;
				}
				int has = have(item);
				g.renderItem(new ItemStack(item), dx, y - 4);
				if (mouseX >= dx && mouseX < dx + detailW()
						&& mouseY >= y - 4 && mouseY < y + 12) {
					hover = new ItemStack(item);
				}
				String line = has + " / " + ing.count() + "  " + new ItemStack(item).getHoverName().getString();
				g.drawString(font, font.plainSubstrByWidth(line, detailW() - 22), dx + 20, y,
						has >= ing.count() ? COLOR_OK : COLOR_BAD);
				y += ROW_H - 4;
			}
			// The coin line appears only when the recipe costs coins.
			if (r.coins() > 0) {
				int has = have(ModItems.GUILD_COIN.get());
				g.renderItem(new ItemStack(ModItems.GUILD_COIN.get()), dx, y - 4);
				g.drawString(font, has + " / " + r.coins() + "  "
						+ Component.translatable("item.wildhunt.guild_coin").getString(),
						dx + 20, y, has >= r.coins() ? COLOR_OK : COLOR_BAD);
				y += ROW_H - 4;
			}
			if (HuntState.rankFor(rankPoints) < r.rankRequired()) {
				g.drawString(font, Component.translatable("screen.wildhunt.guild.required",
								r.rankRequired()), dx, y + 2, COLOR_BAD);
				y += 12;
			}
			// the line this joins: what it upgrades, and what it upgrades into
			SmithyRecipe from = upgradeOf(recipes, r);
			List<SmithyRecipe> to = upgradesTo(recipes, r);
			// Upgrade lines aim for 22 pixels above listBottom, move down below the cost lines,
			// and stop at listBottom - 12. Example: costs ending at y 100 with listBottom 189 put
			// them at 167.
			int treeY = Math.max(y + 4, listBottom() - 22);
			if (treeY > listBottom() - 12) {
				treeY = listBottom() - 12;
			}
			if (from != null) {
				g.drawString(font, font.plainSubstrByWidth(Component.translatable(
								"screen.wildhunt.smithy.upgrade_of", itemName(from.result())).getString(),
								detailW()), dx, treeY, COLOR_DIM);
				treeY += 10;
			}
			if (!to.isEmpty()) {
				StringBuilder names = new StringBuilder();
				for (SmithyRecipe n : to) {
					names.append(names.length() > 0 ? ", " : "").append(itemName(n.result()));
				}
				g.drawString(font, font.plainSubstrByWidth(Component.translatable(
								"screen.wildhunt.smithy.upgrades_to", names.toString()).getString(),
						detailW()), dx, treeY, COLOR_DIM);
			}
		}

		// One tooltip, drawn last, so it sits over everything drawn in the pane.
		if (!hover.isEmpty()) {
			g.renderTooltip(font, hover, mouseX, mouseY);
		}
	}

	// --- FITTING tab ---

	private void renderFitting(GuiGraphics g, int mouseX, int mouseY) {
		// Everything here reads the player's gear and inventory, so nothing is drawn without a
		// player.
		if (minecraft == null || minecraft.player == null) {
			return;
		}
		int listX = listX();
		int listY = listTop();
		ItemStack hover = ItemStack.EMPTY;

		// left: the worn gear, one row each
		g.fill(listX - 2, listY - 2, listX + listW + 2,
				listY + SigilService.GEAR.length * ROW_H, 0x40000000);
		for (int i = 0; i < SigilService.GEAR.length; i++) {
			int y = listY + i * ROW_H;
			if (i == gear) {
				g.fill(listX - 2, y - 1, listX + listW + 2, y + ROW_H - 1, COLOR_ROW_SEL);
			}
			ItemStack stack = gearStack(i);
			// An empty slot shows a translated label built from the equipment slot's name.
			if (stack.isEmpty()) {
				g.drawString(font, Component.translatable("screen.wildhunt.smithy.gear."
						+ SigilService.GEAR[i].getName()), listX + 20, y + 5, COLOR_DIM);
				continue;
			}
			g.renderItem(stack, listX, y);
			// socket pips, then the name clipped to what's left
			int count = Sigils.socketCount(stack);
			StringBuilder marks = new StringBuilder();
			List<String> sockets = Sigils.socketsOf(stack);
			for (int s = 0; s < count; s++) {
				marks.append(sockets.get(s).isEmpty() ? "◇" : "◆");
			}
			int marksW = font.width(marks.toString());
			g.drawString(font, marks.toString(), listX + listW - marksW, y + 5,
					count == 0 ? COLOR_DIM : COLOR_GOLD, false);
			String name = font.plainSubstrByWidth(stack.getHoverName().getString(),
					listW - 24 - marksW - 4);
			g.drawString(font, name, listX + 20, y + 5, count == 0 ? COLOR_DIM : COLOR_TEXT);
			if (mouseX >= listX && mouseX < listX + listW && mouseY >= y && mouseY < y + ROW_H) {
				hover = stack;
			}
		}

		// left, below the gear list: what the worn sets give you (stat lines)
		int ay = listY + SigilService.GEAR.length * ROW_H + 8;
		int aBottom = listBottom();
		g.drawString(font, Component.translatable("screen.wildhunt.smithy.active"),
				listX, ay, COLOR_DIM);
		ay += 11;
		// SETS: each matching set's title, then its skills lit by what you wear
		for (ArmorSets.SetInfo set : ArmorSets.SETS) {
			int worn = set.worn(minecraft.player);
			// A set is shown only when at least one piece is worn and a full 21-pixel block still
			// fits.
			if (worn == 0 || ay + ROW_H > aBottom) {
				continue;
			}
			g.drawString(font, font.plainSubstrByWidth(set.title(worn).getString(), listW),
					listX, ay, COLOR_GOLD);
			ay += 10;
			int x = listX + 4;
			for (ArmorSets.Skill skill : set.skills()) {
				String full = set.skillLine(skill).getString();
				// just the skill name, lit when active
				String name = full.contains(":") ? full.substring(0, full.indexOf(':')) : full;
				String part = (x > listX + 4 ? "· " : "") + name;
				// Every skill after the first gets a separator, and skills that would pass the
				// list's right edge are dropped.
				if (x + font.width(part) > listX + listW) {
					break;
				}
				g.drawString(font, part, x, ay,
						worn >= skill.pieces() ? COLOR_OK : COLOR_DIM, false);
				x += font.width(part) + 4;
			}
			ay += 11;
		}
		// then the loadout's stat lines
		Loadout loadout = Loadout.of(minecraft.player);
		if (!loadout.isEmpty()) {
			List<java.util.Map.Entry<Stat, Float>> lines = loadout.lines();
			// Lines are drawn while 10 pixels remain.
			for (int i = 0; i < lines.size() && ay + 10 <= aBottom; i++) {
				// "…" only when we truly couldn't fit the next line
				boolean last = ay + 2 * 10 > aBottom && i < lines.size() - 1;
				String text = last ? "…" : lines.get(i).getKey()
						.describe(lines.get(i).getValue()).getString();
				g.drawString(font, font.plainSubstrByWidth(text, listW), listX, ay, COLOR_OK, false);
				ay += 10;
				if (last) {
					break;
				}
			}
		} else if (ay + 10 <= aBottom) {
			g.drawString(font, Component.translatable("screen.wildhunt.smithy.none"),
					listX, ay, COLOR_DIM);
		}

		// right: the selected gear's sockets + the bag of sigils
		int dx = detailX();
		int dy = listTop();
		ItemStack picked = gearStack();
		int count = Sigils.socketCount(picked);
		// Three cases: no gear worn, gear without sockets, or the socket boxes with details.
		if (picked.isEmpty()) {
			g.drawString(font, Component.translatable("screen.wildhunt.smithy.no_gear"),
					dx, dy + 5, COLOR_DIM);
		} else if (count == 0) {
			g.drawString(font, Component.translatable("screen.wildhunt.smithy.no_sockets"),
					dx, dy + 5, COLOR_DIM);
		} else {
			List<String> sockets = Sigils.socketsOf(picked);
			for (int i = 0; i < count; i++) {
				int bx = dx + i * (BOX + 4);
				g.fill(bx - 1, dy - 1, bx + BOX + 1, dy + BOX + 1,
						i == socket ? COLOR_BOX_SEL : COLOR_BORDER);
				g.fill(bx, dy, bx + BOX, dy + BOX, COLOR_BOX);
				// A socket whose string does not resolve to a definition shows "?".
				SigilDefinition def = Sigils.set(picked, i);
				if (def != null) {
					ItemStack shown = Sigils.stack(def.id(), 1);
					g.renderItem(shown, bx + 1, dy + 1);
					if (mouseX >= bx && mouseX < bx + BOX && mouseY >= dy && mouseY < dy + BOX) {
						hover = shown;
					}
				} else if (!sockets.get(i).isEmpty()) {
					g.drawString(font, "?", bx + 6, dy + 5, COLOR_DIM, false);
				}
			}
			// the focused socket's sigil, spelled out: name + what it GIVES YOU
			SigilDefinition def = Sigils.set(picked, socket);
			int iy = dy + BOX + 6;
			if (def == null) {
				g.drawString(font, Component.translatable("sigil.wildhunt.empty"),
						dx, iy, COLOR_DIM);
				// While the focused socket is empty, this warns if the chosen bag sigil cannot go
				// into this gear.
				SigilDefinition want = bagDef();
				if (want != null && !want.fits(picked)) {
					g.drawString(font, font.plainSubstrByWidth(Component.translatable(
									"screen.wildhunt.smithy.wont_fit").getString(), detailW()),
							dx, iy + 11, COLOR_BAD);
				}
			} else {
				g.drawString(font, font.plainSubstrByWidth(
								Component.translatable(def.translationKey()).getString(), detailW()),
						dx, iy, 0xFF000000 | def.color());
				StringBuilder traits = new StringBuilder();
				// Traits are joined with commas and clipped to the pane width as a single line.
				for (java.util.Map.Entry<Stat, Float> e : def.traits().entrySet()) {
					if (traits.length() > 0) {
						traits.append(", ");
					}
					traits.append(e.getKey().describe(e.getValue()).getString());
				}
				g.drawString(font, font.plainSubstrByWidth(traits.toString(), detailW()),
						dx, iy + 11, COLOR_OK, false);
			}
		}

		// the bag's sigils, below: the whole bag, not just the hotbar
		int bagY = bagTop();
		int bagEnd = listBottom();
		g.drawString(font, Component.translatable("screen.wildhunt.smithy.bag"),
				dx, bagY - 11, COLOR_DIM);
		g.fill(dx - 2, bagY - 2, dx + detailW() + 2, bagEnd, 0x40000000);
		if (bagSlots.isEmpty()) {
			g.drawString(font, Component.translatable("screen.wildhunt.smithy.bag_empty"),
					dx, bagY + 4, COLOR_DIM);
		}
		g.enableScissor(dx - 2, bagY - 2, dx + detailW() + 2, bagEnd);
		Inventory inv = minecraft.player.getInventory();
		for (int row = bagScroll; row < bagSlots.size() && row < bagScroll + bagRows() + 1; row++) {
			int slot = bagSlots.get(row);
			ItemStack stack = inv.items.get(slot);
			SigilDefinition def = Sigils.of(stack);
			if (def == null) {
				continue;
			}
			int y = bagY + (row - bagScroll) * BAG_ROW_H;
			if (slot == bagSelected) {
				g.fill(dx - 2, y - 1, dx + detailW() + 2, y + BAG_ROW_H - 1, COLOR_ROW_SEL);
			}
			g.renderItem(stack, dx, y - 1);
			g.renderItemDecorations(font, stack, dx, y - 1);
			// Names of sigils that cannot go into the chosen gear, or that have no gear to go
			// into, are dimmed.
			boolean fits = !picked.isEmpty() && def.fits(picked);
			String name = font.plainSubstrByWidth(stack.getHoverName().getString(), detailW() - 22);
			g.drawString(font, name, dx + 20, y + 3,
					fits ? (0xFF000000 | def.color()) : COLOR_DIM, false);
			if (mouseX >= dx && mouseX < dx + detailW()
					&& mouseY >= y && mouseY < y + BAG_ROW_H && mouseY < bagEnd) {
				hover = stack;
			}
		}
		g.disableScissor();
		if (maxBagScroll() > 0) {
			int barX = dx + detailW() + 3;
			int barTop = bagY - 2;
			int barH = bagEnd - barTop;
			g.fill(barX, barTop, barX + 3, bagEnd, 0x60000000);
			// Same proportional knob as the recipe list, sized by bagRows over bagSlots.
			int knobH = Math.max(12, barH * bagRows() / bagSlots.size());
			int knobY = barTop + (barH - knobH) * bagScroll / maxBagScroll();
			g.fill(barX, knobY, barX + 3, knobY + knobH, COLOR_GOLD);
		}

		if (!hover.isEmpty()) {
			g.renderTooltip(font, hover, mouseX, mouseY);
		}
	}

	@Override
	public boolean isPauseScreen() {
		// The game keeps running while this screen is open.
		return false;
	}
}
