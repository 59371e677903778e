/*
 * Sets the three controller fields of an existing RecipeEditController. injectMembers asks each
 * stored Provider for a value and hands it to the matching static setter, which writes the
 * package-visible field directly. The factory calls those same static setters right after
 * construction, so both paths fill the fields the same way.
 */
package evbeRel.fx.ui.ctrl;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RecipeEditController_MembersInjector implements MembersInjector<RecipeEditController> {
  private final Provider<MainController> mainControllerProvider;

  private final Provider<CategoriesPickController> categoriesPickControllerProvider;

  private final Provider<IngredientsEditController> ingredientsEditControllerProvider;

  public RecipeEditController_MembersInjector(Provider<MainController> mainControllerProvider,
      Provider<CategoriesPickController> categoriesPickControllerProvider,
      Provider<IngredientsEditController> ingredientsEditControllerProvider) {
    this.mainControllerProvider = mainControllerProvider;
    this.categoriesPickControllerProvider = categoriesPickControllerProvider;
    this.ingredientsEditControllerProvider = ingredientsEditControllerProvider;
  }

  public static MembersInjector<RecipeEditController> create(Provider<MainController> mainControllerProvider,
      Provider<CategoriesPickController> categoriesPickControllerProvider,
      Provider<IngredientsEditController> ingredientsEditControllerProvider) {
    return new RecipeEditController_MembersInjector(mainControllerProvider, categoriesPickControllerProvider, ingredientsEditControllerProvider);
  }

  @Override
  public void injectMembers(RecipeEditController instance) {
    // Providers are asked in the order main, categories, ingredients. Each get may build or look
    // up a controller, so a provider that throws stops the later fields from being set and leaves
    // them as they were.
    injectMainController(instance, mainControllerProvider.get());
    injectCategoriesPickController(instance, categoriesPickControllerProvider.get());
    injectIngredientsEditController(instance, ingredientsEditControllerProvider.get());
  }

  /**
   * Overwrites whatever value the field held before, null included, with no check.
   */
  public static void injectMainController(RecipeEditController instance, MainController mainController) {
    instance.mainController = mainController;
  }

  public static void injectCategoriesPickController(RecipeEditController instance,
      CategoriesPickController categoriesPickController) {
    instance.categoriesPickController = categoriesPickController;
  }

  public static void injectIngredientsEditController(RecipeEditController instance,
      IngredientsEditController ingredientsEditController) {
    instance.ingredientsEditController = ingredientsEditController;
  }
}
