/*
 * Keeps named director placement plans for a server and saves them as saved data looked up by
 * DATA_NAME. Each plan holds an enabled flag, a return-to-origin flag, a list of points and a set
 * of excluded player UUIDs. Callers read with getPlan and change plans through putPlan,
 * renameProfile and removeProfile, which check names and contents and then call method_80. load
 * rebuilds plans from the "Plans" list, counting and skipping bad or repeated entries instead of
 * failing, and method_75 writes the same layout back.
 */
package com.lanlevan.twooutils.cinematic;

import com.lanlevan.twooutils.ModMain;
import com.lanlevan.twooutils.util.TwooSavedDataType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public final class DirectorPlacementData extends class_18 {
    public enum Mode { FREE, FIXED, SEATED }
    /**
     * anchor and seatIndex carry data only in SEATED mode; validPoint requires other modes to hold
     * field_10980 and -1. assignedPlayer may be null, meaning nobody is bound to the point.
     */
    public record Point(UUID id, String dimension, double x, double y, double z, float yaw, float pitch, Mode mode, class_2338 anchor, int seatIndex, UUID assignedPlayer) {
        /**
         * A non-null anchor is replaced by the result of method_10062 before it is stored; a null
         * anchor passes through here and is rejected later by validPoint.
         */
        public Point { if (anchor != null) anchor = anchor.method_10062(); }
    }
    public record Plan(boolean enabled, boolean returnToOrigin, List<Point> points, Set<UUID> excluded) {
        /**
         * Null collections or null elements throw. Set.copyOf does not keep the insertion order
         * that loadPlan builds, so the excluded order is not stable.
         */
        public Plan { if (points == null || excluded == null || points.stream().anyMatch(Objects::isNull) || excluded.stream().anyMatch(Objects::isNull)) throw new IllegalArgumentException("El plan contiene datos nulos."); points = List.copyOf(points); excluded = Set.copyOf(excluded); }
    }
    /**
     * MAX_BLEACHER_SEATS bounds seatIndex to 0..255, and MAX_PROFILE_NAME counts UTF-16 chars of a
     * profile name.
     */
    public static final int MAX_POINTS=256, MAX_BLEACHER_SEATS=256, MAX_EXCLUDED=512, MAX_PROFILE_NAME=64;
    /**
     * Caps how many profiles exist, but putPlan may still replace an existing profile when the cap
     * is reached.
     */
    private static final int MAX_PLANS=256;
    /**
     * Absolute bounds: horizontal applies to x and z, vertical to y, and both apply to seated
     * anchors too.
     */
    private static final double MAX_HORIZONTAL=29_999_984, MAX_VERTICAL=20_000_000;
    private static final String DATA_NAME="twoutilsmod_director_placements";
    /**
     * Ties DATA_NAME to the no-argument constructor for fresh data and to load for stored data.
     */
    private static final class_18.class_8645<DirectorPlacementData> TYPE=TwooSavedDataType.create(DATA_NAME,DirectorPlacementData::new,DirectorPlacementData::load);
    /**
     * Returned for unknown profiles and never stored, so reading a missing profile does not create
     * it.
     */
    private static final Plan EMPTY=new Plan(false,false,List.of(),Set.of());
    /**
     * Insertion order decides save order; a renamed plan moves to the end, so A,B,C with A renamed
     * to D becomes B,C,D.
     */
    private final Map<String, Plan> plans=new LinkedHashMap<>();
    /**
     * Identifies one seat, so two seated points on the same anchor and index in one dimension
     * count as a repeat.
     */
    private record SeatKey(String dimension,class_2338 anchor,int index){}
    public static DirectorPlacementData get(MinecraftServer s){return s.method_30002().method_17983().method_17924(TYPE,DATA_NAME);}
    /**
     * An invalid name still throws, even though an unknown valid name just yields EMPTY.
     */
    public Plan getPlan(String profile){validateProfile(profile);return plans.getOrDefault(profile,EMPTY);}
    /**
     * The cap only blocks new names: with 256 plans, overwriting an existing profile succeeds but
     * a 257th name throws.
     */
    public void putPlan(String profile,Plan plan){validateProfile(profile);validate(plan);if(!plans.containsKey(profile)&&plans.size()>=MAX_PLANS)throw new IllegalArgumentException("Se ha alcanzado el limite de planes de posiciones.");plans.put(profile,plan);method_80();}
    /**
     * Same name or a missing old name returns silently with nothing marked; an existing new name
     * throws before anything moves.
     */
    public void renameProfile(String oldName,String newName){validateProfile(oldName);validateProfile(newName);if(oldName.equals(newName)||!plans.containsKey(oldName))return;if(plans.containsKey(newName))throw new IllegalArgumentException("Ya existe un plan de posiciones con ese nombre.");plans.put(newName,plans.remove(oldName));method_80();}
    /**
     * method_80 runs only when a plan was actually removed.
     */
    public void removeProfile(String profile){validateProfile(profile);if(plans.remove(profile)!=null)method_80();}
    /**
     * Rejects null, whitespace-only names, names over 64 chars and any ISO control character.
     */
    public static void validateProfile(String profile){if(profile==null||profile.isBlank()||profile.length()>MAX_PROFILE_NAME||profile.chars().anyMatch(Character::isISOControl))throw new IllegalArgumentException("Nombre de cinematica invalido (maximo 64 caracteres).");}
    /**
     * The dimension must parse with method_12829 and print back as exactly the same string, so a
     * form that parses but prints differently fails. Pitch must lie within ±90, while yaw only has
     * to be finite. Anchor coordinates are widened to long before Math.abs, so Integer.MIN_VALUE
     * cannot wrap to a negative value and pass.
     */
    public static boolean validPoint(Point p){if(p==null||p.id()==null||p.mode()==null||p.anchor()==null||p.dimension()==null||p.dimension().length()>256)return false;class_2960 d=class_2960.method_12829(p.dimension());if(d==null||d.method_12836().isEmpty()||d.method_12832().isEmpty()||!d.toString().equals(p.dimension())||!Double.isFinite(p.x())||!Double.isFinite(p.y())||!Double.isFinite(p.z())||Math.abs(p.x())>MAX_HORIZONTAL||Math.abs(p.z())>MAX_HORIZONTAL||Math.abs(p.y())>MAX_VERTICAL||!Float.isFinite(p.yaw())||!Float.isFinite(p.pitch())||Math.abs(p.pitch())>90f)return false;return p.mode()==Mode.SEATED?(p.seatIndex()>=0&&p.seatIndex()<MAX_BLEACHER_SEATS&&Math.abs((long)p.anchor().method_10263())<=MAX_HORIZONTAL&&Math.abs((long)p.anchor().method_10260())<=MAX_HORIZONTAL&&Math.abs((long)p.anchor().method_10264())<=MAX_VERTICAL):(p.anchor().equals(class_2338.field_10980)&&p.seatIndex()==-1);}
    /**
     * Throws on the first failing point in list order. Ids, assigned players and seat keys must
     * each be unique within the plan; non-seated points are not checked against each other for
     * seats.
     */
    public static void validate(Plan plan){if(plan==null||plan.points().size()>MAX_POINTS||plan.excluded().size()>MAX_EXCLUDED)throw new IllegalArgumentException("El plan permite hasta 256 posiciones y 512 exclusiones.");Set<UUID>ids=new HashSet<>(),players=new HashSet<>();Set<SeatKey>seats=new HashSet<>();for(Point p:plan.points()){if(!validPoint(p))throw new IllegalArgumentException("La posicion contiene coordenadas, dimension o asiento invalidos.");if(!ids.add(p.id()))throw new IllegalArgumentException("Hay identificadores de posicion repetidos.");if(p.assignedPlayer()!=null&&!players.add(p.assignedPlayer()))throw new IllegalArgumentException("Un jugador no puede tener dos posiciones asignadas.");if(p.mode()==Mode.SEATED&&!seats.add(new SeatKey(p.dimension(),p.anchor(),p.seatIndex())))throw new IllegalArgumentException("La misma plaza de grada no puede repetirse.");}}
    /**
     * Only the first MAX_PLANS entries are read and the rest are counted as skipped: 300 entries
     * give 44 skipped, plus any bad ones among the first 256. For repeated names the first entry
     * wins. One warning covers all skips.
     */
    public static DirectorPlacementData load(class_2487 tag,class_7225.class_7874 registries){DirectorPlacementData data=new DirectorPlacementData();class_2499 list=tag.method_10554("Plans",10);int skipped=Math.max(0,list.size()-MAX_PLANS);for(int i=0;i<list.size()&&i<MAX_PLANS;i++){class_2487 e=list.method_10602(i);String name=e.method_10558("Name");try{validateProfile(name);if(data.plans.containsKey(name)){skipped++;continue;}Plan plan=loadPlan(e,name);validate(plan);data.plans.put(name,plan);}catch(IllegalArgumentException ex){skipped++;}}if(skipped>0)ModMain.LOGGER.warn("Se omitieron {} planes de posicion del Director invalidos o repetidos.",skipped);return data;}
    /**
     * Applies the same checks as validate but drops offending points instead of failing the plan,
     * so the result then passes validate. Errors from loadPoint, parseUuid, Mode.valueOf or
     * UUID.fromString are caught per entry. Repeated excluded UUIDs merge into the set without
     * being counted as skipped.
     */
    private static Plan loadPlan(class_2487 tag,String profile){List<Point>points=new ArrayList<>();Set<UUID>ids=new HashSet<>(),players=new HashSet<>();Set<SeatKey>seats=new HashSet<>();class_2499 list=tag.method_10554("Points",10);int skipped=Math.max(0,list.size()-MAX_POINTS);for(int i=0;i<list.size()&&i<MAX_POINTS;i++){try{class_2487 e=list.method_10602(i);Point p=loadPoint(e);SeatKey seat=p.mode()==Mode.SEATED?new SeatKey(p.dimension(),p.anchor(),p.seatIndex()):null;if(!validPoint(p)||ids.contains(p.id())||(p.assignedPlayer()!=null&&players.contains(p.assignedPlayer()))||(seat!=null&&seats.contains(seat))){skipped++;continue;}ids.add(p.id());if(p.assignedPlayer()!=null)players.add(p.assignedPlayer());if(seat!=null)seats.add(seat);points.add(p);}catch(IllegalArgumentException ex){skipped++;}}Set<UUID>excluded=new LinkedHashSet<>();class_2499 ex=tag.method_10554("Excluded",8);skipped+=Math.max(0,ex.size()-MAX_EXCLUDED);for(int i=0;i<ex.size()&&i<MAX_EXCLUDED;i++){try{excluded.add(parseUuid(ex.method_10608(i)));}catch(IllegalArgumentException invalid){skipped++;}}if(skipped>0)ModMain.LOGGER.warn("Se omitieron {} posiciones o exclusiones invalidas del Director en {}.",skipped,profile);return new Plan(tag.method_10577("Enabled"),tag.method_10577("ReturnToOrigin"),points,excluded);}
    // Tag type 99 accepts any numeric tag; 3 is int, 8 is string.
    private static Point loadPoint(class_2487 e){String[]numbers={"X","Y","Z","Yaw","Pitch"};for(String n:numbers)if(!e.method_10573(n,99))throw new IllegalArgumentException("Coordenadas incompletas.");Mode mode=Mode.valueOf(e.method_10558("Mode"));if(mode==Mode.SEATED&&(!e.method_10573("AnchorX",3)||!e.method_10573("AnchorY",3)||!e.method_10573("AnchorZ",3)||!e.method_10573("SeatIndex",3)))throw new IllegalArgumentException("Plaza de grada incompleta.");if(e.method_10545("AssignedPlayer")&&!e.method_10573("AssignedPlayer",8))throw new IllegalArgumentException("El jugador asignado tiene un identificador invalido.");UUID assigned=e.method_10573("AssignedPlayer",8)?parseUuid(e.method_10558("AssignedPlayer")):null;return new Point(parseUuid(e.method_10558("Id")),e.method_10558("Dimension"),e.method_10574("X"),e.method_10574("Y"),e.method_10574("Z"),e.method_10583("Yaw"),e.method_10583("Pitch"),mode,mode==Mode.SEATED?new class_2338(e.method_10550("AnchorX"),e.method_10550("AnchorY"),e.method_10550("AnchorZ")):class_2338.field_10980,mode==Mode.SEATED?e.method_10550("SeatIndex"):-1,assigned);}
    // Only the canonical textual form is accepted, so shortened UUID strings are rejected.
    private static UUID parseUuid(String text){UUID id=UUID.fromString(text);if(!id.toString().equalsIgnoreCase(text))throw new IllegalArgumentException("El identificador UUID no tiene un formato valido.");return id;}
    /**
     * Writes the layout load reads; non-seated points omit the anchor and seat keys, and
     * AssignedPlayer is written only when set.
     */
    @Override public class_2487 method_75(class_2487 tag,class_7225.class_7874 registries){class_2499 list=new class_2499();
        // Excluded UUIDs are sorted as strings so the saved order is stable even though the set's
        // own order is not.
        for(var entry:plans.entrySet()){Plan plan=entry.getValue();class_2487 e=new class_2487();e.method_10582("Name",entry.getKey());e.method_10556("Enabled",plan.enabled());e.method_10556("ReturnToOrigin",plan.returnToOrigin());class_2499 points=new class_2499();for(Point p:plan.points()){class_2487 item=new class_2487();item.method_10582("Id",p.id().toString());item.method_10582("Dimension",p.dimension());item.method_10549("X",p.x());item.method_10549("Y",p.y());item.method_10549("Z",p.z());item.method_10548("Yaw",p.yaw());item.method_10548("Pitch",p.pitch());item.method_10582("Mode",p.mode().name());if(p.mode()==Mode.SEATED){item.method_10569("AnchorX",p.anchor().method_10263());item.method_10569("AnchorY",p.anchor().method_10264());item.method_10569("AnchorZ",p.anchor().method_10260());item.method_10569("SeatIndex",p.seatIndex());}if(p.assignedPlayer()!=null)item.method_10582("AssignedPlayer",p.assignedPlayer().toString());points.add(item);}e.method_10566("Points",points);class_2499 excluded=new class_2499();plan.excluded().stream().map(UUID::toString).sorted().forEach(uuid->excluded.add(class_2519.method_23256(uuid)));e.method_10566("Excluded",excluded);list.add(e);}tag.method_10566("Plans",list);return tag;}
}
