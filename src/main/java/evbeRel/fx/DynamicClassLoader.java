package evbeRel.fx;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * A system class loader that takes jars at run time. The JVM uses it when started with
 * -Djava.system.class.loader=evbeRel.fx.DynamicClassLoader; AppLoader then adds the app jar to it.
 */
public class DynamicClassLoader extends URLClassLoader {

	static {
		registerAsParallelCapable();
	}

	public DynamicClassLoader(final ClassLoader parent) {
		super(new URL[0], parent);
	}

	public void add(final URL url) {
		addURL(url);
	}

}
