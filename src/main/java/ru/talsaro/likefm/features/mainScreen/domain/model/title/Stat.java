/*
 * Holds play timing for a track as strings and converts them to numbers when read.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.title;

public class Stat {
    private String lastTime;

    /**
     * Integer.parseInt throws NumberFormatException when the value is null or not a number.
     */
    public int getLastTime() {
        return Integer.parseInt(lastTime);
    }

    public long getFinishSong() {
        return Long.parseLong(finishSong);
    }

    public long getStartSong() {
        // A missing start time reads as 0 instead of throwing, unlike the other two getters.
        if (startSong != null)
            return Long.parseLong(startSong);
        else
            return 0;
    }


    private String finishSong;
    private String startSong;


}
