/*
 * A server-list response. result holds the JSON array of stream servers as Servers objects and is
 * null if the key is missing.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.listServers;

import ru.talsaro.likefm.features.mainScreen.domain.model.BaseResponce;

public class ServerManager extends BaseResponce {

    private Servers[] result;

    public Servers[] getResult() {
        return result;
    }

}
