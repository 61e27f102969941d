/*
 * A Runnable base class that carries a text string, exposed to Java as a plain field.
 */
package ru.talsaro.likefm.ru.talsaro.likefm.core.network

abstract class NetworkHelperCallback : Runnable {
    @JvmField
    var text = ""

}
