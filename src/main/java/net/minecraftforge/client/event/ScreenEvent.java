/*
 * Event hierarchy for screen changes, in which each event holds the screen it concerns. Init.Post
 * wraps a Consumer, so addListener passes each widget straight to whatever its creator supplied
 * and keeps no list of its own. Opening records both the current and the incoming screen. Handlers
 * may replace the incoming screen with setNewScreen, so whoever fires the event should read
 * getNewScreen afterward to see the result.
 */
package net.minecraftforge.client.event;

import java.util.function.Consumer;

import net.minecraft.class_364;
import net.minecraft.class_437;

public class ScreenEvent {
    private final class_437 screen;

    protected ScreenEvent(class_437 screen) {
        this.screen = screen;
    }

    public class_437 getScreen() {
        return screen;
    }

    public static class Init extends ScreenEvent {
        protected Init(class_437 screen) {
            super(screen);
        }

        public static class Post extends Init {
            private final Consumer<class_364> listenerConsumer;

            public Post(class_437 screen, Consumer<class_364> listenerConsumer) {
                super(screen);
                this.listenerConsumer = listenerConsumer;
            }

            public void addListener(class_364 listener) {
                this.listenerConsumer.accept(listener);
            }
        }
    }

    public static class Opening extends ScreenEvent {
        private final class_437 currentScreen;
        private class_437 newScreen;

        public Opening(class_437 currentScreen, class_437 newScreen) {
            // The base screen is set to the incoming screen once and never changes, so getScreen
            // keeps returning the original even after setNewScreen swaps newScreen.
            super(newScreen);
            this.currentScreen = currentScreen;
            this.newScreen = newScreen;
        }

        public class_437 getCurrentScreen() {
            return currentScreen;
        }

        public class_437 getNewScreen() {
            return newScreen;
        }

        public void setNewScreen(class_437 newScreen) {
            this.newScreen = newScreen;
        }
    }
}
