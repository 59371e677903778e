/*
 * Dagger factory that creates a new DTOFactory on every get call. One shared instance of it is
 * reached through getInstance, which returns the instance held by DtoFactoryHolder.
 */
package evbeRel.di;

import static java.util.Objects.requireNonNull;

import dagger.internal.Factory;

import evbeRel.model.dto.DTOFactory;

/** Provides new DTOFactory instances. */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class DtoFactoryProvider implements Factory<DTOFactory> {

	@Override
	public final DTOFactory get() {
		return requireNonNull(new DTOFactory(), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static DtoFactoryProvider getInstance() {
		return DtoFactoryHolder.INSTANCE;
	}
}
