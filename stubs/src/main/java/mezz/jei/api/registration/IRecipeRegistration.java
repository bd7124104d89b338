// Stand-in for JEI 19: IRecipeRegistration.
package mezz.jei.api.registration;

public interface IRecipeRegistration {
}
