// Stand-in for JEI 19: IRecipeCatalystRegistration.
package mezz.jei.api.registration;

public interface IRecipeCatalystRegistration {
}
