/*
 * Wires the REST resources for dependency injection. The DTOFactory provider is built first and
 * passed into the factories of the four resources that need it. Every provider is wrapped in
 * DoubleCheck, so each resource and the DTOFactory are created at most once per component and then
 * reused. The constructor runs initialize, so all providers exist before resourceProviders can be
 * called, and resourceProviders hands them out keyed by resource class.
 */
package evbeRel.di;

import com.google.common.collect.ImmutableMap;

import dagger.internal.DoubleCheck;

import java.util.Map;

import javax.inject.Provider;

import evbeRel.model.dto.DTOFactory;
import evbeRel.rest.v1.AbstractResource;
import evbeRel.rest.v1.CategoriesResource;
import evbeRel.rest.v1.CategoriesResource_Factory;
import evbeRel.rest.v1.ConfigResource;
import evbeRel.rest.v1.ConfigResource_Factory;
import evbeRel.rest.v1.RecipesResource;
import evbeRel.rest.v1.RecipesResource_Factory;
import evbeRel.rest.v1.RecipesSearchResource;
import evbeRel.rest.v1.RecipesSearchResource_Factory;
import evbeRel.rest.v1.ShoppingListResource;
import evbeRel.rest.v1.ShoppingListResource_Factory;
import evbeRel.rest.v1.SyncResource;
import evbeRel.rest.v1.SyncResource_Factory;

public class ResourceComponent implements ResourceRegistry {
  private Provider<DTOFactory> dtoFactoryProvider;
  private Provider<CategoriesResource> categoriesResourceProvider;
  private Provider<ConfigResource> configResourceProvider;
  private Provider<RecipesResource> recipesResourceProvider;
  private Provider<RecipesSearchResource> recipesSearchResourceProvider;
  private Provider<ShoppingListResource> shoppingListResourceProvider;
  private Provider<SyncResource> syncResourceProvider;

  ResourceComponent() {
    this.initialize();
  }

  @SuppressWarnings("unchecked")
  private void initialize() {

    // DoubleCheck memoizes the result, so the resources of this component share one DTOFactory
    // even though DtoFactoryProvider.get creates a new one on every call.
    this.dtoFactoryProvider = DoubleCheck.provider(DtoFactoryProvider.getInstance());

    // This must come after the assignment of dtoFactoryProvider; otherwise the factory would
    // capture a null provider.
    this.categoriesResourceProvider = DoubleCheck.provider(CategoriesResource_Factory.create(dtoFactoryProvider));

    this.configResourceProvider = DoubleCheck.provider(ConfigResource_Factory.create());

    this.recipesResourceProvider = DoubleCheck.provider(RecipesResource_Factory.create(dtoFactoryProvider));

    this.recipesSearchResourceProvider =
        DoubleCheck.provider(RecipesSearchResource_Factory.create(dtoFactoryProvider));

    this.shoppingListResourceProvider =
        DoubleCheck.provider(ShoppingListResource_Factory.create(dtoFactoryProvider));

    this.syncResourceProvider = DoubleCheck.provider(SyncResource_Factory.create());
  }

  /**
   * Each call yields a new component, built through ComponentFactory, with its own set of cached
   * resources.
   */
  public static ResourceRegistry create() {
    new ComponentFactory();
    return ComponentFactory.create();
  }

  @Override
  public final Map<Class<?>, Provider<AbstractResource>> resourceProviders() {
    // A new map is built on each call, but it always holds the same six provider objects. The raw
    // casts let each typed provider stand as Provider<AbstractResource>. ImmutableMap keeps
    // insertion order and rejects a duplicate key at build time.
    return ImmutableMap.<Class<?>, Provider<AbstractResource>>builderWithExpectedSize(6)
        .put(CategoriesResource.class, ((Provider) categoriesResourceProvider))
        .put(ConfigResource.class, ((Provider) configResourceProvider))
        .put(RecipesResource.class, ((Provider) recipesResourceProvider))
        .put(RecipesSearchResource.class, ((Provider) recipesSearchResourceProvider))
        .put(ShoppingListResource.class, ((Provider) shoppingListResourceProvider))
        .put(SyncResource.class, ((Provider) syncResourceProvider))
        .build();
  }
}
