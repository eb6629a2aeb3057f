/*
 * Empty class used as the GUI type passed to overlay callbacks.
 */
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {
}
