/*
 * Immutable pair, set once in the constructor and read through the getters; @Keep stops code
 * shrinking from removing or renaming it.
 */
package hit.smack.slap.sound.effect.button;

import androidx.annotation.Keep;

/**
 * One entry of the apps menu: the name shown and the link a tap opens.
 */
@Keep
public final class App {
    private final String name;
    private final String link;

    public App(String name, String link) {
        this.name = name;
        this.link = link;
    }

    public final String getName() {
        return name;
    }

    public final String getLink() {
        return link;
    }
}
