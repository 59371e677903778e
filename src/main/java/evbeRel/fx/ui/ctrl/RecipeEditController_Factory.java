/*
 * Builds RecipeEditController objects for Dagger. get creates a bare instance with the no-argument
 * constructor. It then fills the three controller fields through the static setters of
 * RecipeEditController_MembersInjector, taking one value from each stored Provider on every call.
 * Whether repeated get calls share controllers depends on the providers passed to create or to the
 * constructor, not on this class.
 */
package evbeRel.fx.ui.ctrl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecipeEditController_Factory implements Factory<RecipeEditController> {
  private final Provider<MainController> mainControllerProvider;

  private final Provider<CategoriesPickController> categoriesPickControllerProvider;

  private final Provider<IngredientsEditController> ingredientsEditControllerProvider;

  public RecipeEditController_Factory(Provider<MainController> mainControllerProvider,
      Provider<CategoriesPickController> categoriesPickControllerProvider,
      Provider<IngredientsEditController> ingredientsEditControllerProvider) {
    this.mainControllerProvider = mainControllerProvider;
    this.categoriesPickControllerProvider = categoriesPickControllerProvider;
    this.ingredientsEditControllerProvider = ingredientsEditControllerProvider;
  }

  @Override
  public RecipeEditController get() {
    // Construction comes first and injection after, so the controller's constructor sees all three
    // fields as null; if a provider throws, the later fields are left unset.
    RecipeEditController instance = newInstance();
    RecipeEditController_MembersInjector.injectMainController(instance, mainControllerProvider.get());
    RecipeEditController_MembersInjector.injectCategoriesPickController(instance, categoriesPickControllerProvider.get());
    RecipeEditController_MembersInjector.injectIngredientsEditController(instance, ingredientsEditControllerProvider.get());
    return instance;
  }

  public static RecipeEditController_Factory create(Provider<MainController> mainControllerProvider,
      Provider<CategoriesPickController> categoriesPickControllerProvider,
      Provider<IngredientsEditController> ingredientsEditControllerProvider) {
    return new RecipeEditController_Factory(mainControllerProvider, categoriesPickControllerProvider, ingredientsEditControllerProvider);
  }

  public static RecipeEditController newInstance() {
    return new RecipeEditController();
  }
}
