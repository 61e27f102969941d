/*
 * Lists the kinds of web socket event, one per callback the router forwards.
 */
package ru.talsaro.likefm.features.rxwebsocket;

public enum SocketEventTypeEnum {
    OPEN,
    CLOSING,
    CLOSED,
    FAILURE,
    MESSAGE
}
