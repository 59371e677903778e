package evbeRel.fx.ui.ctrl;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds controllers with the no-argument constructor, then sets mainController through the
 * members injector.
 */
public final class CategoriesPickController_Factory implements Factory<CategoriesPickController>
{
	private final Provider<MainController> mainControllerProvider;
	
	public CategoriesPickController_Factory(final Provider<MainController> mainControllerProvider)
	{
		this.mainControllerProvider = mainControllerProvider;
	}

	@Override
	public final CategoriesPickController get()
	{
		final CategoriesPickController instance = newInstance();
		// The provider is asked once per get(), so each instance holds what it returned at that
		// moment.
		CategoriesPickController_MembersInjector.injectMainController(instance,
				mainControllerProvider.get());
		return instance;
	}

	public static CategoriesPickController_Factory create(
			final Provider<MainController> mainControllerProvider)
	{
		return new CategoriesPickController_Factory(mainControllerProvider);
	}

	/**
	 * A convenience method designed for use when the arguments to the constructor
	 * are already {@linkplain dagger.MembersInjector#injectMembers(Object) injected}, for example in a
	 * producer method class.
	 */
	public static CategoriesPickController newInstance()
	{
		return new CategoriesPickController();
	}
}
