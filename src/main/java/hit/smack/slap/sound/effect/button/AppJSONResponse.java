/*
 * Holder for the apps menu response, whose one final field holds the list of apps from the JSON
 * body.
 */
package hit.smack.slap.sound.effect.button;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Response of the apps menu endpoint.
 */
@Keep
public final class AppJSONResponse {
    private final List<App> ey;

    public AppJSONResponse(List<App> ey) {
        this.ey = ey;
    }

    public final List<App> getEy() {
        return ey;
    }
}
