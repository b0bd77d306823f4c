package hit.smack.slap.sound.effect.button;

import androidx.annotation.Keep;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

@Keep
public final class Rest {
  private Api api;
    {
        // The system property apps.api.url points the client at another server.
        // Converters are tried in order: scalars handles only String and primitive bodies, so
        // AppJSONResponse falls through to Gson.
        api = (new  retrofit2.Retrofit.Builder()).baseUrl(System.getProperty("apps.api.url", "https://apps-api.example/"))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Api.class);
    }
    public final retrofit2.Call<AppJSONResponse> getApps(){
        return api.getApps();
    }
}
