// Stand-in for JEI 19: IRecipeCategory.
package mezz.jei.api.recipe.category;

public interface IRecipeCategory<T> {
}
