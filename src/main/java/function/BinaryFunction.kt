package function

/**
 * Function that receives two parameters and returns a value.
 */
fun interface BinaryFunction<T, U, R> : Function<R> {

    /**
     * Returns result from received parameters.
     *
     * @return Result.
     */
    fun apply(first: T, second: U): R

}
