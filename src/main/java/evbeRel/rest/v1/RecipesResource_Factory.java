/*
 * Builds RecipesResource objects for Dagger. Each get() asks the provider for a DTOFactory and
 * hands it to a new resource, so sharing of the DTOFactory follows the provider's scope.
 */
package evbeRel.rest.v1;

import dagger.internal.Factory;

import javax.inject.Provider;

import evbeRel.model.dto.DTOFactory;

/**
 * Builds a RecipesResource with the DTOFactory the provider gives.
 */
public final class RecipesResource_Factory implements Factory<RecipesResource> {
  private final Provider<DTOFactory> dtoFactoryProvider;

  public RecipesResource_Factory(Provider<DTOFactory> dtoFactoryProvider) {
    this.dtoFactoryProvider = dtoFactoryProvider;
  }

  @Override
  public RecipesResource get() {
    return newInstance(dtoFactoryProvider.get());
  }

  public static RecipesResource_Factory create(Provider<DTOFactory> dtoFactoryProvider) {
    return new RecipesResource_Factory(dtoFactoryProvider);
  }

  /**
   * Lets a caller with a DTOFactory in hand build the resource without a provider.
   */
  public static RecipesResource newInstance(DTOFactory dtoFactory) {
    return new RecipesResource(dtoFactory);
  }
}
