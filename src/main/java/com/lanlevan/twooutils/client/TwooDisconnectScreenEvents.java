/*
 * Swaps a class_419 disconnect screen for TwooDisconnectScreen when its reason text contains the
 * marker. Each client tick remembers the current server data whose field_3761 is non-blank, so a
 * target remains available when method_1558 returns null at disconnect time. On screen opening,
 * the reason and parent are read from class_419 by reflection, the parent falling back to the
 * screen being left and then a new class_442. The reflected fields are looked up lazily and cached
 * in static fields.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.ModMain;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_419;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_642;
import net.minecraft.class_9812;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "twoutilsmod", value = Dist.CLIENT)
public final class TwooDisconnectScreenEvents {
    /**
     * Matched anywhere in the reason's plain text; messages without it keep the vanilla screen.
     */
    private static final String MARKER = "TWOO SERVER CORE";

    private static Field reasonField;
    private static Field parentField;
    /**
     * Kept across disconnects and overwritten only by another entry with a non-blank address.
     */
    private static class_642 lastServerData;

    private TwooDisconnectScreenEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent.Post event) {
        class_310 minecraft = class_310.method_1551();
        class_642 currentServer = minecraft.method_1558();

        // Blank or missing addresses are skipped so they cannot replace a usable earlier entry.
        if (currentServer != null && currentServer.field_3761 != null && !currentServer.field_3761.isBlank()) {
            lastServerData = currentServer;
        }
    }

    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        if (!(event.getNewScreen() instanceof class_419 disconnectedScreen)) {
            return;
        }

        class_2561 reason = readReason(disconnectedScreen);
        // If reflection found nothing or the marker is absent, the event is left untouched.
        if (reason == null || !reason.getString().contains(MARKER)) {
            return;
        }

        class_437 parent = readParent(disconnectedScreen);
        if (parent == null) {
            parent = event.getCurrentScreen();
        }
        if (parent == null) {
            parent = new class_442();
        }

        // The live server data is preferred; the remembered one is used only when none is current.
        class_642 serverData = class_310.method_1551().method_1558();
        if (serverData == null) {
            serverData = lastServerData;
        }

        event.setNewScreen(new TwooDisconnectScreen(parent, reason, serverData));
    }

    private static class_2561 readReason(class_419 screen) {
        // The reason is kept in the screen's class_9812, as its one class_2561 field; it is found
        // by type, since the record's member names differ between mappings.
        Object info = readField(screen, getReasonField());
        if (info == null) {
            return null;
        }
        for (Field field : info.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && field.getType() == class_2561.class) {
                field.setAccessible(true);
                Object value = readField(info, field);
                // Only the first non-static class_2561 field is tried; a null value yields null
                // rather than a further search.
                return value instanceof class_2561 component ? component : null;
            }
        }
        return null;
    }

    private static class_437 readParent(class_419 screen) {
        Object value = readField(screen, getParentField());
        return value instanceof class_437 parent ? parent : null;
    }

    private static Object readField(Object owner, Field field) {
        if (field == null) {
            return null;
        }

        try {
            // On IllegalAccessException the failure is logged at debug level and null is returned,
            // which callers treat as not found.
            return field.get(owner);
        } catch (IllegalAccessException exception) {
            ModMain.LOGGER.debug("Could not read TwooUtils disconnect screen field.", exception);
            return null;
        }
    }

    private static Field getReasonField() {
        // Cached after the first lookup; a failed lookup stores null, so the search repeats on the
        // next call.
        if (reasonField == null) {
            reasonField = findField("field_52131", "info", class_9812.class);
        }

        return reasonField;
    }

    private static Field getParentField() {
        if (parentField == null) {
            parentField = findField("field_2456", "parent", class_437.class);
        }

        return parentField;
    }

    /**
     * Tries the intermediary name, then the yarn name, then the first non-static declared field
     * of a matching type. Whatever is found is made accessible before being returned.
     */
    private static Field findField(String intermediaryName, String yarnName, Class<?> fieldType) {
        Field field = findNamedField(intermediaryName, fieldType);
        if (field == null) {
            field = findNamedField(yarnName, fieldType);
        }
        if (field == null) {
            field = findFirstFieldOfType(fieldType);
        }
        if (field != null) {
            field.setAccessible(true);
        }
        return field;
    }

    private static Field findNamedField(String name, Class<?> fieldType) {
        try {
            Field field = class_419.class.getDeclaredField(name);
            // A field with the right name but an unrelated type counts as missing, letting
            // findField move on to the next strategy.
            return fieldType.isAssignableFrom(field.getType()) ? field : null;
        } catch (NoSuchFieldException exception) {
            return null;
        }
    }

    private static Field findFirstFieldOfType(Class<?> fieldType) {
        // getDeclaredFields has no specified order, so with several matching fields the choice is
        // whichever the runtime lists first.
        for (Field field : class_419.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }

            if (fieldType.isAssignableFrom(field.getType())) {
                return field;
            }
        }

        return null;
    }
}
