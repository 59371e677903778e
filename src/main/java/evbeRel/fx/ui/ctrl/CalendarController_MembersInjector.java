/*
 * Dagger members injector that sets the package-private mainController field of a
 * CalendarController. injectMembers asks its provider on every call, and the static
 * injectMainController only assigns the field; the factory also calls it right after construction.
 */
package evbeRel.fx.ui.ctrl;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CalendarController_MembersInjector implements MembersInjector<CalendarController> {
  private final Provider<MainController> mainControllerProvider;

  public CalendarController_MembersInjector(Provider<MainController> mainControllerProvider) {
    this.mainControllerProvider = mainControllerProvider;
  }

  public static MembersInjector<CalendarController> create(Provider<MainController> mainControllerProvider) {
    return new CalendarController_MembersInjector(mainControllerProvider);
  }

  @Override
  public void injectMembers(CalendarController instance) {
    injectMainController(instance, mainControllerProvider.get());
  }

  public static void injectMainController(CalendarController instance, MainController mainController) {
    instance.mainController = mainController;
  }
}
