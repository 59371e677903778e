/*
 * Maps each REST resource class to the provider that supplies its instance.
 */
package evbeRel.di;

import java.util.Map;

import javax.inject.Provider;

import evbeRel.rest.v1.AbstractResource;

public interface ResourceRegistry {
	Map<Class<?>, Provider<AbstractResource>> resourceProviders();
}
