/*
 * Describes one stream server: its channel and server titles, quality, broadcast, format,
 * protocols and stream URL. All of these are strings that Gson fills by matching field names.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.listServers;

public class Servers {

    private String titleChannel;
    private String uidServer;
    private String titleServer;
    /**
     * Gson also accepts a JSON number in a String field and stores its text, so this stays a
     * String whatever the feed sends.
     */
    private String quality;
    private String broadcast;
    private String format;
    private String urlStream;
    private String protocols;

    public Servers() {
    }

    public String getTitleChannel() {
        return titleChannel;
    }

    public String getTitleServer() {
        return titleServer;
    }

    public String getBroadcast() {
        return broadcast;
    }

    public String getProtocols() {
        return protocols;
    }

    public String getQuality() {
        return quality;
    }
    public String getUidServer() {
        return uidServer;
    }

    public String getFormat() {
        return format;
    }

    public String getUrlStream() {
        return urlStream;
    }
}
