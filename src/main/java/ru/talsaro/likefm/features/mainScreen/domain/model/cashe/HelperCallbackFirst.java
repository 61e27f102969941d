/*
 * Runnable that carries a Retrofit call, its response and a parsed result; DB.getFromCache sets
 * result before running it.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.cashe;

import retrofit2.Call;
import retrofit2.Response;

public abstract class HelperCallbackFirst implements Runnable{

  public Call call;
  public Response response;
  public Object result;

}
