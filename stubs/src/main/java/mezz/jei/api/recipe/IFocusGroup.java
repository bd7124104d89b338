// Stand-in for JEI 19: what the player is looking up when a recipe is laid out (the mod only passes it through).
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
