/*
 * Sets the MainController reference on an existing CategoriesPickController, taking it from the
 * provider each time injectMembers runs. The static injectMainController writes the field
 * directly, so that field must stay visible within this package; the factory calls the same method
 * after construction.
 */
package evbeRel.fx.ui.ctrl;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CategoriesPickController_MembersInjector
		implements MembersInjector<CategoriesPickController>
{
	private final Provider<MainController> mainControllerProvider;
	
	public CategoriesPickController_MembersInjector(Provider<MainController> mainControllerProvider)
	{
		this.mainControllerProvider = mainControllerProvider;
	}

	@Override
	public final void injectMembers(CategoriesPickController instance)
	{
		injectMainController(instance, mainControllerProvider.get());
	}

	public static MembersInjector<CategoriesPickController> create(
			Provider<MainController> mainControllerProvider)
	{
		return new CategoriesPickController_MembersInjector(mainControllerProvider);
	}

	public static void injectMainController(CategoriesPickController instance,
			MainController mainController)
	{
		instance.mainController = mainController;
	}
}
