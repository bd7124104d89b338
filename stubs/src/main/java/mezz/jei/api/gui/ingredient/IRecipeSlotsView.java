// Stand-in for JEI 19: the laid-out slots of the recipe being drawn (the mod only passes it through).
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
