// Stand-in for JEI 19: the helpers JEI lends plugins.
package mezz.jei.api.helpers;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
}
