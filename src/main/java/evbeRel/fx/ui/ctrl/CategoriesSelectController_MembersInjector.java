/*
 * Fills the mainController and toolBarController fields of an existing CategoriesSelectController
 * from two providers. injectMembers sets the main controller first and the toolbar controller
 * second. The factory also calls the two static methods after it constructs an instance.
 */
package evbeRel.fx.ui.ctrl;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CategoriesSelectController_MembersInjector
		implements MembersInjector<CategoriesSelectController> {
  private final Provider<MainController> mainControllerProvider;

  private final Provider<ToolBarController> toolBarControllerProvider;

  public CategoriesSelectController_MembersInjector(
      Provider<MainController> mainControllerProvider,
      Provider<ToolBarController> toolBarControllerProvider) {
    this.mainControllerProvider = mainControllerProvider;
    this.toolBarControllerProvider = toolBarControllerProvider;
  }

  @Override
  public final void injectMembers(CategoriesSelectController instance) {
    // Each call asks the providers again, so the instance gets whatever they supply at that
    // moment.
    injectMainController(instance, mainControllerProvider.get());
    injectToolBarController(instance, toolBarControllerProvider.get());
  }

  public static MembersInjector<CategoriesSelectController> create(
      Provider<MainController> mainControllerProvider,
      Provider<ToolBarController> toolBarControllerProvider) {
    return new CategoriesSelectController_MembersInjector(mainControllerProvider,
        toolBarControllerProvider);
  }

  public static void injectMainController(CategoriesSelectController instance,
      MainController mainController) {
    // These direct field writes require both fields to stay non-private and in this package.
    instance.mainController = mainController;
  }

  public static void injectToolBarController(CategoriesSelectController instance,
      ToolBarController toolBarController) {
    instance.toolBarController = toolBarController;
  }
}
