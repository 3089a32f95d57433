package inject;

import provider.Provider;

/** A {@link Provider} implementation that memoizes the result of another {@link Provider}. */
public final class ScopedProvider<T> implements Provider<T> {
  /**
   * Sentinel distinct from every value the delegate can return, so a null result is cached like
   * any other.
   */
  private static final Object UNINITIALIZED = new Object();

  private volatile Provider<T> provider;
  private volatile Object cachedValue = UNINITIALIZED;

  private ScopedProvider(Provider<T> delegate) {
    this.provider = delegate;
  }

  /**
   * Returns a scoped provider.
   *
   * @param provider the underlying provider
   */
  public static <P extends Provider<T>, T> Provider<T> of(P provider) {
    Preconditions.checkNotNull(provider);
    // We can safely assume this will be a scoped provider.
    if (provider instanceof ScopedProvider) {
      // Wrapping again would only add a second cache in front of the first.
      return provider;
    }
    return new ScopedProvider<>(provider);
  }

  /** Checks if the maybeCached is a cache hit or the current value */
  public static Object checkResult(Object maybeCached, Object newValue) {
    if (maybeCached == UNINITIALIZED || maybeCached == newValue) {
      return newValue;
    }
    throw new IllegalStateException(
        "Scoped provider was invoked recursively returning "
            + "different results: "
            + maybeCached
            + " & "
            + newValue
            + ". This is likely due to a circular dependency.");
  }

  /**
   * {@inheritDoc}
   *
   * <p>The {@link #get()} method of the underlying provider will only get called once.
   *
   * <p>It is safe for this method to be invoked multiple times.
   */
  @SuppressWarnings("unchecked")
  @Override
  public T get() {
    Object value = cachedValue;
    if (value == UNINITIALIZED) {
      synchronized (this) {
        // Read again under the lock: another thread may have filled the cache after the unlocked
        // read.
        value = cachedValue;
        if (value == UNINITIALIZED) {
          value = provider.get();
          // A recursive get() on this thread re-enters the lock and may already have cached a
          // value; checkResult rejects a different second result.
          cachedValue = checkResult(cachedValue, value);
          // the delegate is not needed once the value is cached
          provider = null;
        }
      }
    }
    return (T) value; // has to be T
  }
}
