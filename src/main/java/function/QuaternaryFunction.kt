package function

/**
 * Function that receives four parameters and returns a value.
 */
fun interface QuaternaryFunction<T, U, V, W, R> : Function<R> {

    /**
     * Returns result from received parameters.
     *
     * @return Result.
     */
    fun invoke(first: T, second: U, third: V, fourth: W): R

}
