/*
 * Wraps a command's brigadier parse results together with a mutable cancel flag, false by default,
 * which handlers can set and the firing code can read back.
 */
package net.minecraftforge.event;

import com.mojang.brigadier.ParseResults;

import net.minecraft.class_2168;

public class CommandEvent {
    private final ParseResults<class_2168> parseResults;
    private boolean canceled;

    public CommandEvent(ParseResults<class_2168> parseResults) {
        this.parseResults = parseResults;
    }

    public ParseResults<class_2168> getParseResults() {
        return parseResults;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
}
