/*
 * Builds ShoppingListResource objects for Dagger. Every get() fetches a DTOFactory from the
 * provider and passes it to a new resource; the provider's scope decides whether they share one.
 */
package evbeRel.rest.v1;

import dagger.internal.Factory;

import javax.inject.Provider;

import evbeRel.model.dto.DTOFactory;

/**
 * Builds a ShoppingListResource with the DTOFactory the provider gives.
 */
public final class ShoppingListResource_Factory implements Factory<ShoppingListResource> {
  private final Provider<DTOFactory> dtoFactoryProvider;

  public ShoppingListResource_Factory(Provider<DTOFactory> dtoFactoryProvider) {
    this.dtoFactoryProvider = dtoFactoryProvider;
  }

  @Override
  public ShoppingListResource get() {
    return newInstance(dtoFactoryProvider.get());
  }

  public static ShoppingListResource_Factory create(Provider<DTOFactory> dtoFactoryProvider) {
    return new ShoppingListResource_Factory(dtoFactoryProvider);
  }

  /**
   * Builds the resource directly from a DTOFactory, without a provider.
   */
  public static ShoppingListResource newInstance(DTOFactory dtoFactory) {
    return new ShoppingListResource(dtoFactory);
  }
}
