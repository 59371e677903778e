/*
 * Wraps another class loader and remembers the result of every class lookup by name, misses
 * included, so repeated lookups for the same name are answered from a map. Class loading goes only
 * through the wrapped loader, never through this loader's own parent chain. Resource lookups,
 * assertion settings and toString are passed straight to the wrapped loader.
 */
package evbeRel.fx;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public final class CachingClassLoader extends ClassLoader {

	/**
	 * A null value records a name that the wrapped loader could not find, so later lookups for
	 * that name skip the wrapped loader entirely.
	 */
	private final Map<String, Class> classCache = new HashMap<String, Class>();
	private final ClassLoader parentLoader;

	public CachingClassLoader(ClassLoader classLoader) {
		parentLoader = classLoader;
	}

	@Override
	public final Class<?> loadClass(String name) throws ClassNotFoundException {
		// findClass returns null for a name that is unknown, whether the miss is new or cached;
		// here that becomes a ClassNotFoundException.
		Class clazz = findClass(name);
		if (clazz == null) {
			throw new ClassNotFoundException(name);
		}
		else {
			return clazz;
		}
	}

	@Override
	protected final Class<?> findClass(final String name) {
		// containsKey is used instead of checking get for null, so a cached miss is told apart
		// from a name that was never looked up.
		if (classCache.containsKey(name)) {
			return classCache.get(name);
		}
		else {
			try {
				Class<?> clazz = parentLoader.loadClass(name);
				classCache.put(name, clazz);
				return clazz;
			}
			catch (ClassNotFoundException ex) {
				// The miss is cached, so the wrapped loader is asked only once for each unknown
				// name.
				classCache.put(name, null);
				return null;
			}
		}
	}

	@Override
	public final URL getResource(final String name) {
		return parentLoader.getResource(name);
	}

	@Override
	public final Enumeration<URL> getResources(String name) throws IOException {
		return parentLoader.getResources(name);
	}

	@Override
	public final String toString() {
		return parentLoader.toString();
	}

	@Override
	public final void setDefaultAssertionStatus(boolean enabled) {
		parentLoader.setDefaultAssertionStatus(enabled);
	}

	@Override
	public final void setPackageAssertionStatus(String packageName, boolean enabled) {
		parentLoader.setPackageAssertionStatus(packageName, enabled);
	}

	@Override
	public final void setClassAssertionStatus(String className, boolean enabled) {
		parentLoader.setClassAssertionStatus(className, enabled);
	}

	@Override
	public final void clearAssertionStatus() {
		parentLoader.clearAssertionStatus();
	}
}
