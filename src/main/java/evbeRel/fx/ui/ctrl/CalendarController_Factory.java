/*
 * Dagger factory for CalendarController: get builds the controller with its no-argument
 * constructor and then sets its mainController through the members injector, asking the provider
 * again on each call. create and newInstance are static entry points to the same two steps.
 */
package evbeRel.fx.ui.ctrl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CalendarController_Factory implements Factory<CalendarController> {
  private final Provider<MainController> mainControllerProvider;

  public CalendarController_Factory(Provider<MainController> mainControllerProvider) {
    this.mainControllerProvider = mainControllerProvider;
  }

  @Override
  public CalendarController get() {
    CalendarController instance = newInstance();
    CalendarController_MembersInjector.injectMainController(instance, mainControllerProvider.get());
    return instance;
  }

  public static CalendarController_Factory create(Provider<MainController> mainControllerProvider) {
    return new CalendarController_Factory(mainControllerProvider);
  }

  public static CalendarController newInstance() {
    return new CalendarController();
  }
}
