// Stand-in for JEI 19: IFocusGroup.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
