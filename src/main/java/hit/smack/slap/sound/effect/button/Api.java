/*
 * Retrofit endpoint that fetches the apps menu and parses it as AppJSONResponse.
 */
package hit.smack.slap.sound.effect.button;

import retrofit2.Call;
import retrofit2.http.GET;

public interface Api {
    @GET("/menu/slap-sound-button/")
    Call<AppJSONResponse> getApps();
}
