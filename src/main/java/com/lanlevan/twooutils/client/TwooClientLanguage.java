/*
 * Converts Spanish client messages into English at runtime, but only while the configured game
 * language code starts with "en_". Three static ordered tables are filled once by the static
 * initializer and only read afterwards. translate trims surrounding whitespace and hands the core
 * text to translateCore. translateCore returns the language object's own entry when one exists for
 * the text. Otherwise it rewrites the core with at most one prefix, at most one suffix and every
 * infix, in that order, and translate reattaches the original whitespace.
 */
package com.lanlevan.twooutils.client;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2477;
import net.minecraft.class_310;

/**
 * Runtime Spanish-to-English mapper for client text, used when the game language is English.
 */
public final class TwooClientLanguage {
    /**
     * Keys are matched against the start of the text. Insertion order is kept, and only the first
     * matching key is used, so a longer key that begins with a shorter one must be registered
     * before it, as "Punto seleccionado: " is before "Punto ".
     */
    private static final Map<String, String> PREFIXES = new LinkedHashMap<>();
    /**
     * Keys are matched against the end of the original text, and only the first match in insertion
     * order is applied.
     */
    private static final Map<String, String> SUFFIXES = new LinkedHashMap<>();
    /**
     * Every key here is replaced everywhere it occurs, one entry after another, so a later entry
     * sees the output of the earlier ones.
     */
    private static final Map<String, String> INFIXES = new LinkedHashMap<>();

    static {
        // Prefix keys mostly end in a space or colon so that only whole leading words match;
        // "Corte " does not match "Corte: 3" because the character after "Corte" differs.
        prefix("Pagina ", "Page ");
        prefix("Jugadores online: ", "Players online: ");
        prefix("Jugadores conectados: ", "Connected players: ");
        prefix("Jugadores: ", "Players: ");
        prefix("Moderacion e inventarios | Online: ", "Moderation and inventories | Online: ");
        prefix("Jugador seleccionado: ", "Selected player: ");
        prefix("Conectados: ", "Connected: ");
        prefix("Camaras asignadas: ", "Assigned cameras: ");
        prefix("Camaras: ", "Cameras: ");
        prefix("Perfil activo: ", "Active profile: ");
        prefix("Perfil aplicado: ", "Profile applied: ");
        prefix("Perfil borrado: ", "Profile deleted: ");
        prefix("Perfil creado: ", "Profile created: ");
        prefix("Perfil eliminado. Activo: ", "Profile deleted. Active: ");
        prefix("Perfil exportado: ", "Profile exported: ");
        prefix("Perfil guardado: ", "Profile saved: ");
        prefix("Perfil importado: ", "Profile imported: ");
        prefix("Perfil renombrado: ", "Profile renamed: ");
        prefix("Perfil: ", "Profile: ");
        prefix("JSON de cinematica no valido: ", "Invalid cinematic JSON: ");
        prefix("Punto seleccionado: ", "Selected point: ");
        prefix("Punto anadido en ", "Point added to ");
        prefix("Punto de camara guardado en ", "Camera point saved to ");
        prefix("Puntos de ", "Points in ");
        prefix("Duracion: ", "Duration: ");
        prefix("Duracion por defecto guardada: ", "Default duration saved: ");
        prefix("Tiempo: ", "Time: ");
        prefix("Tiempo anadido: ", "Time added: ");
        prefix("Tiempo fijado a ", "Time set to ");
        prefix("Tiempo reiniciado a ", "Time reset to ");
        prefix("Tiempo reiniciado para ", "Time reset for ");
        prefix("Online: ", "Online: ");
        prefix("Online ", "Online ");
        prefix("Descargando ", "Downloading ");
        prefix("Descarga enviada a ", "Download sent to ");
        prefix("Descargados: ", "Downloaded: ");
        prefix("Descargando Contenido adicional: ", "Downloading additional content: ");
        prefix("Aplicando Parches (", "Applying patches (");
        prefix("Broadcast enviado: ", "Broadcast sent: ");
        prefix("Audio guardado: ", "Audio saved: ");
        prefix("Video guardado: ", "Video saved: ");
        prefix("Video listo para ", "Video ready for ");
        prefix("Contenido listo para ", "Content ready for ");
        prefix("Pre-descarga global iniciada", "Global pre-download started");
        prefix("Pre-descarga global de video iniciada", "Global video pre-download started");
        prefix("Volumen global ajustado a ", "Global volume set to ");
        prefix("Emotes encontrados: ", "Emotes found: ");
        prefix("Buscando emotes de ", "Searching emotes from ");
        prefix("Votacion activa #", "Active vote #");
        prefix("Cinematica preparada para ", "Cinematic prepared for ");
        prefix("Cinematica ", "Cinematic ");
        prefix("Corte ", "Cut ");
        prefix("Corte: ", "Cut: ");
        prefix("Movimiento: ", "Movement: ");
        prefix("Tramo ", "Segment ");
        prefix("Altura del punto ", "Point height ");
        prefix("Camara avanzada del punto ", "Advanced camera for point ");
        prefix("Configuracion guardada. ", "Configuration saved. ");
        prefix("Reset aceptaciones: ", "Acceptance reset: ");
        prefix("Servidores guardados: ", "Saved servers: ");
        prefix("Mod Borrado o Actualizado: ", "Deleted or updated mod: ");
        prefix("El servidor de actualizaciones respondio ", "The update server responded ");
        prefix("La descarga respondio ", "The download responded ");
        prefix("No se pudo comprobar actualizaciones: ", "Could not check for updates: ");
        prefix("No se pudo comprobar el modpack: ", "Could not check the modpack: ");
        prefix("No se pudo descargar el modpack: ", "Could not download the modpack: ");
        prefix("No se pudo descargar: ", "Could not download: ");
        prefix("No se pudo abrir el instalador: ", "Could not open the installer: ");
        prefix("No se pudo revisar la ultima lista: ", "Could not check the latest list: ");
        prefix("Nueva version disponible: ", "New version available: ");
        prefix("Nueva version ", "New version ");
        prefix("Error descargando contenido", "Error downloading content");
        prefix("Tu mensaje contiene una palabra bloqueada: ", "Your message contains a blocked word: ");
        prefix("Tienes slow mode. Espera ", "Slow mode is enabled. Wait ");
        prefix("Espera ", "Wait ");
        prefix("Bloqueado ", "Blocked ");
        prefix("El perfil alcanzo el limite de ", "The profile reached the limit of ");
        prefix("Modo Serie bloqueo una palabra sensible: ", "Series Mode blocked a sensitive word: ");
        prefix("Aplicacion automatica activada y enviada a ", "Automatic application enabled and sent to ");
        prefix("Tu tiempo fue reiniciado a ", "Your time was reset to ");
        prefix("Sonido ambiental: ", "Ambient sound: ");
        prefix("Punto ", "Point ");
        prefix("Ajustes del punto | ", "Point settings | ");
        prefix("Objetivo de jugadores", "Player target");
        prefix("Cuentan: ", "Counted: ");
        prefix("Grupo creado: ", "Group created: ");
        prefix("Grupo eliminado: ", "Group deleted: ");
        prefix("Bypass Anti-PVP activado para ", "Anti-PVP bypass enabled for ");
        prefix("Bypass Anti-PVP quitado a ", "Anti-PVP bypass removed from ");
        prefix("GRUPO: ", "GROUP: ");

        // Suffix keys start with a space so the variable part, usually a player name, stays
        // untouched: "Steve entro al servidor." becomes "Steve joined the server.".
        suffix(" entro al servidor.", " joined the server.");
        suffix(" salio del servidor.", " left the server.");
        suffix(" ya esta actualizado.", " is already up to date.");
        suffix(" ya no cuenta para el evento.", " no longer counts toward the event.");
        suffix(" vuelve a contar para el evento.", " counts toward the event again.");
        suffix(" ahora es camara.", " is now a camera operator.");
        suffix(" ya no es camara.", " is no longer a camera operator.");
        suffix(" tiene bypass del Live.", " has Live bypass.");
        suffix(" vuelve a recibir el Live.", " receives the Live feed again.");
        suffix(" ahora vera las cinematicas en vista previa.", " will now see cinematics in preview mode.");
        suffix(" vuelve a recibir las cinematicas a pantalla completa.", " receives cinematics in fullscreen again.");
        suffix(" reinicio su tiempo.", " reset their time.");
        suffix(" activo test de 10s.", " started the 10-second test.");
        suffix(" actualizo el entorno Skybox 3D.", " updated the 3D Skybox environment.");
        suffix(" actualizo las auroras globales.", " updated the global auroras.");
        suffix(" actualizo el tema visual.", " updated the visual theme.");
        suffix(" actualizo Modo Serie.", " updated Series Mode.");
        suffix(" aplico texturepack global.", " applied the global texture pack.");
        suffix(" desactivo el texturepack global.", " disabled the global texture pack.");
        suffix(" verifico texturepack global.", " verified the global texture pack.");
        suffix(" cerro una votacion.", " closed a vote.");
        suffix(" ajustes de chat guardados.", " saved the chat settings.");
        suffix(" comando bloqueado por Modo Serie.", " command blocked by Series Mode.");
        suffix(" mas...", " more...");
        suffix(" ahora esta sin grupo y protegido.", " is now ungrouped and protected.");
        suffix(" Sus jugadores quedan protegidos.", " Its players are now protected.");

        // The two-space " puntos  |  " entry is listed before " puntos | ", so wider spacing is
        // rewritten before the narrower pattern is searched.
        infix(" puntos  |  ", " points  |  ");
        infix(" puntos | ", " points | ");
        infix(" puntos.", " points.");
        infix(" jugador(es) con bypass; iniciando sin precarga global.", " bypassed player(s); starting without global preloading.");
        infix(" jugador(es); ", " player(s); ");
        infix(" jugador(es).", " player(s).");
        infix(": test completado, vuelve en ", ": test completed, return in ");
        infix("TIEMPO AGOTADO", "TIME EXHAUSTED");
        infix("ACCESO EN ESPERA", "ACCESS ON HOLD");
        infix(" para todos los jugadores guardados (", " for all saved players (");
        infix(" antes de volver a hablar.", " before speaking again.");
        infix(" bloqueado, vuelve en ", " blocked, return in ");
        infix(" | Tiempo: ", " | Time: ");
        infix(": aplico perfil ", ": applied profile ");
        infix(": borro perfil ", ": deleted profile ");
        infix(": guardo perfil ", ": saved profile ");
        infix(": lanzo votacion: ", ": launched vote: ");
        infix(": bloqueado por Modo Serie.", ": blocked by Series Mode.");
        infix(": activo descarga automatica de texturepack.", ": enabled automatic texture-pack downloads.");
        infix(": desactivo descarga automatica de texturepack.", ": disabled automatic texture-pack downloads.");
        infix(": activo aplicacion automatica de texturepack.", ": enabled automatic texture-pack application.");
        infix(": desactivo aplicacion automatica de texturepack.", ": disabled automatic texture-pack application.");
        infix(" actualizo FOV y rotacion del punto ", " updated FOV and rotation for point ");
        infix(" actualizo un punto de cinematica.", " updated a cinematic point.");
        infix(" anadio punto desde Cinema ingame.", " added a point from ingame Cinema.");
        infix(" elimino punto desde Cinema ingame.", " removed a point from ingame Cinema.");
        infix(" creo perfil de cinematica ", " created cinematic profile ");
        infix(" renombro perfil de cinematica ", " renamed cinematic profile ");
        infix(" elimino un perfil de cinematica.", " deleted a cinematic profile.");
        infix(" importo un perfil de cinematica.", " imported a cinematic profile.");
        infix(" exporto la cinematica ", " exported cinematic ");
        infix(" guardo un punto de camara.", " saved a camera point.");
        infix(" elimino un punto de camara.", " deleted a camera point.");
        infix(" guardo duracion del director.", " saved the director duration.");
        infix(" lanzo cinematica de camara ", " launched camera cinematic ");
        infix(" detuvo la cinematica de camara.", " stopped the camera cinematic.");
        infix(" lanzo ruta desde Cinema ingame.", " launched the route from ingame Cinema.");
        infix(" detuvo ruta desde Cinema ingame.", " stopped the route from ingame Cinema.");
        infix(" limpio ruta desde Cinema ingame.", " cleared the route from ingame Cinema.");
        infix(" limpio el director de camara.", " cleared the camera director.");
        infix(" salio de Cinema ingame.", " exited ingame Cinema.");
        infix(" activo Cinema ingame.", " enabled ingame Cinema.");
        infix(" asignado al grupo ", " assigned to group ");
        infix(" miembro(s)", " member(s)");
    }

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private TwooClientLanguage() {
    }

    /**
     * Returns null, empty text and every text unchanged whenever isEnglish is false, so callers
     * can pass any string without checking first.
     */
    public static String translate(String text) {
        if (text == null || text.isEmpty() || !isEnglish()) return text;

        // Fetched once per call and passed into translateCore instead of being looked up there.
        class_2477 language = class_2477.method_10517();
        // start and end bound the text without its leading and trailing whitespace, so keys such
        // as "Pagina " still match inside padded labels.
        int start = 0;
        int end = text.length();
        while (start < end && Character.isWhitespace(text.charAt(start))) start++;
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) end--;
        // For "  Pagina 2 " the core is "Pagina 2", with start 2 and end 10.
        String core = text.substring(start, end);
        // Whitespace-only input leaves an empty core and is returned unchanged, without touching
        // the tables.
        if (core.isEmpty()) return text;

        String translated = translateCore(core, language);
        // The trimmed whitespace is put back around the result, so "  Pagina 2 " becomes "  Page 2
        // " and the layout is kept.
        return text.substring(0, start) + translated + text.substring(end);
    }

    /**
     * Expects text with no leading or trailing whitespace. A string that matches no key is
     * returned unchanged.
     */
    private static String translateCore(String text, class_2477 language) {
        // An entry known to the language object takes precedence, and its value is returned
        // without applying any table rule.
        if (language.method_4678(text)) return language.method_48307(text);
        // out begins as the input so a text with no matching prefix still reaches the suffix and
        // infix steps.
        String out = text;

        // Prefix matching tests the untouched input, and the loop stops at the first key that
        // fits.
        for (Map.Entry<String, String> entry : PREFIXES.entrySet()) {
            if (text.startsWith(entry.getKey())) {
                // Only the matched lead is replaced and the rest is kept: "Jugadores: 5" becomes
                // "Players: 5".
                out = entry.getValue() + text.substring(entry.getKey().length());
                break;
            }
        }
        // The test uses the input while the cut is made on out. The prefix step only changed the
        // front, so the ending still has the key's length there.
        for (Map.Entry<String, String> entry : SUFFIXES.entrySet()) {
            if (text.endsWith(entry.getKey())) {
                // With "Punto 3 mas..." the prefix step gives "Point 3 mas..." and this cut gives
                // "Point 3 more...".
                out = out.substring(0, out.length() - entry.getKey().length()) + entry.getValue();
                break;
            }
        }
        // All infix entries run even after a prefix or suffix matched, so one message can collect
        // several replacements, such as "Ruta: 4 puntos | 12s" becoming "Ruta: 4 points | 12s".
        for (Map.Entry<String, String> entry : INFIXES.entrySet()) {
            out = out.replace(entry.getKey(), entry.getValue());
        }

        if (text.startsWith("Tiempo reiniciado a ")) out = out.replace(" para ", " for ");
        return out;
    }

    /**
     * Each link of the chain is null-checked, so it returns false instead of throwing when the
     * client instance or its settings are not available yet.
     */
    private static boolean isEnglish() {
        class_310 minecraft = class_310.method_1551();
        // The check is case-insensitive and needs the underscore, so codes such as "EN_GB" match
        // while a bare "en" does not.
        return minecraft != null
                && minecraft.field_1690 != null
                && minecraft.field_1690.field_1883 != null
                && minecraft.field_1690.field_1883.toLowerCase(Locale.ROOT).startsWith("en_");
    }

    /**
     * Called only from the static initializer. Putting an existing key again would replace its
     * target but keep the key's first position in the order.
     */
    private static void prefix(String source, String target) { PREFIXES.put(source, target); }
    private static void suffix(String source, String target) { SUFFIXES.put(source, target); }
    private static void infix(String source, String target) { INFIXES.put(source, target); }
}
