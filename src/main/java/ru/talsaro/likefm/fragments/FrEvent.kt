/*
 * Declares a back-button hook whose implementers return a Boolean from onBackBtn.
 */
package ru.talsaro.likefm.fragments

interface FrEvent {
    fun onBackBtn(): Boolean
}
