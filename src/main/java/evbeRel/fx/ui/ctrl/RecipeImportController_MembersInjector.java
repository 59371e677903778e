/*
 * Fills the two controller fields of an existing RecipeImportController. injectMembers takes one
 * value from each stored Provider and passes it to the matching static setter; the factory uses
 * the same setters after construction.
 */
package evbeRel.fx.ui.ctrl;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RecipeImportController_MembersInjector implements MembersInjector<RecipeImportController> {
  private final Provider<MainController> mainControllerProvider;

  private final Provider<RecipeEditController> recipeEditControllerProvider;

  public RecipeImportController_MembersInjector(Provider<MainController> mainControllerProvider,
      Provider<RecipeEditController> recipeEditControllerProvider) {
    this.mainControllerProvider = mainControllerProvider;
    this.recipeEditControllerProvider = recipeEditControllerProvider;
  }

  public static MembersInjector<RecipeImportController> create(Provider<MainController> mainControllerProvider,
      Provider<RecipeEditController> recipeEditControllerProvider) {
    return new RecipeImportController_MembersInjector(mainControllerProvider, recipeEditControllerProvider);
  }

  @Override
  public void injectMembers(RecipeImportController instance) {
    // The main controller is injected before the recipe-edit controller; if the first provider
    // throws, the second field is left untouched.
    injectMainController(instance, mainControllerProvider.get());
    injectRecipeEditController(instance, recipeEditControllerProvider.get());
  }

  public static void injectMainController(RecipeImportController instance, MainController mainController) {
    instance.mainController = mainController;
  }

  /**
   * Writes the package-visible field directly, replacing any earlier value.
   */
  public static void injectRecipeEditController(RecipeImportController instance,
      RecipeEditController recipeEditController) {
    instance.recipeEditController = recipeEditController;
  }
}
