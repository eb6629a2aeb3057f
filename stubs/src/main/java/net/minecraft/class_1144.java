// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import javax.sound.sampled.AudioFormat;

import net.fabricmc.fabric.api.client.sound.v1.FabricSoundInstance;

/**
 * SoundManager: plays nothing; records each sound started (its id) and each stopAll, and keeps the sounds still
 * playing (a tickable one is ticked each client tick until it is done). A sound starts as in the game: only when
 * its instance resolves a sound set and sound, and, for a streamed sound, opens a stream whose first buffer reads.
 */
public class class_1144 {
    private final List<String> played = new ArrayList<>();
    private final List<class_1113> playing = new ArrayList<>();
    private final class_4237 loader = new class_4237();

    /** Stand-in: records a sound started by id (e.g. the button click). */
    public void record(String soundId) {
        played.add(soundId);
    }

    /** Everything started, in order (sound ids, and "stopAll"). */
    public List<String> played() {
        return played;
    }

    public List<class_1113> playing() {
        return List.copyOf(playing);
    }

    public void method_4873(class_1113 sound) {
        if (sound.method_4783(this) == null || sound.method_4776() == null) return;
        if (sound.method_4781() <= 0f && !sound.method_4785()) return;
        if (sound.method_4776().method_4769()) {
            try (class_4234 stream = (sound instanceof FabricSoundInstance fabric
                    ? fabric.getAudioStream(loader, sound.method_4776().method_4766(), false)
                    : loader.method_19744(sound.method_4776().method_4766(), false)).join()) {
                AudioFormat format = stream.method_19719();
                stream.method_19720(format.getFrameSize() * (int) format.getFrameRate());
            } catch (Exception exception) {
                return;
            }
        }
        played.add(String.valueOf(sound.method_4775()));
        playing.add(sound);
    }

    public void method_4870(class_1113 sound) {
        playing.remove(sound);
    }

    public void method_4881() {
        played.add("stopAll");
        playing.clear();
    }

    /** Stand-in: one client tick of the playing sounds. */
    public void tick() {
        for (class_1113 sound : List.copyOf(playing)) {
            if (sound instanceof class_1117 tickable) {
                if (tickable.method_4793()) playing.remove(sound);
                else tickable.method_16896();
            }
        }
    }
}
