package function

/**
 * Function that receives only one parameter and returns a value.
 */
fun interface UnaryFunction<T, R> : Function<R> {

    /**
     * Returns result from received parameters.
     *
     * @return Result.
     */
    fun apply(input: T): R

}
