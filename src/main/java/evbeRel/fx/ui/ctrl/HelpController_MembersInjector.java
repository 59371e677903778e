/*
 * Injects HelpController's MainController dependency: injectMembers asks the stored provider for a
 * MainController on each call and hands it to the static injectMainController, which
 * HelpController_Factory also calls directly when it builds a controller.
 */
package evbeRel.fx.ui.ctrl;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the field directly, which is why HelpController.mainController is package-private rather
 * than private.
 */
public final class HelpController_MembersInjector implements MembersInjector<HelpController> {
  private final Provider<MainController> mainControllerProvider;

  public HelpController_MembersInjector(Provider<MainController> mainControllerProvider) {
    this.mainControllerProvider = mainControllerProvider;
  }

  public static MembersInjector<HelpController> create(Provider<MainController> mainControllerProvider) {
    return new HelpController_MembersInjector(mainControllerProvider);
  }

  @Override
  public final void injectMembers(HelpController instance) {
    // The provider is asked again on every call, so whether separate controllers share one
    // MainController depends on the provider.
    injectMainController(instance, mainControllerProvider.get());
  }

  public static void injectMainController(HelpController instance, MainController mainController) {
    instance.mainController = mainController;
  }
}
