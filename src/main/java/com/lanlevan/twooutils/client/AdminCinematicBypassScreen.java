/*
 * Shows a paged admin list of connected players, each with a button that sends a request to switch
 * that player's cinematic bypass, plus paging, back and refresh buttons. The static open method
 * builds the screen from an entry list and an optional message. The layout method creates the
 * buttons for the current scroll offset, and the render method draws the panel, counters and name
 * rows at the same coordinates. Scrolling, whether by wheel or paging buttons, goes through
 * moveScroll, which stores the offset in a static field and lays the buttons out again. Every
 * button sends an action through PlayTimeNetwork; the list shown here is never changed locally.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class AdminCinematicBypassScreen extends class_437
{
  private static final class_2561 TITLE = class_2561.method_43470( "Excepciones de cinematica" );
  private static final int MAX_PANEL_WIDTH = 660;
  private static final int MAX_PANEL_HEIGHT = 420;
  /**
   * Immutable copy of the constructor argument, so later changes to the caller's list do not shift
   * the rows.
   */
  private final List<PlayTimeNetwork.CinematicBypassPlayerEntry> players;
  private final String message;
  private int scroll;
  /**
   * Shared by all instances, so a screen opened with a fresh list starts at the offset the
   * previous one left.
   */
  private static int rememberedScroll;

  private AdminCinematicBypassScreen( List<PlayTimeNetwork.CinematicBypassPlayerEntry> players, String message )
  {
    super( TITLE );
    this.players = List.copyOf( players );
    this.message = message == null ? "" : message;
    // May be out of range for the new list; the layout method clamps it before use.
    this.scroll = rememberedScroll;
  }

  public static void open( List<PlayTimeNetwork.CinematicBypassPlayerEntry> players, String message )
  {
    class_310.method_1551().method_1507( new AdminCinematicBypassScreen( players, message ) );
  }

  @Override
  protected void method_25426()
  {
    int panelWidth = panelWidth();
    int panelHeight = panelHeight();
    int left = (this.field_22789 - panelWidth) / 2;
    int top = (this.field_22790 - panelHeight) / 2;
    int rowLeft = left + 28;
    int rowWidth = panelWidth - 56;
    int rows = visibleRows();
    // Clamp, for example 10 players and 7 visible rows allow offsets 0 to 3.
    this.scroll = Math.max( 0, Math.min( maxScroll(), this.scroll ) );

    for( int index = 0; index < rows && this.scroll + index < this.players.size(); index++ )
    {
      PlayTimeNetwork.CinematicBypassPlayerEntry player = this.players.get( this.scroll + index );
      int y = top + 92 + index * 32;
      // Button width is a third of the row, held between 104 and 146; a 500-wide screen gives row
      // width 432, so 144.
      int buttonWidth = Math.min( 146, Math.max( 104, rowWidth / 3 ) );
      method_37063( new AdminSimpleButton( rowLeft + rowWidth - buttonWidth, y, buttonWidth, 24,
        class_2561.method_43470( player.bypassed() ? "BYPASS: ACTIVO" : "BYPASS: NO" ),
        ignored -> this.toggle( player ), player.bypassed() ) );
    }

    // Paging buttons sit just below the last possible row slot, even when fewer rows are filled.
    int pagingY = top + 92 + rows * 32 + 2;
    AdminSimpleButton previous = new AdminSimpleButton( rowLeft, pagingY, 116, 20,
      class_2561.method_43470( "< Anteriores" ), ignored -> this.moveScroll( -rows ), false );
    // Set true only when earlier rows exist; the next button likewise only below maxScroll.
    previous.field_22763 = this.scroll > 0;
    method_37063( previous );
    AdminSimpleButton next = new AdminSimpleButton( rowLeft + rowWidth - 116, pagingY, 116, 20,
      class_2561.method_43470( "Siguientes >" ), ignored -> this.moveScroll( rows ), false );
    next.field_22763 = this.scroll < this.maxScroll();
    method_37063( next );

    int bottom = top + panelHeight - 34;
    method_37063( new AdminSimpleButton( left + panelWidth / 2 - 144, bottom, 136, 22,
      class_2561.method_43470( "Volver a Director" ), ignored -> this.send( 14, "" ), false ) );
    method_37063( new AdminSimpleButton( left + panelWidth / 2 + 8, bottom, 136, 22,
      class_2561.method_43470( "Actualizar" ), ignored -> this.send( 12, "" ), false ) );
  }

  /**
   * Left empty so only the backdrop drawn in the render method shows.
   */
  @Override
  public void method_25420( class_332 graphics, int mouseX, int mouseY, float partialTick )
  {
  }

  @Override
  public void method_25394( class_332 guiGraphics, int mouseX, int mouseY, float partialTick )
  {
    AdminModuleVisuals.renderBackdrop( guiGraphics, this.field_22789, this.field_22790, 0xFF98B6D1, 12 );
    int panelWidth = panelWidth();
    int panelHeight = panelHeight();
    int left = (this.field_22789 - panelWidth) / 2;
    int top = (this.field_22790 - panelHeight) / 2;
    int rightEdge = left + panelWidth - 28;
    int rowLeft = left + 28;
    int rowWidth = panelWidth - 56;
    this.renderPanel( guiGraphics, left, top, panelWidth, panelHeight );
    guiGraphics.method_27534( this.field_22793, TITLE, this.field_22789 / 2, top + 15, 0xFFF0F1F2 );
    guiGraphics.method_25300( this.field_22793, "El jugador conserva su camara y recibe la produccion en una vista previa.",
      this.field_22789 / 2, top + 38, 0xFF98B6D1 );

    long bypassed = this.players.stream().filter( PlayTimeNetwork.CinematicBypassPlayerEntry::bypassed ).count();
    guiGraphics.method_51433( this.field_22793, "Jugadores conectados: " + this.players.size(), rowLeft, top + 66, 0xFFF0F1F2,
      false );
    String bypassedText = "Con bypass: " + bypassed;
    guiGraphics.method_51433( this.field_22793, bypassedText, rightEdge - this.field_22793.method_1727( bypassedText ), top + 66,
      0xFF91B39A, false );

    // Uses the same geometry as the layout method so names line up with their toggle buttons.
    int rows = this.visibleRows();
    for( int index = 0; index < rows && this.scroll + index < this.players.size(); index++ )
    {
      PlayTimeNetwork.CinematicBypassPlayerEntry player = this.players.get( this.scroll + index );
      int rowTop = top + 92 + index * 32;
      int buttonWidth = Math.min( 146, Math.max( 104, rowWidth / 3 ) );
      int nameWidth = rowWidth - buttonWidth - 10;
      guiGraphics.method_25294( rowLeft, rowTop, rowLeft + nameWidth, rowTop + 24, 0xFF41464D );
      guiGraphics.method_25294( rowLeft, rowTop, rowLeft + 4, rowTop + 24,
        player.bypassed() ? 0xFF91B39A : 0xFF98B6D1 );
      // Name limit is about one character per 6 pixels, at least 12; a name width of 278 allows 46
      // characters.
      guiGraphics.method_51433( this.field_22793, this.trim( player.name(), Math.max( 12, nameWidth / 6 ) ), rowLeft + 12,
        rowTop + 8, 0xFFF0F1F2, false );
    }

    if( this.players.isEmpty() )
    {
      guiGraphics.method_25300( this.field_22793, "No hay jugadores conectados.", this.field_22789 / 2, top + 148, 0xFF98B6D1 );
    }
    if( !this.message.isBlank() )
    {
      guiGraphics.method_25300( this.field_22793, this.trim( this.message, 88 ), this.field_22789 / 2, top + panelHeight - 54,
        0xFF91B39A );
    }
    super.method_25394( guiGraphics, mouseX, mouseY, partialTick );
  }

  @Override
  public boolean method_25401( double mouseX, double mouseY, double scrollX, double delta )
  {
    if( delta != 0 )
    {
      // A negative delta moves down the list by one row, a positive delta moves up.
      this.moveScroll( delta < 0 ? 1 : -1 );
      return true;
    }
    return super.method_25401( mouseX, mouseY, scrollX, delta );
  }

  @Override
  public boolean method_25421()
  {
    return false;
  }

  private void toggle( PlayTimeNetwork.CinematicBypassPlayerEntry player )
  {
    // Action code 13 carries the player's id as text; the shown flag updates only when a new list
    // opens the screen again.
    this.send( 13, player.playerId().toString() );
  }

  private void send( int action, String value )
  {
    // The three extra arguments are fixed for every action sent from this screen.
    PlayTimeNetwork.sendAdminCinematicAction( action, 1, 0, false, value );
  }

  private void moveScroll( int amount )
  {
    int next = Math.max( 0, Math.min( this.maxScroll(), this.scroll + amount ) );
    if( next != this.scroll )
    {
      this.scroll = next;
      rememberedScroll = next;
      // Runs only when the offset really changes, so scrolling at either end triggers no rebuild.
      this.method_41843();
    }
  }

  /**
   * Panel height minus 174 over 32 per row; a 420 panel gives 246 / 32 = 7 rows, a 300 panel gives
   * 3.
   */
  private int visibleRows() { return Math.max( 1, Math.min( 8, (this.panelHeight() - 174) / 32 ) ); }
  private int maxScroll() { return Math.max( 0, this.players.size() - this.visibleRows() ); }
  /**
   * Width follows the screen less 12, held between 340 and 660.
   */
  private int panelWidth() { return Math.max( 340, Math.min( MAX_PANEL_WIDTH, this.field_22789 - 12 ) ); }
  private int panelHeight() { return Math.max( 300, Math.min( MAX_PANEL_HEIGHT, this.field_22790 - 12 ) ); }
  private void renderPanel( class_332 g, int left, int top, int width, int height ) { AdminModuleVisuals.renderPanel( g, left, top, width, height, 0xFF98B6D1, 56 ); }
  private String trim( String value, int maxLength )
  {
    String safe = value == null ? "" : value;
    // Cuts to maxLength including the ellipsis, so "abcdefghij" with 8 becomes "abcde...".
    return safe.length() <= maxLength ? safe : safe.substring( 0, Math.max( 0, maxLength - 3 ) ) + "...";
  }
}
