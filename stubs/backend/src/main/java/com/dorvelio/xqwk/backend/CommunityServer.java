/*
 * Stands in for the community server the app talks to (every endpoint of the app's
 * retrofit/RetrofitService.java): a local replacement on the JDK's HTTP server with in-memory
 * state for one run. seed.json holds only what a property operator enters (villages, buildings,
 * units, rooms, the register of owners, fees, parking lots, banners, news, notifications, the
 * current app version); everything else exists because a request created it. What only an
 * operator, a worker, a gate or a payment provider does comes from the public methods below
 * (also typed on the console, see command()). SMS is a device it lacks: v1/authcode prints
 * "authcode <mobile> <code>" and lastAuthCode(mobile) returns it.
 */
package com.dorvelio.xqwk.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class CommunityServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DTM = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter D = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter YM = DateTimeFormatter.ofPattern("yyyyMM");
    /** code of a refused request; 1 is taken (v1/login: "first login, set a password"). */
    static final int ERR = 2;
    static final Duration CODE_LIFE = Duration.ofMinutes(10);

    // ---------------------------------------------------------------- state (public for tests)

    public static class User {
        public int id;
        public String mobile, passwordHash, nick = "", sex = "", jobs = "", interest = "", marital = "0";
        public String icon, deviceToken, deviceBrand;
        public final List<String[]> tempPlates = new ArrayList<>(); // {id, carno}
    }

    public static class Village {
        public int id;
        public String name, city, district, address;
        JsonObject json;
        final List<Building> buildings = new ArrayList<>();
    }

    public static class Building { public int number; public String name; final List<Unit> units = new ArrayList<>(); }

    public static class Unit { public int id; public String name; final List<Floor> floors = new ArrayList<>(); }

    public static class Floor { public String name; final List<Room> rooms = new ArrayList<>(); }

    public static class Room {
        public String uuid, name, owner, ownerMobile;
        public Village village; public Building building; public Unit unit; public Floor floor;

        public String fullName() { return village.name + " " + building.name + unit.name + name; }
    }

    public static class Fee {
        public String itemName; public double cost, fine;
        Fee(String n, double c, double f) { itemName = n; cost = c; fine = f; }
    }

    public static class Bill {
        public int id; public Room room; public String monthly; public List<Fee> items; public double paid;

        public double payable() { return items.stream().mapToDouble(f -> f.cost + f.fine).sum(); }
        public boolean isPaid() { return paid >= payable() - 0.001; }
    }

    /** A house identification or authorisation: type "0" owner, "1" family, "2" tenant. */
    public static class Rec {
        public int id, userId, whocheck;
        public Room room;
        public String type, status, name, ownerName = "", ownerMobile = "", message = "", created, endtime = "";
    }

    public static class Pass {
        public String id, passwd, roomName, guestName, carno, created;
        public int userId, guestNumber; public Room room; public LocalDateTime end; public boolean used;
    }

    public static class Permit { public String id, roomName, endTime, content, created; public int userId; public Room room; }

    public static class Suggestion {
        public int userId, villageId, star; public String content, created;
        public final List<String> images = new ArrayList<>();
    }

    public static class Repair {
        public String orderid, roomName, content, contacts, mobile, status = "1", voice = "", voiceLength = "", created;
        public String workerName = "", workerMobile = "", workerReport = "", reportStar = "0", reportContent = "";
        public double cost; public int userId, reminders; public Room room; public LocalDateTime begin;
        public List<String> images = new ArrayList<>();
    }

    public static class Listing {
        public int id, userId, housetype, dealtype, status = 1;
        public double cost, acreage;
        public String title, roomName, orientation, room, hall, toilet, description, contacts, mobile, created;
        public Room house; public List<String> images = new ArrayList<>();
    }

    /** A car a user certifies: status 0 pending, 1 certified, 2 rejected. */
    public static class Car { public int id, userId, status; public String carno, papers; }

    public static class Lot {
        public int id, spaces, freeMinutes; public String name; public double lat, lng, hourRate, monthlyFee;
        public List<Integer> months = new ArrayList<>();
    }

    /** A car's stay in a lot, from the gate's entry until it is paid. */
    public static class Session { public String id, carno; public Lot lot; public LocalDateTime in; public boolean paid; }

    /** A payment order: type 1 parking, 2 month card, 3 property fees. */
    public static class Order {
        public String id, channel, payTime = "", carno = "", duration = "", months = "", indate = "";
        public int userId, type; public double amount; public boolean paid;
        public Session session; public Lot lot; public int monthCount; public LocalDate newEnd;
        public List<Bill> bills = new ArrayList<>();
    }

    public static class Notice {
        public int id, villageId; public String type, title, content, created;
        public final Set<Integer> readBy = new HashSet<>(), deletedBy = new HashSet<>();
    }

    static class Item { int id; String title, body, created; }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, String[]> codes = new HashMap<>(); // mobile -> {code, expiry}
    final List<Village> villages = new ArrayList<>();
    final Map<String, Room> rooms = new LinkedHashMap<>();
    final Map<Integer, Bill> bills = new LinkedHashMap<>();
    final List<Rec> recs = new ArrayList<>();
    final List<Pass> passes = new ArrayList<>();
    final List<Permit> permits = new ArrayList<>();
    final List<Suggestion> suggestions = new ArrayList<>();
    final List<Repair> repairs = new ArrayList<>();
    final List<Listing> listings = new ArrayList<>();
    final List<Car> cars = new ArrayList<>();
    final List<Lot> lots = new ArrayList<>();
    final List<Session> sessions = new ArrayList<>();
    final Map<String, LocalDate> monthCards = new HashMap<>(); // carno#lot -> end date
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Notice> notices = new ArrayList<>();
    final List<Item> bannersTop = new ArrayList<>(), news = new ArrayList<>();
    final List<JsonObject> taskbar = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, Color> imageColors = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    String appVersion, appInfo, apkName, wxAppId, wxPartnerId, alipayAppId;
    int mustUpdate, seq;
    Duration clockShift = Duration.ZERO;
    final Random random = new SecureRandom();

    private HttpServer http;
    private ExecutorService pool;
    private final List<Route> routes = new ArrayList<>();

    public CommunityServer() {
        try (InputStream in = CommunityServer.class.getResourceAsStream("/seed.json")) {
            load(JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        routes();
    }

    // ---------------------------------------------------------------- start, stop, console

    public static void main(String[] args) throws Exception {
        CommunityServer server = new CommunityServer();
        System.out.println("community server listening on " + server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            try {
                System.out.println(server.command(line.trim()));
            } catch (RuntimeException e) {
                System.out.println("error: " + e.getMessage());
            }
        }
        Thread.currentThread().join(); // no console: keep serving
    }

    /** Starts on 127.0.0.1 (port 0 = a free one) and returns the base URL, ending in "/". */
    public synchronized String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "community-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
        return baseUrl();
    }

    public synchronized String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null;
    }

    /** Operator console: one command per line, answers a line. */
    public synchronized String command(String line) {
        String[] words = line.split("\\s+", 4);
        String arg = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "code": return "authcode " + arg + " " + lastAuthCode(arg);
            case "approve": approveIdentification(Integer.parseInt(arg), words.length > 2 ? words[2] : null); return "ok";
            case "reject": rejectIdentification(Integer.parseInt(arg), words.length > 2 ? line.split("\\s+", 3)[2] : "资料不符"); return "ok";
            case "dispatch": dispatchRepair(arg, words[2], words[3]); return "ok";
            case "finish": finishRepair(arg, words.length > 3 ? words[3] : "已完成维修", Double.parseDouble(words[2])); return "ok";
            case "notify": return "notice " + postNotification(Integer.parseInt(arg), "物业通知", words[2], words.length > 3 ? words[3] : words[2]);
            case "passused": markPassUsed(arg); return "ok";
            case "certifycar": certifyCar(arg); return "ok";
            case "rejectcar": rejectCar(arg); return "ok";
            case "enter": return "session " + carEnters(arg, Integer.parseInt(words[2]), words.length > 3 ? LocalDateTime.parse(words[3]) : now());
            case "paid": return confirmPayment(arg) ? "ok" : "no such unpaid order";
            case "version": setAppVersion(arg, words.length > 2 ? Integer.parseInt(words[2]) : 0); return "ok";
            case "records": return GSON.toJson(recs.stream().map(r -> m("id", r.id, "user", r.userId, "room", r.room.fullName(), "type", r.type, "status", r.status)).collect(Collectors.toList()));
            default:
                return "commands: code <mobile> | approve <recordId> [yyyy-MM-dd] | reject <recordId> [why] | records"
                        + " | dispatch <orderid> <worker> <mobile> | finish <orderid> <cost> [report] | notify <villageId> <title> [html]"
                        + " | passused <passportid> | certifycar <carno> | rejectcar <carno> | enter <carno> <lotId> [yyyy-MM-ddTHH:mm]"
                        + " | paid <orderid> | version <x.y.z> [mustUpdate]";
        }
    }

    // ---------------------------------------------------------------- test and operator API

    /** The last SMS code issued for a mobile, or null. */
    public synchronized String lastAuthCode(String mobile) {
        String[] c = codes.get(mobile);
        return c == null ? null : c[0];
    }

    /** The property certifies a pending identification (endtime yyyy-MM-dd, null for an owner). */
    public synchronized void approveIdentification(int recordId, String endtime) {
        Rec r = rec(recordId);
        r.status = "1";
        r.whocheck = 0;
        r.endtime = endtime == null ? "" : LocalDate.parse(endtime).format(D);
        r.message = "物业审核通过";
    }

    public synchronized void rejectIdentification(int recordId, String message) {
        Rec r = rec(recordId);
        r.status = "3";
        r.message = message;
    }

    public synchronized void dispatchRepair(String orderid, String workerName, String workerMobile) {
        Repair x = repair(orderid);
        if (!x.status.equals("1")) throw new IllegalStateException("repair " + orderid + " is not waiting for dispatch");
        x.status = "2";
        x.workerName = workerName;
        x.workerMobile = workerMobile;
    }

    public synchronized void finishRepair(String orderid, String workerReport, double cost) {
        Repair x = repair(orderid);
        if (!x.status.equals("2") && !x.status.equals("4")) throw new IllegalStateException("repair " + orderid + " is not dispatched");
        x.status = x.status.equals("4") ? "5" : "3";
        x.workerReport = workerReport;
        x.cost = cost;
    }

    /** Posts a notification to the residents of a village; returns its id. */
    public synchronized int postNotification(int villageId, String type, String title, String html) {
        village(villageId);
        Notice n = new Notice();
        n.id = notices.size() + 1;
        n.villageId = villageId;
        n.type = type;
        n.title = title;
        n.content = html;
        n.created = now().format(DT);
        notices.add(n);
        return n.id;
    }

    /** The gate scanned a visitor pass. */
    public synchronized void markPassUsed(String passportid) { pass(passportid).used = true; }

    public synchronized void certifyCar(String carno) { carsByPlate(carno).forEach(c -> c.status = 1); }

    public synchronized void rejectCar(String carno) { carsByPlate(carno).forEach(c -> c.status = 2); }

    /** The gate of a lot lets a car in; returns the parking order id its fee is paid by. */
    public synchronized String carEnters(String carno, int lotId, LocalDateTime intime) {
        Session s = new Session();
        s.id = nextId("P");
        s.carno = plate(carno);
        s.lot = lot(lotId);
        s.in = intime;
        sessions.add(s);
        return s.id;
    }

    /** The payment provider's notice that an order was paid: applies it and records the trade. */
    public synchronized boolean confirmPayment(String orderid) {
        Order o = orders.get(orderid);
        if (o == null || o.paid) return false;
        o.paid = true;
        o.payTime = now().format(DT);
        if (o.session != null) o.session.paid = true;
        if (o.newEnd != null) {
            monthCards.put(o.carno + "#" + o.lot.id, o.newEnd);
            o.indate = o.newEnd.format(D);
        }
        for (Bill b : o.bills) b.paid = b.payable();
        return true;
    }

    public synchronized void setAppVersion(String version, int mustUpdate) {
        appVersion = version;
        this.mustUpdate = mustUpdate;
        apkName = "app-" + version + ".apk";
        files.put(apkName, apk(version));
    }

    /** Moves the server's clock (pass, authorisation and code expiry; parking time). */
    public synchronized void shiftClock(Duration d) { clockShift = clockShift.plus(d); }

    public synchronized User user(String mobile) { return byMobile(mobile); }
    public synchronized List<Rec> records() { return new ArrayList<>(recs); }
    public synchronized Pass pass(String id) { return passes.stream().filter(p -> p.id.equals(id)).findFirst().orElseThrow(() -> new IllegalArgumentException("no pass " + id)); }
    public synchronized Permit permit(String id) { return permits.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null); }
    public synchronized List<Suggestion> suggestions() { return new ArrayList<>(suggestions); }
    public synchronized Repair repair(String orderid) { return repairs.stream().filter(p -> p.orderid.equals(orderid)).findFirst().orElseThrow(() -> new IllegalArgumentException("no repair " + orderid)); }
    public synchronized List<Repair> repairs() { return new ArrayList<>(repairs); }
    public synchronized List<Listing> listings() { return new ArrayList<>(listings); }
    public synchronized List<Car> cars() { return new ArrayList<>(cars); }
    public synchronized Order order(String id) { return orders.get(id); }
    public synchronized List<Order> orders() { return new ArrayList<>(orders.values()); }
    public synchronized List<Permit> permits() { return new ArrayList<>(permits); }
    /** An uploaded or generated file by its name or by a URL this server handed out. */
    public synchronized byte[] file(String nameOrUrl) { return files.get(fileName(nameOrUrl)); }

    // ---------------------------------------------------------------- seed

    private void load(JsonObject s) {
        JsonObject app = s.getAsJsonObject("app");
        appInfo = app.get("info").getAsString();
        setAppVersion(app.get("version").getAsString(), app.get("mustUpdate").getAsInt());
        JsonObject pay = s.getAsJsonObject("pay");
        wxAppId = pay.get("wxAppId").getAsString();
        wxPartnerId = pay.get("wxPartnerId").getAsString();
        alipayAppId = pay.get("alipayAppId").getAsString();
        s.getAsJsonArray("taskbar").forEach(e -> taskbar.add(e.getAsJsonObject()));
        for (JsonElement ve : s.getAsJsonArray("villages")) {
            JsonObject vo = ve.getAsJsonObject();
            Village v = new Village();
            v.json = vo;
            v.id = vo.get("id").getAsInt();
            v.name = vo.get("name").getAsString();
            v.city = vo.get("city").getAsString();
            v.district = vo.get("district").getAsString();
            v.address = vo.get("address").getAsString();
            villages.add(v);
            List<Fee> villageFees = fees(vo.getAsJsonArray("fees"));
            for (JsonElement be : vo.getAsJsonArray("buildings")) {
                Building b = new Building();
                b.number = be.getAsJsonObject().get("building").getAsInt();
                b.name = be.getAsJsonObject().get("name").getAsString();
                v.buildings.add(b);
                for (JsonElement ue : be.getAsJsonObject().getAsJsonArray("units")) {
                    Unit u = new Unit();
                    u.id = ue.getAsJsonObject().get("id").getAsInt();
                    u.name = ue.getAsJsonObject().get("name").getAsString();
                    b.units.add(u);
                    for (JsonElement fe : ue.getAsJsonObject().getAsJsonArray("floors")) {
                        Floor f = new Floor();
                        f.name = fe.getAsJsonObject().get("floorname").getAsString();
                        u.floors.add(f);
                        for (JsonElement re : fe.getAsJsonObject().getAsJsonArray("rooms")) {
                            JsonObject ro = re.isJsonObject() ? re.getAsJsonObject() : new JsonObject();
                            Room r = new Room();
                            r.name = re.isJsonObject() ? ro.get("name").getAsString() : re.getAsString();
                            r.owner = ro.has("owner") ? ro.get("owner").getAsString() : null;
                            r.ownerMobile = ro.has("ownerMobile") ? ro.get("ownerMobile").getAsString() : null;
                            r.village = v; r.building = b; r.unit = u; r.floor = f;
                            r.uuid = v.id + "-" + b.number + "-" + u.id + "-" + r.name;
                            f.rooms.add(r);
                            rooms.put(r.uuid, r);
                            List<Fee> roomFees = ro.has("fees") ? fees(ro.getAsJsonArray("fees")) : villageFees;
                            for (JsonElement me : vo.getAsJsonArray("billMonths")) {
                                Bill bill = new Bill();
                                bill.id = bills.size() + 1;
                                bill.room = r;
                                bill.monthly = me.getAsString();
                                bill.items = roomFees;
                                bills.put(bill.id, bill);
                            }
                        }
                    }
                }
            }
        }
        for (JsonElement le : s.getAsJsonArray("parkingLots")) {
            JsonObject o = le.getAsJsonObject();
            Lot l = new Lot();
            l.id = o.get("id").getAsInt();
            l.name = o.get("name").getAsString();
            l.lat = o.get("lat").getAsDouble();
            l.lng = o.get("lng").getAsDouble();
            l.spaces = o.get("spaces").getAsInt();
            l.hourRate = o.get("hourRate").getAsDouble();
            l.freeMinutes = o.get("freeMinutes").getAsInt();
            l.monthlyFee = o.get("monthlyFee").getAsDouble();
            o.getAsJsonArray("months").forEach(e -> l.months.add(e.getAsInt()));
            lots.add(l);
        }
        for (JsonElement pe : s.getAsJsonArray("parked")) {
            JsonObject o = pe.getAsJsonObject();
            carEnters(o.get("carno").getAsString(), o.get("parkid").getAsInt(), LocalDateTime.parse(o.get("intime").getAsString(), DT));
        }
        for (JsonElement e : s.getAsJsonArray("bannersTop")) bannersTop.add(item(e.getAsJsonObject(), "banner", bannersTop.size() + 1));
        for (JsonElement e : s.getAsJsonArray("news")) news.add(item(e.getAsJsonObject(), "news", news.size() + 1));
        news.sort(Comparator.comparing((Item i) -> i.created).reversed());
        for (JsonElement e : s.getAsJsonArray("notifications")) {
            JsonObject o = e.getAsJsonObject();
            int id = postNotification(o.get("village").getAsInt(), o.get("type").getAsString(), o.get("title").getAsString(), o.get("content").getAsString());
            notices.get(id - 1).created = o.get("createtime").getAsString();
        }
        imageColors.put("avatar", new Color(0x9E9E9E));
        imageColors.put("invite", new Color(0x607D8B));
    }

    private Item item(JsonObject o, String kind, int id) {
        Item i = new Item();
        i.id = id;
        i.title = o.get("title").getAsString();
        i.body = o.has("body") ? o.get("body").getAsString() : i.title;
        i.created = o.has("createtime") ? o.get("createtime").getAsString() : "";
        imageColors.put(kind + id, o.has("color") ? Color.decode(o.get("color").getAsString()) : new Color(0x3F51B5 + id * 0x101010));
        return i;
    }

    private static List<Fee> fees(JsonArray a) {
        List<Fee> list = new ArrayList<>();
        for (JsonElement e : a) {
            JsonObject o = e.getAsJsonObject();
            list.add(new Fee(o.get("itemName").getAsString(), o.get("cost").getAsDouble(), o.get("fine").getAsDouble()));
        }
        return list;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    interface Handler { Object handle(Req r) throws Exception; }

    record Route(String method, String[] parts, Handler handler) { }

    static final class Upload { String filename; byte[] data; }

    static final class ApiError extends RuntimeException {
        final Map<String, Object> body;
        ApiError(Map<String, Object> body) { super(String.valueOf(body.get("msg"))); this.body = body; }
    }

    static final class Unauthorized extends RuntimeException { }

    static final class Req {
        String method, base, token;
        final List<String> seg = new ArrayList<>(), args = new ArrayList<>();
        final Map<String, String> query = new LinkedHashMap<>(), form = new LinkedHashMap<>();
        final Map<String, List<Upload>> files = new LinkedHashMap<>();

        /** A query, form or multipart value; a key differing only in case is taken too. */
        String get(String key) {
            if (form.containsKey(key)) return form.get(key);
            if (query.containsKey(key)) return query.get(key);
            for (Map<String, String> m : List.of(form, query))
                for (Map.Entry<String, String> e : m.entrySet()) if (e.getKey().equalsIgnoreCase(key)) return e.getValue();
            return null;
        }

        String arg(int i) { return args.get(i); }

        List<Upload> files(String name) { return files.getOrDefault(name, List.of()); }
    }

    private void route(String spec, Handler h) {
        String[] p = spec.split(" ");
        routes.add(new Route(p[0], p[1].split("/"), h));
    }

    private void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Req r = request(ex);
            String first = r.seg.isEmpty() ? "" : r.seg.get(0);
            if (r.method.equals("GET") && r.seg.size() == 2 && first.equals("files")) {
                synchronized (this) { out = files.get(r.seg.get(1)); }
                if (out == null) throw new ApiError(m("code", 404, "msg", "文件不存在"));
                type = contentType(r.seg.get(1));
            } else if (r.method.equals("GET") && r.seg.size() == 2 && first.equals("img")) {
                out = image(r.seg.get(1).replaceAll("\\.png$", ""));
                type = "image/png";
            } else if (r.method.equals("GET") && r.seg.size() == 3 && first.equals("page")) {
                out = page(r.seg.get(1), r.seg.get(2)).getBytes(UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                Object body;
                synchronized (this) { body = dispatch(r); }
                out = GSON.toJson(body).getBytes(UTF_8);
            }
        } catch (Unauthorized e) {
            status = 401;
            out = GSON.toJson(m("code", 401, "msg", "登录已过期，请重新登录")).getBytes(UTF_8);
        } catch (ApiError e) {
            if (e.body.get("code").equals(404)) status = 404;
            out = GSON.toJson(e.body).getBytes(UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = GSON.toJson(m("code", 500, "msg", "服务器错误：" + e)).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private Object dispatch(Req r) throws Exception {
        for (Route route : routes) {
            if (!route.method.equals(r.method) || route.parts.length != r.seg.size()) continue;
            boolean match = true;
            r.args.clear();
            for (int i = 0; i < route.parts.length && match; i++) {
                if (route.parts[i].equals("{}")) r.args.add(r.seg.get(i));
                else match = route.parts[i].equals(r.seg.get(i));
            }
            if (match) return route.handler.handle(r);
        }
        throw new ApiError(m("code", 404, "msg", "没有这个接口：" + r.method + " /" + String.join("/", r.seg)));
    }

    private static Req request(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
        String token = ex.getRequestHeaders().getFirst("token");
        if (token == null) token = ex.getRequestHeaders().getFirst("Authorization");
        if (token != null && !token.isBlank()) r.token = token.replaceFirst("(?i)^Bearer\\s+", "").trim();
        for (String s : ex.getRequestURI().getRawPath().split("/"))
            if (!s.isEmpty()) r.seg.add(URLDecoder.decode(s.replace("+", "%2B"), UTF_8));
        parseQuery(ex.getRequestURI().getRawQuery(), r.query);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) parseQuery(new String(body, UTF_8), r.form);
        else if (ct != null && ct.startsWith("multipart/")) multipart(body, ct, r);
        return r;
    }

    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

    private static void multipart(byte[] body, String contentType, Req r) {
        Matcher bm = BOUNDARY.matcher(contentType);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher nm = NAME.matcher(head), fm = FILENAME.matcher(head);
            if (nm.find()) {
                if (fm.find()) {
                    Upload u = new Upload();
                    u.filename = fm.group(1);
                    u.data = content;
                    r.files.computeIfAbsent(nm.group(1), k -> new ArrayList<>()).add(u);
                } else {
                    r.form.put(nm.group(1), new String(content, UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (n.endsWith(".amr")) return "audio/amr";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        return "application/octet-stream";
    }

    /** A plain PNG in the colour registered for the name (banners, news, avatar, icons). */
    private byte[] image(String name) throws IOException {
        Color c;
        synchronized (this) {
            byte[] done = images.get(name);
            if (done != null) return done;
            c = imageColors.getOrDefault(name, new Color(0xBDBDBD));
        }
        boolean wide = name.startsWith("banner") || name.startsWith("news");
        BufferedImage img = new BufferedImage(wide ? 640 : 96, wide ? 256 : 96, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        synchronized (this) { images.put(name, bytes.toByteArray()); }
        return bytes.toByteArray();
    }

    private synchronized String page(String kind, String id) {
        List<Item> list = kind.equals("banner") ? bannersTop : news;
        Item i = list.stream().filter(x -> String.valueOf(x.id).equals(id)).findFirst()
                .orElseThrow(() -> new ApiError(m("code", 404, "msg", "页面不存在")));
        String t = i.title.replace("<", "&lt;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h3>" + t
                + "</h3><p>" + i.created + "</p><p>" + i.body.replace("<", "&lt;") + "</p></body></html>";
    }

    private static byte[] apk(String version) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(version.getBytes(UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return map;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> map = m("code", 0, "msg", "成功");
        map.putAll(m(kv));
        return map;
    }

    /** A refusal: code ERR with its message, plus the empty shape of what the caller reads. */
    static ApiError err(String msg, Object... shape) {
        Map<String, Object> map = m("code", ERR, "msg", msg);
        map.putAll(m(shape));
        return new ApiError(map);
    }

    static String need(Req r, String key, String msg) {
        String v = r.get(key);
        if (v == null || v.isBlank()) throw err(msg);
        return v.trim();
    }

    static String opt(Req r, String key) {
        String v = r.get(key);
        return v == null ? "" : v.trim();
    }

    static int num(String v, int def) {
        try { return Integer.parseInt(v.trim()); } catch (RuntimeException e) { return def; }
    }

    static double dec(Req r, String key, String msg) {
        try { return Double.parseDouble(need(r, key, msg)); } catch (NumberFormatException e) { throw err(msg); }
    }

    static String money(double d) {
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static <T> List<T> page(Req r, List<T> all, int defSize) {
        int page = Math.max(1, num(opt(r, "page"), 1)), size = num(opt(r, "pagesize"), defSize);
        if (size < 1) size = defSize;
        int from = (int) Math.min((long) (page - 1) * size, all.size());
        return new ArrayList<>(all.subList(from, Math.min(from + size, all.size())));
    }

    LocalDateTime now() { return LocalDateTime.now().plus(clockShift); }

    LocalDate today() { return now().toLocalDate(); }

    String nextId(String prefix) { return prefix + now().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + String.format("%04d", ++seq); }

    static String plate(String carno) { return carno.trim().toUpperCase(); }

    static String hash(String password) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String keep(Upload u) {
        String ext = u.filename.contains(".") ? u.filename.substring(u.filename.lastIndexOf('.')).toLowerCase() : "";
        String name = "u" + (files.size() + 1) + "-" + Long.toHexString(random.nextLong() & 0xffffffffL) + ext.replaceAll("[^.a-z0-9]", "");
        files.put(name, u.data);
        return name;
    }

    static String fileName(String nameOrUrl) {
        int i = nameOrUrl.lastIndexOf("/files/");
        return (i >= 0 ? nameOrUrl.substring(i + 7) : nameOrUrl).trim();
    }

    /** Names of files already kept, from a comma list of URLs this server handed out. */
    List<String> keptFiles(String urls) {
        List<String> names = new ArrayList<>();
        if (urls == null) return names;
        for (String u : urls.split(",")) {
            String n = fileName(u);
            if (!n.isEmpty() && files.containsKey(n)) names.add(n);
        }
        return names;
    }

    static String url(Req r, String file) { return file == null || file.isEmpty() ? "" : r.base + "files/" + file; }

    static String img(Req r, String name) { return r.base + "img/" + name + ".png"; }

    static List<String> urls(Req r, List<String> names) { return names.stream().map(n -> url(r, n)).collect(Collectors.toList()); }

    User byMobile(String mobile) { return users.values().stream().filter(u -> u.mobile.equals(mobile)).findFirst().orElse(null); }

    /** The user a request names; 401 when unknown or when the token it carries is someone else's. */
    User user(Req r, String id) {
        User u = users.get(num(id == null ? "" : id, -1));
        if (u == null || (r.token != null && tokens.get(r.token) != u)) throw new Unauthorized();
        return u;
    }

    User me(Req r) { return user(r, r.get("userid")); }

    User byToken(String token) {
        User u = token == null ? null : tokens.get(token.trim());
        if (u == null) throw new Unauthorized();
        return u;
    }

    String login(User u) {
        String t = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(t, u);
        return t;
    }

    User newUser(String mobile) {
        User u = new User();
        u.id = 10001 + users.size();
        u.mobile = mobile;
        users.put(u.id, u);
        return u;
    }

    static String mobile(Req r, String key) {
        String m = need(r, key, "请输入手机号");
        if (!m.matches("1\\d{10}")) throw err("手机号格式不正确");
        return m;
    }

    void checkCode(String mobile, String code) {
        String[] c = codes.get(mobile);
        if (c == null || code == null || !c[0].equals(code.trim()) || now().isAfter(LocalDateTime.parse(c[1])))
            throw err("验证码错误或已过期");
        codes.remove(mobile);
    }

    static void checkPassword(String p) {
        if (p == null || p.length() < 6 || p.length() > 20) throw err("密码须为6-20位");
    }

    Village village(int id) {
        return villages.stream().filter(v -> v.id == id).findFirst().orElseThrow(() -> err("小区不存在"));
    }

    Room room(String uuid) {
        Room r = uuid == null ? null : rooms.get(uuid.trim());
        if (r == null) throw err("房屋不存在");
        return r;
    }

    Rec rec(int id) { return recs.stream().filter(r -> r.id == id).findFirst().orElseThrow(() -> err("认证记录不存在")); }

    Lot lot(int id) { return lots.stream().filter(l -> l.id == id).findFirst().orElseThrow(() -> err("停车场不存在")); }

    List<Car> carsByPlate(String carno) { return cars.stream().filter(c -> c.carno.equals(plate(carno))).collect(Collectors.toList()); }

    boolean valid(Rec r) {
        return r.status.equals("1") && (r.endtime.isEmpty() || !LocalDate.parse(r.endtime).isBefore(today()));
    }

    /** Status as the app reads it: 1 certified, 2 pending, 3 rejected, 4 expired. */
    String shownStatus(Rec r) { return r.status.equals("1") && !valid(r) ? "4" : r.status; }

    List<Rec> recsOf(User u) { return recs.stream().filter(r -> r.userId == u.id).collect(Collectors.toList()); }

    /** Rooms where the user is a certified resident (owner, family or tenant). */
    List<Room> myRooms(User u) {
        return recsOf(u).stream().filter(this::valid).map(r -> r.room).distinct().collect(Collectors.toList());
    }

    List<Room> ownerRooms(User u) {
        return recsOf(u).stream().filter(r -> valid(r) && r.type.equals("0")).map(r -> r.room).distinct().collect(Collectors.toList());
    }

    Room myRoom(Req r, User u) {
        Room room = room(r.get("roomUuid"));
        if (!myRooms(u).contains(room)) throw err("您未认证该房屋");
        return room;
    }

    Set<Integer> myVillages(User u) {
        return myRooms(u).stream().map(r -> r.village.id).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    List<Notice> noticesOf(User u) {
        Set<Integer> vs = myVillages(u);
        return notices.stream().filter(n -> vs.contains(n.villageId) && !n.deletedBy.contains(u.id))
                .sorted(Comparator.comparingInt((Notice n) -> n.id).reversed()).collect(Collectors.toList());
    }

    Session parked(String carno) {
        String p = plate(carno);
        for (int i = sessions.size() - 1; i >= 0; i--)
            if (sessions.get(i).carno.equals(p) && !sessions.get(i).paid) return sessions.get(i);
        return null;
    }

    long minutes(Session s) { return Math.max(0, Duration.between(s.in, now()).toMinutes()); }

    double fee(Session s) {
        long min = minutes(s);
        return s.paid || min <= s.lot.freeMinutes ? 0 : Math.ceil(min / 60.0) * s.lot.hourRate;
    }

    Map<String, Object> feeRow(Session s, String carno) {
        if (s == null) return m("orderid", "", "carno", plate(carno), "cost", "0", "duration", "", "intime", "", "parkingname", "");
        long min = minutes(s);
        return m("orderid", s.id, "carno", s.carno, "cost", money(fee(s)), "duration", (min / 60) + "小时" + (min % 60) + "分钟",
                "intime", s.in.format(DT), "parkingname", s.lot.name);
    }

    void addTempPlate(User u, String carno) {
        String p = plate(carno);
        if (cars.stream().anyMatch(c -> c.userId == u.id && c.carno.equals(p))) return;
        u.tempPlates.removeIf(t -> t[1].equals(p));
        u.tempPlates.add(0, new String[]{"T" + (++seq), p});
        while (u.tempPlates.size() > 3) u.tempPlates.remove(3);
    }

    LocalDate cardEnd(String carno, Lot lot) { return monthCards.getOrDefault(plate(carno) + "#" + lot.id, today()); }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i].replaceAll("\\D", ""), 0) : 0, q = i < y.length ? num(y[i].replaceAll("\\D", ""), 0) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    // ---------------------------------------------------------------- endpoints

    private void routes() {
        // account
        route("POST v1/authcode", r -> {
            String mobile = mobile(r, "mobile");
            String code = String.format("%06d", random.nextInt(1_000_000));
            codes.put(mobile, new String[]{code, now().plus(CODE_LIFE).toString()});
            System.out.println("authcode " + mobile + " " + code);
            return ok("msg", "验证码已发送");
        });
        route("POST v1/login", r -> {
            String mobile = mobile(r, "mobile");
            User u = byMobile(mobile);
            if ("authcode".equals(r.get("option"))) {
                checkCode(mobile, need(r, "authcode", "请输入验证码"));
                if (u == null) u = newUser(mobile);
                boolean first = u.passwordHash == null;
                return m("code", first ? 1 : 0, "msg", first ? "首次登录，请设置密码" : "登录成功", "data", m("token", login(u), "userid", "" + u.id));
            }
            String password = need(r, "password", "请输入密码");
            if (u == null || u.passwordHash == null) throw err("该手机号未设置密码，请使用验证码登录");
            if (!u.passwordHash.equals(hash(password))) throw err("手机号或密码错误");
            return ok("msg", "登录成功", "data", m("token", login(u), "userid", "" + u.id));
        });
        route("POST v1/setpassword", r -> {
            String token = r.get("token");
            User u = byToken(token);
            String p = r.get("password");
            checkPassword(p);
            if (u.passwordHash != null) throw err("密码已设置");
            u.passwordHash = hash(p);
            return ok("msg", "密码设置成功", "data", m("token", token.trim(), "userid", "" + u.id));
        });
        route("PUT v1/user", r -> {
            User u = byToken(r.get("token"));
            checkCode(u.mobile, need(r, "authcode", "请输入验证码"));
            checkPassword(r.get("password"));
            u.passwordHash = hash(r.get("password"));
            return ok("msg", "密码已重置");
        });
        route("PUT v1/modifymobile/{}", r -> {
            User u = user(r, r.arg(0));
            if (byToken(r.get("token")) != u) throw new Unauthorized();
            String mobile = mobile(r, "mobile");
            User other = byMobile(mobile);
            if (other != null && other != u) throw err("该手机号已被使用");
            checkCode(mobile, need(r, "authcode", "请输入验证码"));
            u.mobile = mobile;
            return ok("msg", "手机号已更换，请重新登录");
        });
        route("GET v1/userinfo/{}", r -> {
            User u = user(r, r.arg(0));
            return ok("data", m("userinfo", m("userid", "" + u.id, "nick", u.nick, "sex", u.sex, "mobile", u.mobile, "jobs", u.jobs,
                    "marital", u.marital, "interest", u.interest, "icon", u.icon == null ? img(r, "avatar") : url(r, u.icon))));
        });
        route("PUT v1/userinfo/{}", r -> {
            User u = user(r, r.arg(0));
            if (byToken(r.get("token")) != u) throw new Unauthorized();
            if (r.get("nick") != null) u.nick = opt(r, "nick");
            if (r.get("sex") != null) u.sex = opt(r, "sex");
            if (r.get("jobs") != null) u.jobs = opt(r, "jobs");
            if (r.get("interest") != null) u.interest = opt(r, "interest");
            if (r.get("marital") != null) {
                int mi = num(opt(r, "marital"), -1);
                if (mi < 0 || mi > 3) throw err("婚姻状况不正确");
                u.marital = "" + mi;
            }
            if (!r.files("icon").isEmpty()) u.icon = keep(r.files("icon").get(0));
            return ok("msg", "保存成功");
        });
        route("POST v1/devicetoken", r -> {
            User u = me(r);
            u.deviceToken = need(r, "device_token", "缺少推送标识");
            u.deviceBrand = opt(r, "brand");
            return ok();
        });

        // home
        route("GET initinfo/{}", r -> {
            User u = user(r, r.arg(0));
            List<Rec> mine = recsOf(u);
            Rec best = mine.stream().filter(this::valid).min(Comparator.comparing((Rec x) -> x.type)).orElse(null);
            int status = best != null ? 1 : mine.stream().anyMatch(x -> x.status.equals("2")) ? 2 : 0;
            int typecode = best == null ? 0 : Integer.parseInt(best.type) + 1; // 1 householder, 2 family, 3 tenant
            List<Object> bar = new ArrayList<>();
            for (JsonObject t : taskbar)
                bar.add(m("app_icon_code", t.get("app_icon_code").getAsInt(), "icon_name", t.get("icon_name").getAsString(),
                        "icon_url", img(r, "icon" + t.get("app_icon_code").getAsInt()), "hyper_link", ""));
            return ok("initinfo", m("inhabitant", m("status", status, "codetype", typecode, "typecode", typecode),
                    "addcertified", img(r, "invite"), "ibeacon_uuid", "", "username", best != null ? best.name : u.nick,
                    "owner_icon_code_list", m("icon_taskbar", bar, "icon_upside", List.of(), "icon_underside", List.of())));
        });
        route("GET appupdate", r -> {
            boolean newer = compareVersions(appVersion, opt(r, "version")) > 0;
            return ok("updateinfo", m("updateStatus", newer ? 1 : 0, "lastVersion", appVersion, "mustUpdate", newer ? mustUpdate : 0,
                    "appUrl", url(r, apkName), "updateInfo", appInfo));
        });
        route("GET banner/top", r -> banners(r, bannersTop, "banner"));
        route("GET banner/under", r -> banners(r, news, "news"));
        route("GET v1/messagecount/{}", r -> {
            User u = user(r, r.arg(0));
            return ok("count", (int) noticesOf(u).stream().filter(n -> !n.readBy.contains(u.id)).count());
        });
        route("GET v1/messagelist/{}", r -> {
            User u = user(r, r.arg(0));
            int count = Math.max(1, num(opt(r, "count"), 15)), after = num(opt(r, "messageid"), Integer.MAX_VALUE);
            List<Object> list = noticesOf(u).stream().filter(n -> n.id < after).limit(count)
                    .map(n -> m("messageid", n.id, "messagetype", n.type, "title", n.title, "contentid", n.id,
                            "createtime", n.created, "status", n.readBy.contains(u.id) ? "1" : "0"))
                    .collect(Collectors.toList());
            return ok("messagelist", list);
        });
        route("GET v1/messagecontent/{}", r -> {
            User u = me(r);
            Notice n = noticesOf(u).stream().filter(x -> String.valueOf(x.id).equals(r.arg(0))).findFirst()
                    .orElseThrow(() -> err("通知不存在", "content", m("messagetype", "", "title", "", "content", "", "createtime", "")));
            n.readBy.add(u.id);
            return ok("content", m("messagetype", n.type, "title", n.title, "content", n.content, "createtime", n.created));
        });
        route("DELETE v1/message/{}", r -> {
            User u = me(r);
            Notice n = noticesOf(u).stream().filter(x -> String.valueOf(x.id).equals(r.arg(0))).findFirst().orElseThrow(() -> err("通知不存在"));
            n.deletedBy.add(u.id);
            return ok("msg", "删除成功");
        });

        // identification and authorisation
        route("GET v1/villages/{}", r -> {
            String city = r.arg(0).trim().replaceAll("市$", "");
            List<Object> list = new ArrayList<>();
            for (Village v : villages) {
                if (!v.city.replaceAll("市$", "").equals(city)) continue;
                JsonObject o = v.json;
                Map<String, Object> row = m("id", v.id, "adminid", o.get("adminid").getAsInt());
                for (String k : List.of("pmcid", "name", "personname", "mobile", "email", "telephone", "province", "city", "address", "notes"))
                    row.put(k, o.has(k) ? o.get(k).getAsString() : "");
                list.add(row);
            }
            return ok("data", m("villages", list));
        });
        route("GET v1/buildings/{}", r -> {
            Village v = villages.stream().filter(x -> String.valueOf(x.id).equals(r.arg(0))).findFirst()
                    .orElseThrow(() -> err("小区不存在", "data", m("buildings", List.of())));
            return ok("data", m("buildings", v.buildings.stream().map(b -> m("name", b.name, "building", b.number,
                    "units", b.units.stream().map(u -> m("id", u.id, "name", u.name)).collect(Collectors.toList()))).collect(Collectors.toList())));
        });
        route("GET v1/rooms/{}/{}", r -> {
            Unit unit = villages.stream().filter(v -> String.valueOf(v.id).equals(opt(r, "villageid")))
                    .flatMap(v -> v.buildings.stream()).filter(b -> String.valueOf(b.number).equals(r.arg(0)))
                    .flatMap(b -> b.units.stream()).filter(u -> String.valueOf(u.id).equals(r.arg(1))).findFirst()
                    .orElseThrow(() -> err("单元不存在", "data", m("floors", List.of())));
            return ok("data", m("floors", unit.floors.stream().map(f -> m("floorname", f.name.replaceAll("\\D", ""),
                    "rooms", f.rooms.stream().map(x -> m("name", x.name, "uuid", x.uuid)).collect(Collectors.toList()))).collect(Collectors.toList())));
        });
        route("POST v1/identification", r -> {
            User u = me(r);
            String type = need(r, "type", "请选择身份");
            if (!List.of("0", "1", "2").contains(type)) throw err("身份不正确");
            Room room = room(need(r, "roomuuid", "请选择房屋"));
            String name = need(r, "username", "请填写姓名");
            if (recsOf(u).stream().anyMatch(x -> x.room == room && (x.status.equals("2") || valid(x))))
                throw err("您已提交过该房屋的认证");
            Rec x = newRec(u, room, type, name);
            if (type.equals("0")) {
                boolean registered = name.equals(room.owner) && u.mobile.equals(room.ownerMobile);
                x.status = registered ? "1" : "2";
                x.message = registered ? "与物业业主登记一致，认证通过" : "等待物业审核";
            } else {
                x.ownerName = need(r, "ownername", "请填写户主姓名");
                x.ownerMobile = mobile(r, "ownermobile");
                x.status = "2";
                x.message = "等待户主审核";
            }
            return ok("msg", x.status.equals("1") ? "认证成功" : "提交成功，等待审核");
        });
        route("GET v1/identification-record/{}", r -> {
            User u = user(r, r.arg(0));
            List<Object> list = new ArrayList<>();
            for (int i = recs.size() - 1; i >= 0; i--) {
                Rec x = recs.get(i);
                if (x.userId != u.id) continue;
                list.add(m("id", x.id, "userid", x.userId, "uuid", x.room.uuid, "roomName", x.room.fullName(), "mobile", u.mobile,
                        "type", x.type, "status", shownStatus(x), "message", x.message, "createtime", x.created,
                        "endtime", x.endtime.isEmpty() && x.status.equals("1") ? "长期" : x.endtime));
            }
            return ok("data", m("identificationrecord", list));
        });
        route("DELETE v1/identification/{}", r -> {
            User u = me(r);
            Rec x = rec(num(r.arg(0), -1));
            if (x.userId != u.id && (x.type.equals("0") || !ownerRooms(u).contains(x.room))) throw err("无权删除该认证");
            recs.remove(x);
            return ok("msg", "删除成功");
        });
        route("PUT v1/identification/{}", r -> {
            User u = me(r);
            Rec x = rec(num(r.arg(0), -1));
            if (x.type.equals("0") || !ownerRooms(u).contains(x.room)) throw err("只有该房屋的认证业主可以审核");
            String status = need(r, "status", "缺少操作");
            if (status.equals("3")) {
                if (!x.status.equals("2")) throw err("该申请已处理");
                x.status = "3";
                x.message = "户主已拒绝";
                return ok("msg", "已拒绝");
            }
            LocalDate end = date(need(r, "endtime", "请选择有效期"));
            if (!end.isAfter(today())) throw err("有效期须晚于今天");
            if (status.equals("1")) {
                if (!x.status.equals("2")) throw err("该申请已处理");
                x.message = "户主审核通过";
            } else if (status.equals("2")) {
                if (!x.status.equals("1")) throw err("该成员未认证");
                if (!x.endtime.isEmpty() && !end.isAfter(LocalDate.parse(x.endtime))) throw err("新的有效期须晚于当前有效期");
            } else {
                throw err("操作不正确");
            }
            x.status = "1";
            x.whocheck = 1;
            x.endtime = end.format(D);
            return ok("msg", "操作成功");
        });
        route("GET v1/getmyhomeperson/{}", r -> {
            User u = user(r, r.arg(0));
            List<Room> mine = ownerRooms(u);
            Map<String, List<Object>> lists = new HashMap<>();
            for (String k : List.of("1a", "1c", "2a", "2c")) lists.put(k, new ArrayList<>());
            for (Rec x : recs) {
                if (x.type.equals("0") || !mine.contains(x.room) || x.userId == u.id) continue;
                User who = users.get(x.userId);
                if (x.status.equals("2"))
                    lists.get(x.type + "a").add(m("id", x.id, "name", x.name, "mobile", who.mobile, "room", x.room.fullName()));
                else if (x.status.equals("1"))
                    lists.get(x.type + "c").add(m("id", x.id, "name", x.name, "mobile", who.mobile, "room", x.room.fullName(),
                            "endtime", x.endtime, "whocheck", x.whocheck));
            }
            return ok("family", m("authstr", lists.get("1a"), "certified", lists.get("1c")),
                    "tenant", m("authstr", lists.get("2a"), "certified", lists.get("2c")));
        });
        route("POST v1/addcertified", r -> {
            User u = me(r);
            String type = need(r, "typeid", "请选择类型");
            if (!type.equals("1") && !type.equals("2")) throw err("类型不正确");
            Room room = room(need(r, "roomuuid", "请选择房屋"));
            if (!ownerRooms(u).contains(room)) throw err("只有该房屋的认证业主可以授权");
            String name = need(r, "name", "请填写姓名"), mobile = mobile(r, "mobile");
            LocalDate end = date(need(r, "endtime", "请选择有效期"));
            if (!end.isAfter(today())) throw err("有效期须晚于今天");
            User who = byMobile(mobile);
            if (who == null) who = newUser(mobile);
            if (who == u) throw err("不能授权给自己");
            final User target = who;
            Rec x = recs.stream().filter(y -> y.userId == target.id && y.room == room && y.status.equals("2")).findFirst().orElse(null);
            if (x == null) {
                if (recsOf(target).stream().anyMatch(y -> y.room == room && valid(y))) throw err("该用户已认证此房屋");
                x = newRec(target, room, type, name);
            }
            x.type = type;
            x.name = name;
            x.status = "1";
            x.whocheck = 1;
            x.endtime = end.format(D);
            x.message = "户主授权";
            return ok("msg", "授权成功");
        });
        route("GET v1/myroomlist/{}", r -> ok("myroomlist", myRooms(user(r, r.arg(0))).stream()
                .map(x -> m("roomuuid", x.uuid, "roomname", x.fullName())).collect(Collectors.toList())));
        route("GET v1/my-villages/{}", r -> {
            Set<Integer> ids = myVillages(user(r, r.arg(0)));
            return ok("villageName", villages.stream().filter(v -> ids.contains(v.id))
                    .map(v -> m("villageID", v.id, "villageName", v.name)).collect(Collectors.toList()));
        });

        // visitors, permits, suggestions
        route("POST v1/passport", r -> {
            User u = me(r);
            Room room = myRoom(r, u);
            Pass p = new Pass();
            p.guestName = need(r, "guestName", "请填写访客姓名");
            p.guestNumber = num(need(r, "guestNumber", "请填写访客人数"), -1);
            if (p.guestNumber < 1) throw err("访客人数不正确");
            p.end = dateTime(need(r, "endTime", "请选择有效期"));
            if (!p.end.isAfter(now())) throw err("有效期须晚于现在");
            p.id = nextId("V");
            p.passwd = String.format("%06d", random.nextInt(1_000_000));
            p.userId = u.id;
            p.room = room;
            p.roomName = room.fullName();
            p.carno = r.get("carno") == null || r.get("carno").isBlank() ? "" : plate(r.get("carno"));
            p.created = now().format(DT);
            passes.add(p);
            return ok("msg", "通行证已生成", "passportid", p.id, "passwd", p.passwd);
        });
        route("GET v1/passport/{}", r -> {
            User u = user(r, r.arg(0));
            List<Pass> mine = passes.stream().filter(p -> p.userId == u.id).collect(Collectors.toList());
            java.util.Collections.reverse(mine);
            return ok("passportList", page(r, mine, 4).stream().map(p -> m("passportId", p.id, "roomName", p.roomName,
                    "guestName", p.guestName, "guestNumber", p.guestNumber, "carno", p.carno, "passwd", p.passwd,
                    "endTime", p.end.format(DT), "createTime", p.created, "status", p.used ? 1 : p.end.isBefore(now()) ? 2 : 0))
                    .collect(Collectors.toList()));
        });
        route("POST v1/release-permit", r -> {
            User u = me(r);
            Permit p = new Permit();
            p.room = myRoom(r, u);
            p.roomName = p.room.fullName();
            p.endTime = dateTime(need(r, "endTime", "请选择有效期")).format(DTM);
            p.content = need(r, "content", "请填写放行物品");
            p.id = nextId("F");
            p.userId = u.id;
            p.created = now().format(DT);
            permits.add(p);
            return ok("msg", "放行条已生成", "permitid", p.id);
        });
        route("POST v1/suggestion", r -> {
            User u = me(r);
            Suggestion s = new Suggestion();
            s.villageId = village(num(need(r, "villageId", "请选择小区"), -1)).id;
            if (!myVillages(u).contains(s.villageId)) throw err("您未认证该小区");
            s.star = num(need(r, "star", "请评分"), 0);
            if (s.star < 1 || s.star > 5) throw err("评分须为1-5星");
            s.content = need(r, "content", "请填写内容");
            s.userId = u.id;
            s.created = now().format(DT);
            r.files("images").forEach(f -> s.images.add(keep(f)));
            suggestions.add(s);
            return ok("msg", "提交成功");
        });

        // repairs
        route("POST v1/repairs", r -> {
            User u = me(r);
            Repair x = new Repair();
            repairFields(r, u, x);
            x.orderid = nextId("R");
            x.userId = u.id;
            x.created = now().format(DT);
            repairs.add(x);
            return ok("msg", "提交成功");
        });
        route("PUT v1/repairs/{}", r -> {
            User u = me(r);
            Repair x = ownRepair(r, u);
            if (!x.status.equals("1")) throw err("订单已派单，不能修改");
            repairFields(r, u, x);
            return ok("msg", "修改成功");
        });
        route("GET v1/repairs/{}", r -> {
            User u = user(r, r.arg(0));
            List<Repair> mine = repairs.stream().filter(x -> x.userId == u.id).collect(Collectors.toList());
            java.util.Collections.reverse(mine);
            return ok("myRepairsList", page(r, mine, 10).stream().map(x -> m("orderid", x.orderid, "roomUuid", x.room.uuid,
                    "roomName", x.roomName, "content", x.content, "contacts", x.contacts, "mobile", x.mobile, "status", x.status,
                    "voice", url(r, x.voice), "beginTime", x.begin.format(DT), "createTime", x.created,
                    "worker", m("workerName", x.workerName, "workerMobile", x.workerMobile, "workerReport", x.workerReport, "cost", x.cost),
                    "report", m("reportStar", x.reportStar, "reportContent", x.reportContent), "imagesUrl", urls(r, x.images)))
                    .collect(Collectors.toList()));
        });
        route("PUT v1/repairs-reminder/{}", r -> {
            Repair x = ownRepair(r, me(r));
            if (!x.status.equals("4") && !(x.status.equals("2") && x.begin.isBefore(now()))) throw err("订单未超时，暂不能催单");
            x.status = "4";
            x.reminders++;
            return ok("msg", "已催单");
        });
        route("DELETE v1/repairs/{}", r -> {
            repairs.remove(ownRepair(r, me(r)));
            return ok("msg", "删除成功");
        });
        route("PUT v1/repairsreport/{}", r -> {
            Repair x = ownRepair(r, me(r));
            if (!x.status.equals("3") && !x.status.equals("5")) throw err("订单未完成，不能评价");
            if (!x.reportStar.equals("0")) throw err("订单已评价");
            int star = num(need(r, "reportStar", "请评分"), 0);
            if (star < 1 || star > 5) throw err("评分须为1-5星");
            x.reportStar = "" + star;
            x.reportContent = opt(r, "reportContent");
            return ok("msg", "评价成功");
        });

        // renting
        route("GET v1/houseinfo", r -> {
            User u = me(r);
            List<Listing> list;
            if ("my".equals(r.get("option"))) {
                list = listings.stream().filter(l -> l.userId == u.id).collect(Collectors.toList());
            } else {
                JsonObject f = r.get("searchargs") == null || r.get("searchargs").isBlank() ? new JsonObject()
                        : JsonParser.parseString(r.get("searchargs")).getAsJsonObject();
                list = listings.stream().filter(l -> l.status == 1 && matches(l, f)).collect(Collectors.toList());
            }
            java.util.Collections.reverse(list);
            return ok("houseinfolist", page(r, list, 10).stream().map(l -> m("id", l.id, "title", l.title, "roomUuid", l.house.uuid,
                    "roomName", l.roomName, "district", l.house.village.district, "address", l.house.village.address,
                    "housetype", l.housetype, "dealtype", l.dealtype, "cost", l.cost, "acreage", l.acreage, "orientation", l.orientation,
                    "floor", l.house.floor.name.replaceAll("\\D", ""), "room", l.room, "hall", l.hall, "toilet", l.toilet,
                    "description", l.description, "contacts", l.contacts, "mobile", l.mobile, "status", l.status,
                    "imagesurl", urls(r, l.images), "createtime", l.created)).collect(Collectors.toList()));
        });
        route("POST v1/houseinfo", r -> {
            User u = me(r);
            Listing l = new Listing();
            listingFields(r, u, l);
            l.id = listings.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
            l.userId = u.id;
            l.created = now().format(DT);
            listings.add(l);
            return ok("msg", "发布成功");
        });
        route("PUT v1/houseinfo/{}", r -> {
            User u = me(r);
            Listing l = ownListing(r, u);
            listingFields(r, u, l);
            if (r.get("status") != null) l.status = status12(r);
            return ok("msg", "修改成功");
        });
        route("DELETE v1/houseinfo/{}", r -> {
            listings.remove(ownListing(r, me(r)));
            return ok("msg", "删除成功");
        });
        route("PUT v1/housestatus/{}", r -> {
            Listing l = ownListing(r, me(r));
            l.status = status12(r);
            return ok("msg", l.status == 1 ? "已上架" : "已下架");
        });

        // parking and cars
        route("GET v1/parking/carlist/{}", r -> {
            User u = user(r, r.arg(0));
            return ok("datacode", 0, "data", m("carlist", cars.stream().filter(c -> c.userId == u.id)
                    .map(c -> m("carid", c.id, "carno", c.carno, "status", c.status)).collect(Collectors.toList())));
        });
        route("DELETE v1/parking/delcar/{}", r -> {
            User u = me(r);
            if ("2".equals(r.get("deltype"))) {
                if (!u.tempPlates.removeIf(t -> t[0].equals(r.arg(0)))) throw err("临时车牌不存在");
            } else if (!cars.removeIf(c -> c.userId == u.id && String.valueOf(c.id).equals(r.arg(0)))) {
                throw err("车辆不存在");
            }
            return ok("msg", "删除成功");
        });
        route("POST v1/parking/addcar", r -> {
            User u = me(r);
            String carno = plate(need(r, "carno", "请输入车牌号"));
            if (carno.length() < 7 || carno.length() > 8) throw err("车牌号不正确");
            if (r.files("papersimages").isEmpty()) throw err("请上传行驶证照片");
            List<Car> mine = cars.stream().filter(c -> c.userId == u.id).collect(Collectors.toList());
            if (mine.stream().anyMatch(c -> c.carno.equals(carno))) throw err("该车辆已提交认证");
            if (mine.size() >= 3) throw err("最多认证3辆车");
            Car c = new Car();
            c.id = cars.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
            c.userId = u.id;
            c.carno = carno;
            c.papers = keep(r.files("papersimages").get(0));
            cars.add(c);
            u.tempPlates.removeIf(t -> t[1].equals(carno));
            return ok("msg", "提交成功，等待审核");
        });
        route("POST v1/parking/payforparking", r -> {
            User u = me(r);
            List<Object> certified = new ArrayList<>();
            for (Car c : cars) {
                Session s = c.userId == u.id && c.status == 1 ? parked(c.carno) : null;
                if (s != null) certified.add(feeRow(s, c.carno));
            }
            return ok("data", m("certifiedlist", certified, "status", certified.isEmpty() ? "0" : "1",
                    "templist", u.tempPlates.stream().map(t -> m("id", t[0], "carno", t[1])).collect(Collectors.toList())));
        });
        route("POST v1/parking/getfee", r -> {
            String carno = need(r, "carno", "请输入车牌号");
            User u = r.token != null ? tokens.get(r.token) : null;
            if (u != null) addTempPlate(u, carno);
            return ok("data", m("parkingfee", feeRow(parked(carno), carno)));
        });
        route("POST v1/parking/nearbyparking", r -> {
            String lat = opt(r, "lat"), lng = opt(r, "lng"), key = opt(r, "keywords");
            boolean located = lat.matches("-?[\\d.]+") && lng.matches("-?[\\d.]+");
            List<Lot> sorted = new ArrayList<>(lots);
            if (located) sorted.sort(Comparator.comparingDouble(l -> distance(Double.parseDouble(lat), Double.parseDouble(lng), l.lat, l.lng)));
            List<Object> near = new ArrayList<>();
            for (Lot l : sorted) {
                long taken = sessions.stream().filter(s -> s.lot == l && !s.paid).count();
                String dist = "";
                if (located) {
                    double d = distance(Double.parseDouble(lat), Double.parseDouble(lng), l.lat, l.lng);
                    dist = d < 1000 ? Math.round(d) + "m" : String.format(java.util.Locale.ROOT, "%.1fkm", d / 1000);
                }
                near.add(m("parkingname", l.name, "remaincarnum", "" + Math.max(0, l.spaces - taken), "distance", dist));
            }
            List<Object> names = key.isEmpty() ? List.of() : lots.stream().filter(l -> l.name.contains(key))
                    .map(l -> m("parkingname", l.name, "lat", "" + l.lat, "lng", "" + l.lng)).collect(Collectors.toList());
            return ok("parkinglist", near, "parkingnamelist", names);
        });

        // payments
        route("GET v1/pay/monthlypay/{}", r -> {
            User u = user(r, r.arg(0));
            List<Object> list = new ArrayList<>();
            for (Car c : cars) {
                if (c.userId != u.id) continue;
                List<Object> info = new ArrayList<>();
                if (c.status == 1)
                    for (Lot l : lots)
                        if (l.monthlyFee > 0)
                            info.add(m("carno", c.carno, "parkid", l.id, "parkingname", l.name, "indate", cardEnd(c.carno, l).format(D),
                                    "months", l.months, "fees", money(l.monthlyFee)));
                list.add(m("carno", c.carno, "status", c.status, "monthlyinfo", info));
            }
            return ok("data", m("carlist", list));
        });
        route("POST v1/createorder", r -> {
            Order o = order(r, "wx");
            String nonce = Long.toHexString(random.nextLong()), ts = "" + System.currentTimeMillis() / 1000, prepay = "wx" + o.id;
            return ok("msg", "下单成功", "orderid", o.id, "payjsondata", m("appid", wxAppId, "noncestr", nonce, "package", "Sign=WXPay",
                    "partnerid", wxPartnerId, "prepayid", prepay, "sign", hash(wxAppId + nonce + prepay + ts).substring(0, 32).toUpperCase(), "timestamp", ts));
        });
        route("POST v1/pay/alipay/createorder", r -> {
            Order o = order(r, "alipay");
            return ok("msg", "下单成功", "alipay", "app_id=" + alipayAppId + "&out_trade_no=" + o.id + "&total_amount=" + money(o.amount)
                    + "&subject=" + (o.type == 1 ? "parking" : o.type == 2 ? "monthcard" : "property"));
        });
        route("GET v1/billhouse/{}", r -> {
            User u = user(r, r.arg(0));
            boolean unpaidOnly = !"1".equals(r.get("option"));
            List<Object> houses = new ArrayList<>();
            for (Room room : myRooms(u)) {
                List<Object> months = new ArrayList<>();
                for (Bill b : bills.values()) {
                    if (b.room != room || (unpaidOnly && b.isPaid())) continue;
                    int st = b.isPaid() ? 1 : 0;
                    months.add(m("id", b.id, "monthly", b.monthly, "payable", money(b.payable()), "alreadyPay", b.paid, "status", st,
                            "detail", b.items.stream().map(f -> m("itemName", f.itemName, "cost", f.cost, "fine", f.fine, "status", st)).collect(Collectors.toList())));
                }
                if (!months.isEmpty()) houses.add(m("roomName", room.fullName(), "monthList", months));
            }
            return ok("billhouse", houses);
        });
        route("GET v1/pay/billlist", r -> {
            User u = me(r);
            String month = opt(r, "month");
            List<Object> list = orders.values().stream()
                    .filter(o -> o.userId == u.id && o.paid && (month.isEmpty() || o.payTime.replace("-", "").startsWith(month)))
                    .sorted(Comparator.comparing((Order o) -> o.payTime).reversed())
                    .map(o -> m("tradeId", o.id, "tradeType", o.type, "duration", o.duration, "payTime", o.payTime, "paidin", money(o.amount)))
                    .collect(Collectors.toList());
            return ok("billlist", list);
        });
        route("GET v1/pay/detail", r -> {
            Order o = orders.get(opt(r, "tradeId"));
            if (o == null || !o.paid) throw err("交易不存在");
            return ok("PayDetail", m("tradeId", o.id, "tradeType", "" + o.type, "parkingName", o.lot != null ? o.lot.name : "",
                    "duration", o.duration, "months", o.months, "indate", o.indate, "payTime", o.payTime, "dues", money(o.amount),
                    "carno", o.carno, "discounts", "0", "paidin", money(o.amount)));
        });
    }

    Map<String, Object> banners(Req r, List<Item> all, String kind) {
        me(r);
        return ok("count", all.size(), "bannerlist", page(r, all, 5).stream().map(i -> m("id", i.id, "title", i.title,
                "imageurl", img(r, kind + i.id), "weburl", r.base + "page/" + kind + "/" + i.id, "createtime", i.created))
                .collect(Collectors.toList()));
    }

    Rec newRec(User u, Room room, String type, String name) {
        Rec x = new Rec();
        x.id = recs.stream().mapToInt(y -> y.id).max().orElse(0) + 1;
        x.userId = u.id;
        x.room = room;
        x.type = type;
        x.name = name;
        x.created = now().format(DT);
        recs.add(x);
        return x;
    }

    static LocalDate date(String s) {
        try { return LocalDate.parse(s.trim().substring(0, Math.min(10, s.trim().length())), D); } catch (RuntimeException e) { throw err("日期格式不正确"); }
    }

    static LocalDateTime dateTime(String s) {
        String t = s.trim();
        try {
            if (t.length() == 10) return LocalDate.parse(t, D).atTime(23, 59);
            return t.length() >= 19 ? LocalDateTime.parse(t.substring(0, 19), DT) : LocalDateTime.parse(t, DTM);
        } catch (RuntimeException e) {
            throw err("时间格式不正确");
        }
    }

    void repairFields(Req r, User u, Repair x) {
        x.room = myRoom(r, u);
        x.roomName = x.room.fullName();
        x.content = need(r, "content", "请填写报修内容");
        x.contacts = need(r, "contacts", "请填写联系人");
        x.mobile = mobile(r, "mobile");
        x.begin = dateTime(need(r, "beginTime", "请选择上门时间"));
        List<String> imgs = keptFiles(r.get("imagesurl"));
        r.files("images").forEach(f -> imgs.add(keep(f)));
        x.images = imgs;
        if (!r.files("voice").isEmpty()) {
            x.voice = keep(r.files("voice").get(0));
            x.voiceLength = opt(r, "voiceLength");
        }
    }

    Repair ownRepair(Req r, User u) {
        Repair x = repairs.stream().filter(y -> y.orderid.equals(r.arg(0))).findFirst().orElseThrow(() -> err("订单不存在"));
        if (x.userId != u.id) throw err("订单不存在");
        return x;
    }

    void listingFields(Req r, User u, Listing l) {
        l.house = myRoom(r, u);
        l.roomName = l.house.fullName();
        l.title = need(r, "title", "请填写标题");
        l.housetype = num(need(r, "housetype", "请选择房屋类型"), -1);
        l.dealtype = num(need(r, "dealtype", "请选择出租或出售"), -1);
        if (l.housetype < 0 || l.housetype > 4 || (l.dealtype != 1 && l.dealtype != 2)) throw err("房屋类型不正确");
        l.cost = dec(r, "cost", "请填写正确的价格");
        l.acreage = dec(r, "acreage", "请填写正确的面积");
        l.orientation = opt(r, "orientation");
        l.room = opt(r, "room");
        l.hall = opt(r, "hall");
        l.toilet = opt(r, "toilet");
        l.description = opt(r, "description");
        l.contacts = need(r, "contacts", "请填写联系人");
        l.mobile = need(r, "mobile", "请填写联系电话");
        List<String> imgs = keptFiles(r.get("imagesurl"));
        r.files("images").forEach(f -> imgs.add(keep(f)));
        l.images = imgs;
    }

    Listing ownListing(Req r, User u) {
        Listing l = listings.stream().filter(x -> String.valueOf(x.id).equals(r.arg(0))).findFirst().orElseThrow(() -> err("房源不存在"));
        if (l.userId != u.id) throw err("房源不存在");
        return l;
    }

    static int status12(Req r) {
        int s = num(opt(r, "status"), 0);
        if (s != 1 && s != 2) throw err("状态不正确");
        return s;
    }

    static boolean matches(Listing l, JsonObject f) {
        String ht = f.has("housetype") ? f.get("housetype").getAsString() : "", dt = f.has("dealtype") ? f.get("dealtype").getAsString() : "";
        if (!ht.isEmpty() && !ht.equals("" + l.housetype)) return false;
        if (!dt.isEmpty() && !dt.equals("" + l.dealtype)) return false;
        if (f.has("district") && !f.get("district").getAsString().isEmpty() && !l.house.village.district.equals(f.get("district").getAsString())) return false;
        if (f.has("roomName") && !l.roomName.contains(f.get("roomName").getAsString().trim()) && !l.title.contains(f.get("roomName").getAsString().trim())) return false;
        if (f.has("room") && !f.get("room").getAsString().equals(l.room)) return false;
        if (f.has("hall") && !f.get("hall").getAsString().equals(l.hall)) return false;
        if (f.has("toilet") && !f.get("toilet").getAsString().equals(l.toilet)) return false;
        if (f.has("cost")) {
            String[] range = f.get("cost").getAsString().split("-");
            try {
                if (l.cost < Double.parseDouble(range[0]) || l.cost > Double.parseDouble(range[1])) return false;
            } catch (RuntimeException ignored) {
                // an unreadable range filters nothing
            }
        }
        return true;
    }

    /** Creates a payment order from what it covers; its amount is computed here. */
    Order order(Req r, String channel) {
        User u = me(r);
        Order o = new Order();
        o.userId = u.id;
        o.channel = channel;
        o.type = num(need(r, "paytype", "缺少支付类型"), 0);
        if (o.type == 1) {
            Session s = sessions.stream().filter(x -> x.id.equals(opt(r, "orderid"))).findFirst().orElseThrow(() -> err("停车订单不存在"));
            if (s.paid || fee(s) <= 0) throw err("暂无费用可缴");
            o.session = s;
            o.lot = s.lot;
            o.carno = s.carno;
            o.amount = fee(s);
            long min = minutes(s);
            o.duration = (min / 60) + "小时" + (min % 60) + "分钟";
            addTempPlate(u, s.carno);
        } else if (o.type == 2) {
            JsonObject d;
            try { d = JsonParser.parseString(need(r, "monthlydata", "缺少月卡信息")).getAsJsonObject(); } catch (RuntimeException e) { throw err("月卡信息不正确"); }
            String carno = plate(d.has("carno") ? d.get("carno").getAsString() : "");
            if (cars.stream().noneMatch(c -> c.userId == u.id && c.status == 1 && c.carno.equals(carno))) throw err("车辆未认证");
            o.lot = lot(d.has("parkid") ? d.get("parkid").getAsInt() : -1);
            if (o.lot.monthlyFee <= 0) throw err("该车场不办理月卡");
            o.monthCount = d.has("months") ? d.get("months").getAsInt() : 0;
            if (o.monthCount < 1) throw err("请选择充值月数");
            o.carno = carno;
            o.amount = o.monthCount * o.lot.monthlyFee;
            LocalDate from = cardEnd(carno, o.lot);
            o.newEnd = (from.isBefore(today()) ? today() : from).plusMonths(o.monthCount);
            o.months = "" + o.monthCount;
            o.duration = o.monthCount + "个月";
            o.indate = o.newEnd.format(D);
            if (d.has("cost") && Math.abs(d.get("cost").getAsDouble() - o.amount) > 0.005) throw err("支付金额与应缴金额不符");
        } else if (o.type == 3) {
            List<Room> mine = myRooms(u);
            for (String id : need(r, "monthlyid", "请选择缴费月份").split("[^0-9]+")) {
                if (id.isEmpty()) continue;
                Bill b = bills.get(num(id, -1));
                if (b == null || !mine.contains(b.room) || b.isPaid() || o.bills.contains(b)) throw err("账单不存在或已缴清");
                o.bills.add(b);
                o.amount += b.payable() - b.paid;
            }
            if (o.bills.isEmpty()) throw err("请选择缴费月份");
            o.months = o.bills.stream().map(b -> b.monthly).collect(Collectors.joining(","));
            o.duration = o.months;
            if (r.get("cost") != null && Math.abs(dec(r, "cost", "金额不正确") - o.amount) > 0.005) throw err("支付金额与应缴金额不符");
        } else {
            throw err("支付类型不正确");
        }
        o.id = nextId("O");
        orders.put(o.id, o);
        return o;
    }
}
