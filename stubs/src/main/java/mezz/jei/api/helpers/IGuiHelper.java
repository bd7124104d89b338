// Stand-in for JEI 19: IGuiHelper.
package mezz.jei.api.helpers;

public interface IGuiHelper {
}
