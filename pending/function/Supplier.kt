package function

/**
 * Supplier is a functional interface to supply instances.
 */
fun interface Supplier<R> : nc.c_2<R> {

    /**
     * Supplies an instance.
     *
     * @return Instance.
     */
    fun get(): R

}
