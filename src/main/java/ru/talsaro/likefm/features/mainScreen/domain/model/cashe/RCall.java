/*
 * Functional interface whose one method returns a Retrofit Call, so a lambda can supply it.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.cashe;

import retrofit2.Call;

@FunctionalInterface
public interface RCall<T> {
    Call<T> rCall();
}
