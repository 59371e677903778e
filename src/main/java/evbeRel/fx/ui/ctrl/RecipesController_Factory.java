/*
 * Builds RecipesController instances for Dagger's Factory interface from five providers: the main,
 * tool bar, categories-select, edit and import controllers. get constructs the controller with its
 * no-argument constructor, then passes one value from each provider to the matching static setter
 * of RecipesController_MembersInjector. Every call to get creates a new controller and calls each
 * provider exactly once.
 */
package evbeRel.fx.ui.ctrl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecipesController_Factory implements Factory<RecipesController> {
  private final Provider<MainController> mainControllerProvider;

  private final Provider<ToolBarController> toolBarControllerProvider;

  /**
   * This provider supplies a CategoriesSelectController, which injectCategoriesController stores
   * in the controller's categoriesController field.
   */
  private final Provider<CategoriesSelectController> categoriesControllerProvider;

  private final Provider<RecipeEditController> recipeEditControllerProvider;

  private final Provider<RecipeImportController> recipeImportControllerProvider;

  public RecipesController_Factory(Provider<MainController> mainControllerProvider,
      Provider<ToolBarController> toolBarControllerProvider,
      Provider<CategoriesSelectController> categoriesControllerProvider,
      Provider<RecipeEditController> recipeEditControllerProvider,
      Provider<RecipeImportController> recipeImportControllerProvider) {
    this.mainControllerProvider = mainControllerProvider;
    this.toolBarControllerProvider = toolBarControllerProvider;
    this.categoriesControllerProvider = categoriesControllerProvider;
    this.recipeEditControllerProvider = recipeEditControllerProvider;
    this.recipeImportControllerProvider = recipeImportControllerProvider;
  }

  @Override
  public RecipesController get() {
    // The instance is returned only after all five inject calls have run, in field order.
    RecipesController instance = newInstance();
    RecipesController_MembersInjector.injectMainController(instance, mainControllerProvider.get());
    RecipesController_MembersInjector.injectToolBarController(instance, toolBarControllerProvider.get());
    RecipesController_MembersInjector.injectCategoriesController(instance, categoriesControllerProvider.get());
    RecipesController_MembersInjector.injectRecipeEditController(instance, recipeEditControllerProvider.get());
    RecipesController_MembersInjector.injectRecipeImportController(instance, recipeImportControllerProvider.get());
    return instance;
  }

  /**
   * create only stores the providers; nothing is fetched until get runs.
   */
  public static RecipesController_Factory create(Provider<MainController> mainControllerProvider,
      Provider<ToolBarController> toolBarControllerProvider,
      Provider<CategoriesSelectController> categoriesControllerProvider,
      Provider<RecipeEditController> recipeEditControllerProvider,
      Provider<RecipeImportController> recipeImportControllerProvider) {
    return new RecipesController_Factory(mainControllerProvider, toolBarControllerProvider, categoriesControllerProvider, recipeEditControllerProvider, recipeImportControllerProvider);
  }

  public static RecipesController newInstance() {
    return new RecipesController();
  }
}
