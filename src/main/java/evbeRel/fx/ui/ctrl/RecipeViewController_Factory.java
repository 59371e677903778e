/*
 * Builds RecipeViewController instances for Dagger's Factory interface. get creates the controller
 * through its no-argument constructor, then asks each of the three providers once and hands the
 * value to the matching static method of RecipeViewController_MembersInjector. Every call to get
 * therefore yields a new controller with its main, edit and print controllers set.
 */
package evbeRel.fx.ui.ctrl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecipeViewController_Factory implements Factory<RecipeViewController> {
  private final Provider<MainController> mainControllerProvider;

  private final Provider<RecipeEditController> recipeEditControllerProvider;

  private final Provider<RecipePrintController> recipePrintControllerProvider;

  public RecipeViewController_Factory(Provider<MainController> mainControllerProvider,
      Provider<RecipeEditController> recipeEditControllerProvider,
      Provider<RecipePrintController> recipePrintControllerProvider) {
    this.mainControllerProvider = mainControllerProvider;
    this.recipeEditControllerProvider = recipeEditControllerProvider;
    this.recipePrintControllerProvider = recipePrintControllerProvider;
  }

  @Override
  public RecipeViewController get() {
    // Injection is field-based because RecipeViewController declares no constructor; the three
    // fields are set only by the inject calls that follow.
    RecipeViewController instance = newInstance();
    RecipeViewController_MembersInjector.injectMainController(instance, mainControllerProvider.get());
    RecipeViewController_MembersInjector.injectRecipeEditController(instance, recipeEditControllerProvider.get());
    RecipeViewController_MembersInjector.injectRecipePrintController(instance, recipePrintControllerProvider.get());
    return instance;
  }

  /**
   * create only wraps the three providers; no provider is called until get runs.
   */
  public static RecipeViewController_Factory create(Provider<MainController> mainControllerProvider,
      Provider<RecipeEditController> recipeEditControllerProvider,
      Provider<RecipePrintController> recipePrintControllerProvider) {
    return new RecipeViewController_Factory(mainControllerProvider, recipeEditControllerProvider, recipePrintControllerProvider);
  }

  public static RecipeViewController newInstance() {
    return new RecipeViewController();
  }
}
