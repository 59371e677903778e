/*
 * Sets the one injectable field of an existing RecipePrintController. injectMembers takes a
 * MainController from the stored Provider and passes it to the static setter, which the factory
 * also uses after construction.
 */
package evbeRel.fx.ui.ctrl;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RecipePrintController_MembersInjector implements MembersInjector<RecipePrintController> {
  private final Provider<MainController> mainControllerProvider;

  public RecipePrintController_MembersInjector(Provider<MainController> mainControllerProvider) {
    this.mainControllerProvider = mainControllerProvider;
  }

  public static MembersInjector<RecipePrintController> create(
      Provider<MainController> mainControllerProvider) {
    return new RecipePrintController_MembersInjector(mainControllerProvider);
  }

  @Override
  public void injectMembers(RecipePrintController instance) {
    injectMainController(instance, mainControllerProvider.get());
  }

  public static void injectMainController(RecipePrintController instance,
      MainController mainController) {
    // Writes the package-visible field directly, replacing any earlier value.
    instance.mainController = mainController;
  }
}
