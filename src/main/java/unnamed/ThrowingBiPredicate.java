/*
 * Two-argument predicate whose test may throw a checked exception.
 */
package unnamed;

public interface ThrowingBiPredicate<T1, T2> {

  boolean test(T1 input1, T2 input2) throws Exception;
}
