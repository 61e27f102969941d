/*
 * Wraps the programmes response. It extends BaseResponce and parses the "result" object into a
 * ListProgramms, whose list holds the Programm entries.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.programms;

import com.google.gson.annotations.SerializedName;

import ru.talsaro.likefm.features.mainScreen.domain.model.BaseResponce;

public class ProgrammsManager extends BaseResponce {
    @SerializedName("result")
    private ListProgramms result;

    public ListProgramms getResult() {
        return result;
    }

}
