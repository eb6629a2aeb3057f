package net.minecraftforge.client.event;

public class RenderHandEvent {
    /**
     * Starts false and is only stored here; whoever fires the event reads isCanceled.
     */
    private boolean canceled;

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
}
