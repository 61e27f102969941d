/*
 * Contract for handling a back-button press that returns a Boolean result.
 */
package ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.data

interface FrEvent {
    fun onBackBtn(): Boolean
}
