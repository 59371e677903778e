/*
 * Builds the resource component that maps REST resource classes to providers.
 */
package evbeRel.di;

public final class ComponentFactory {
    ComponentFactory() {
    }

    public static ResourceRegistry create() {
        return new ResourceComponent();
    }
}
