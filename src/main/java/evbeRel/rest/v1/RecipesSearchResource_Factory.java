/*
 * Builds RecipesSearchResource objects for Dagger. Every get() asks its provider for a DTOFactory
 * and passes it to the constructor, so each call returns a new resource, and whether they share
 * one DTOFactory depends on the provider.
 */
package evbeRel.rest.v1;

import dagger.internal.Factory;

import javax.inject.Provider;

import evbeRel.model.dto.DTOFactory;

/**
 * Builds a RecipesSearchResource with the DTOFactory the provider gives.
 */
public final class RecipesSearchResource_Factory implements Factory<RecipesSearchResource> {
  private final Provider<DTOFactory> dtoFactoryProvider;

  public RecipesSearchResource_Factory(Provider<DTOFactory> dtoFactoryProvider) {
    this.dtoFactoryProvider = dtoFactoryProvider;
  }

  @Override
  public RecipesSearchResource get() {
    return newInstance(dtoFactoryProvider.get());
  }

  public static RecipesSearchResource_Factory create(Provider<DTOFactory> dtoFactoryProvider) {
    return new RecipesSearchResource_Factory(dtoFactoryProvider);
  }

  /**
   * Builds the resource straight from a given DTOFactory.
   */
  public static RecipesSearchResource newInstance(DTOFactory dtoFactory) {
    return new RecipesSearchResource(dtoFactory);
  }
}
