// Stand-in for JEI 19: RecipeType.
package mezz.jei.api.recipe;

public final class RecipeType<T> {
}
