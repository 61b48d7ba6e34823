/*
 * Derives one property from two or four sources. Both forms compute the first result eagerly, then
 * subscribe one shared update to every source. update reads each source's current value instead of
 * the value passed in, so one lambda serves sources of any type.
 */
package com.github.beldetra.properties.generic

/**
 * A property holding combine of this and other's values, recomputed when either changes. It
 * passes on only changed results and keeps its sources subscribed for as long as they live.
 */
fun <A, B, R> Property<A>.zipWith(other: Property<B>, combine: (A, B) -> R): Property<R> {
    val result = MutableProperty(combine(value, other.value), false)
    val update: (Any?) -> Unit = { result.value = combine(value, other.value) }
    // subscribe calls update at once, and that result equals the first one, so result passes
    // nothing on.
    subscribe(update)
    other.subscribe(update)
    return result
}

/**
 * The same for this and three other properties.
 */
fun <A, B, C, D, R> Property<A>.zipWith(
    second: Property<B>,
    third: Property<C>,
    fourth: Property<D>,
    combine: (A, B, C, D) -> R
): Property<R> {
    val result = MutableProperty(combine(value, second.value, third.value, fourth.value), false)
    val update: (Any?) -> Unit = {
        result.value = combine(value, second.value, third.value, fourth.value)
    }
    // Each of these four calls runs update once at once. Every run gives the same result, which
    // result drops as equal.
    subscribe(update)
    second.subscribe(update)
    third.subscribe(update)
    fourth.subscribe(update)
    return result
}
