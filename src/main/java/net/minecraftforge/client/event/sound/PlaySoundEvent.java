/*
 * Mutable holder for a sound stored as an untyped Object; it stays null until setSound is called.
 */
package net.minecraftforge.client.event.sound;

public class PlaySoundEvent {
    private Object sound;

    public Object getSound() {
        return sound;
    }

    public void setSound(Object sound) {
        this.sound = sound;
    }
}
