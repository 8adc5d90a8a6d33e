package function

/**
 * Function type with three parameters and a result type.
 */
interface TernaryFunction<T, U, V, R> : Function<R>
