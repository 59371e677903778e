/*
 * Writes RecipesController's five controller fields, for Dagger's MembersInjector interface.
 * injectMembers pulls one value from each stored provider and assigns the fields directly, which
 * relies on those fields being reachable from this package. The five static inject methods each
 * set one field from a value that has already been obtained, and RecipesController_Factory calls
 * them right after construction. Neither path checks for null, so a provider that returns null
 * leaves that field null.
 */
package evbeRel.fx.ui.ctrl;

import dagger.MembersInjector;

public final class RecipesController_MembersInjector implements MembersInjector<RecipesController> {
  private final javax.inject.Provider<MainController> mainControllerProvider;

  private final javax.inject.Provider<ToolBarController> toolBarControllerProvider;

  private final javax.inject.Provider<CategoriesSelectController> categoriesControllerProvider;

  private final javax.inject.Provider<RecipeEditController> recipeEditControllerProvider;

  private final javax.inject.Provider<RecipeImportController> recipeImportControllerProvider;

  public RecipesController_MembersInjector(javax.inject.Provider<MainController> mainControllerProvider,
      javax.inject.Provider<ToolBarController> toolBarControllerProvider,
      javax.inject.Provider<CategoriesSelectController> categoriesControllerProvider,
      javax.inject.Provider<RecipeEditController> recipeEditControllerProvider,
      javax.inject.Provider<RecipeImportController> recipeImportControllerProvider) {
    this.mainControllerProvider = mainControllerProvider;
    this.toolBarControllerProvider = toolBarControllerProvider;
    this.categoriesControllerProvider = categoriesControllerProvider;
    this.recipeEditControllerProvider = recipeEditControllerProvider;
    this.recipeImportControllerProvider = recipeImportControllerProvider;
  }

  /**
   * Only stores the providers; call injectMembers to apply them to an instance.
   */
  public static MembersInjector<RecipesController> create(javax.inject.Provider<MainController> mainControllerProvider,
      javax.inject.Provider<ToolBarController> toolBarControllerProvider,
      javax.inject.Provider<CategoriesSelectController> categoriesControllerProvider,
      javax.inject.Provider<RecipeEditController> recipeEditControllerProvider,
      javax.inject.Provider<RecipeImportController> recipeImportControllerProvider) {
    return new RecipesController_MembersInjector(mainControllerProvider, toolBarControllerProvider, categoriesControllerProvider, recipeEditControllerProvider, recipeImportControllerProvider);
  }

  @Override
  public void injectMembers(RecipesController instance) {
    // Providers are called in a fixed order, from main through import. Each call to injectMembers
    // fetches again and overwrites whatever the fields held.
    instance.mainController = mainControllerProvider.get();
    instance.toolBarController = toolBarControllerProvider.get();
    instance.categoriesController = categoriesControllerProvider.get();
    instance.recipeEditController = recipeEditControllerProvider.get();
    instance.recipeImportController = recipeImportControllerProvider.get();
  }

  /**
   * Each static setter touches only its own field, so the setters can run in any order.
   */
  public static void injectMainController(RecipesController instance, MainController mainController) {
    instance.mainController = mainController;
  }

  public static void injectToolBarController(RecipesController instance, ToolBarController toolBarController) {
    instance.toolBarController = toolBarController;
  }

  /**
   * Takes a CategoriesSelectController although the field is named categoriesController; the
   * method name follows the field.
   */
  public static void injectCategoriesController(RecipesController instance,
      CategoriesSelectController categoriesController) {
    instance.categoriesController = categoriesController;
  }

  public static void injectRecipeEditController(RecipesController instance,
      RecipeEditController recipeEditController) {
    instance.recipeEditController = recipeEditController;
  }

  public static void injectRecipeImportController(RecipesController instance,
      RecipeImportController recipeImportController) {
    instance.recipeImportController = recipeImportController;
  }
}
