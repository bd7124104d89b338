// Stand-in for JEI 19: IRecipeCategoryRegistration.
package mezz.jei.api.registration;

public interface IRecipeCategoryRegistration {
}
