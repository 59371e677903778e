/*
 * Assigns RecipeViewController's three controller fields from providers, for Dagger's
 * MembersInjector interface. injectMembers fetches one value from each provider and writes the
 * package-private fields directly, which works because this class shares the controller's package.
 * The static inject methods take values that have already been obtained, and
 * RecipeViewController_Factory calls them after it constructs an instance.
 */
package evbeRel.fx.ui.ctrl;

import dagger.MembersInjector;

public final class RecipeViewController_MembersInjector implements MembersInjector<RecipeViewController> {
  private final javax.inject.Provider<MainController> mainControllerProvider;

  private final javax.inject.Provider<RecipeEditController> recipeEditControllerProvider;

  private final javax.inject.Provider<RecipePrintController> recipePrintControllerProvider;

  public RecipeViewController_MembersInjector(javax.inject.Provider<MainController> mainControllerProvider,
      javax.inject.Provider<RecipeEditController> recipeEditControllerProvider,
      javax.inject.Provider<RecipePrintController> recipePrintControllerProvider) {
    this.mainControllerProvider = mainControllerProvider;
    this.recipeEditControllerProvider = recipeEditControllerProvider;
    this.recipePrintControllerProvider = recipePrintControllerProvider;
  }

  public static MembersInjector<RecipeViewController> create(javax.inject.Provider<MainController> mainControllerProvider,
      javax.inject.Provider<RecipeEditController> recipeEditControllerProvider,
      javax.inject.Provider<RecipePrintController> recipePrintControllerProvider) {
    return new RecipeViewController_MembersInjector(mainControllerProvider, recipeEditControllerProvider, recipePrintControllerProvider);
  }

  @Override
  public void injectMembers(RecipeViewController instance) {
    // The fields are assigned in declaration order. Each provider's get runs once per call, so a
    // second injectMembers fetches again and overwrites the earlier values.
    instance.mainController = mainControllerProvider.get();
    instance.recipeEditController = recipeEditControllerProvider.get();
    instance.recipePrintController = recipePrintControllerProvider.get();
  }

  /**
   * Static setter with no provider involved; it overwrites any earlier value, and the two setters
   * below behave the same way.
   */
  public static void injectMainController(RecipeViewController instance, MainController mainController) {
    instance.mainController = mainController;
  }

  public static void injectRecipeEditController(RecipeViewController instance, RecipeEditController recipeEditController) {
    instance.recipeEditController = recipeEditController;
  }

  public static void injectRecipePrintController(RecipeViewController instance,
      RecipePrintController recipePrintController) {
    instance.recipePrintController = recipePrintController;
  }
}
