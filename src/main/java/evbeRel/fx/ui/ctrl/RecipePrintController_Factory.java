/*
 * Builds RecipePrintController objects. get calls the no-argument constructor, then sets the main
 * controller field through RecipePrintController_MembersInjector using a value from the stored
 * Provider. The @FXML fields stay null until the controller loads its view.
 */
package evbeRel.fx.ui.ctrl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecipePrintController_Factory implements Factory<RecipePrintController> {
  private final Provider<MainController> mainControllerProvider;

  public RecipePrintController_Factory(Provider<MainController> mainControllerProvider) {
    this.mainControllerProvider = mainControllerProvider;
  }

  @Override
  public RecipePrintController get() {
    RecipePrintController instance = newInstance();
    RecipePrintController_MembersInjector.injectMainController(instance, mainControllerProvider.get());
    return instance;
  }

  public static RecipePrintController_Factory create(Provider<MainController> mainControllerProvider) {
    return new RecipePrintController_Factory(mainControllerProvider);
  }

  public static RecipePrintController newInstance() {
    return new RecipePrintController();
  }
}
