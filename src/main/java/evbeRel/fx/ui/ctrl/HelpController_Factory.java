/*
 * Dagger factory that builds a new HelpController on each get() and passes it, with the
 * MainController from the provider, to HelpController_MembersInjector.injectMainController.
 */
package evbeRel.fx.ui.ctrl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HelpController_Factory implements Factory<HelpController> {
  private final Provider<MainController> mainControllerProvider;

  public HelpController_Factory(Provider<MainController> mainControllerProvider) {
    this.mainControllerProvider = mainControllerProvider;
  }

  @Override
  public final HelpController get() {
    HelpController instance = newInstance();
    // The provider is asked on every get(), so whether controllers share one MainController
    // depends on the provider's scoping.
    HelpController_MembersInjector.injectMainController(instance, mainControllerProvider.get());
    return instance;
  }

  public static HelpController_Factory create(Provider<MainController> mainControllerProvider) {
    return new HelpController_Factory(mainControllerProvider);
  }

  public static HelpController newInstance() {
    return new HelpController();
  }
}
