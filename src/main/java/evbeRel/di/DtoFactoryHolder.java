package evbeRel.di;

final class DtoFactoryHolder { // Holds the shared DtoFactoryProvider instance
	/**
	 * Created once by JVM class initialisation on the first getInstance call, without explicit
	 * locking.
	 */
	static final DtoFactoryProvider INSTANCE = new DtoFactoryProvider();
}
