/*
 * Builds CategoriesResource objects for Dagger. get() asks the provider for a DTOFactory on every
 * call and passes it to the constructor, so the provider's scope decides whether resources share
 * one DTOFactory.
 */
package evbeRel.rest.v1;

import dagger.internal.Factory;

import javax.inject.Provider;

import evbeRel.model.dto.DTOFactory;

/**
 * Builds a CategoriesResource with the DTOFactory the provider gives.
 */
public final class CategoriesResource_Factory implements Factory<CategoriesResource> {
  private final Provider<DTOFactory> dtoFactoryProvider;

  public CategoriesResource_Factory(Provider<DTOFactory> dtoFactoryProvider) {
    this.dtoFactoryProvider = dtoFactoryProvider;
  }

  @Override
  public CategoriesResource get() {
    return newInstance(dtoFactoryProvider.get());
  }

  public static CategoriesResource_Factory create(Provider<DTOFactory> dtoFactoryProvider) {
    return new CategoriesResource_Factory(dtoFactoryProvider);
  }

  /**
   * Builds the resource directly from a DTOFactory already at hand, without going through a
   * provider.
   */
  public static CategoriesResource newInstance(DTOFactory dtoFactory) {
    return new CategoriesResource(dtoFactory);
  }
}
