package function

/**
 * Supplier is a functional interface to supply instances.
 */
fun interface Supplier<R> : Function<R> {

    /**
     * Supplies an instance.
     *
     * @return Instance.
     */
    fun get(): R

}
