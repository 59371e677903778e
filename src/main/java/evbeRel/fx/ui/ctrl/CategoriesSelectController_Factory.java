/*
 * Dagger factory that builds a CategoriesSelectController with its no-argument constructor, then
 * fills mainController and toolBarController from the two providers given at creation. Each get()
 * asks both providers again.
 */
package evbeRel.fx.ui.ctrl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CategoriesSelectController_Factory implements Factory<CategoriesSelectController>
{
	private final Provider<MainController> mainControllerProvider;
	private final Provider<ToolBarController> toolBarControllerProvider;
	
	public CategoriesSelectController_Factory(final Provider<MainController> mainControllerProvider,
			final Provider<ToolBarController> toolBarControllerProvider)
	{
		this.mainControllerProvider = mainControllerProvider;
		this.toolBarControllerProvider = toolBarControllerProvider;
	}

	@Override
	public final CategoriesSelectController get()
	{
		// The instance is constructed first and its fields are set afterwards. postConstruct reads
		// toolBarController, so it has to run after get() returns, not during construction.
		final CategoriesSelectController instance = newInstance();
		CategoriesSelectController_MembersInjector.injectMainController(instance,
				mainControllerProvider.get());
		CategoriesSelectController_MembersInjector.injectToolBarController(instance,
				toolBarControllerProvider.get());
		return instance;
	}

	public static CategoriesSelectController_Factory create(
			final Provider<MainController> mainControllerProvider,
			final Provider<ToolBarController> toolBarControllerProvider)
	{
		return new CategoriesSelectController_Factory(mainControllerProvider,
				toolBarControllerProvider);
	}

	/**
	 * A convenience method designed for use when the arguments to the constructor
	 * are already {@linkplain dagger.MembersInjector#injectMembers(Object) injected}, for example in a
	 * producer method class.
	 */
	public static CategoriesSelectController newInstance()
	{
		return new CategoriesSelectController();
	}
}
