/*
 * An abstract Runnable carrying a mutable text field, which Java sees as a plain field.
 */
package ru.talsaro.likefm.ru.talsaro.likefm.network

abstract class NetworkHelperCallback : Runnable {
    @JvmField
    var text = ""

}
