/*
 * Builds RecipeImportController objects. get calls the no-argument constructor, then sets the main
 * and recipe-edit controller fields through RecipeImportController_MembersInjector, taking a fresh
 * value from each Provider on every call.
 */
package evbeRel.fx.ui.ctrl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecipeImportController_Factory implements Factory<RecipeImportController> {
  private final Provider<MainController> mainControllerProvider;

  private final Provider<RecipeEditController> recipeEditControllerProvider;

  public RecipeImportController_Factory(Provider<MainController> mainControllerProvider,
      Provider<RecipeEditController> recipeEditControllerProvider) {
    this.mainControllerProvider = mainControllerProvider;
    this.recipeEditControllerProvider = recipeEditControllerProvider;
  }

  @Override
  public RecipeImportController get() {
    RecipeImportController instance = newInstance();
    RecipeImportController_MembersInjector.injectMainController(instance, mainControllerProvider.get());
    // Fields are set only after construction, so the constructor sees both as null; a provider
    // that throws leaves the remaining field unset.
    RecipeImportController_MembersInjector.injectRecipeEditController(instance, recipeEditControllerProvider.get());
    return instance;
  }

  public static RecipeImportController_Factory create(Provider<MainController> mainControllerProvider,
      Provider<RecipeEditController> recipeEditControllerProvider) {
    return new RecipeImportController_Factory(mainControllerProvider, recipeEditControllerProvider);
  }

  public static RecipeImportController newInstance() {
    return new RecipeImportController();
  }
}
