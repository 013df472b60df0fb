// Stand-in for the app's back end (the WXDriven.* JSON API): a small in-memory server on loopback,
// seeded from seed.json, for the tests and the start. Order and coupon paths live in OrderRoutes.
// It stands in for billing too: a recharge answers unpaid unless a test calls markRechargesPaid().
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {
    public interface Handler { JSONObject handle(JSONObject req) throws Exception; }

    private static final String[] PATHS = {
        "DriverLogin/login", "DriverLogin/logout",
        "Driver/getDriver", "Driver/getBalance", "Driver/getBalanceNext", "Driver/getBalanceByDate",
        "Driver/getBalanceNextByDate", "Driver/getPoints", "Driver/lightenCrown", "Driver/recharge",
        "Driver/updateDriverCall", "Driver/getSMSContent", "Driver/updateDriverReturn", "Driver/getNotices",
        "Driver/getNoticesNext", "Driver/getNoticeUnreadCount", "Driver/updateNoticeRead",
        "Driver/getInstitutionList", "Driver/getInstitutionDetail", "Driver/changePassword",
        "Driver/getClientNameByPhone", "Driver/getComments", "Driver/getCommentsNext",
        "DriverGPS/updateGPS", "DriverGPS/getDriverReturn",
        "Version/getDriverVersion", "Version/getServerDateTime", "Version/uploadErrorLog",
        "Feedback/getFeedbackList", "Feedback/publishFeedback" };

    private static StubServer instance = null;

    public final JSONObject data;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final SecureRandom random = new SecureRandom();
    /** No payment service here: recharges answer unpaid unless a test marks them paid. */
    private boolean rechargesPaid = false;

    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                StubServer server = new StubServer();
                URI uri = URI.create(System.getProperty("siji.baseURL", "http://127.0.0.1:18088/"));
                HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"),
                        uri.getPort() < 0 ? 18088 : uri.getPort()), 0);
                http.createContext("/", server.new Exchange());
                http.start();
                instance = server;
            } catch (Exception e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
        return instance;
    }

    public static void main(String[] args) {
        start();
        System.out.println("stub server on " + System.getProperty("siji.baseURL", "http://127.0.0.1:18088/"));
    }

    private StubServer() throws Exception {
        data = new JSONObject();
        reset();
        for (final String path : PATHS) {
            route("WXDriven." + path, new Handler() {
                @Override
                public JSONObject handle(JSONObject req) throws Exception {
                    return dispatch(path, req);
                }
            });
        }
    }

    /** Puts the state back to the seed, so that each test starts from it. */
    public synchronized void reset() throws Exception {
        JSONObject seed = new JSONObject(new String(readAll(StubServer.class.getResourceAsStream("seed.json")), StandardCharsets.UTF_8));
        resolveDates(seed);
        for (String key : names(data)) data.remove(key);
        for (String key : names(seed)) data.put(key, seed.get(key));
        OrderRoutes.register(this);
        rechargesPaid = false;
    }

    /** For a test only: later recharges count as paid until the next reset(). */
    public synchronized void markRechargesPaid() {
        rechargesPaid = true;
    }

    private static List<String> names(JSONObject o) {
        List<String> keys = new ArrayList<String>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) keys.add(it.next());
        return keys;
    }

    public void route(String path, Handler h) {
        routes.put(path, h);
    }

    public static JSONObject answer(String state) {
        try {
            return new JSONObject().put("state", state);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The logged-in driver whose session id and signtick both match the request, or null. */
    public JSONObject driver(JSONObject req) {
        String tick = req.optString("signtick", "");
        JSONObject d = bySession(req.optString("id", ""));
        return d != null && !tick.isEmpty() && tick.equals(d.optString("signtick")) ? d : null;
    }

    /** Moves a driver's balance and books a detail row (actionType as BalanceListViewAdapter reads it). */
    public JSONObject balanceMove(JSONObject d, String actionType, double income, double expenses, String orderId, String remark) throws JSONException {
        double balance = Double.parseDouble(d.optString("balance", "0")) + income - expenses;
        d.put("balance", money(balance));
        JSONObject row = new JSONObject().put("id", nextId("balanceDetail")).put("accountId", d.getString("id"))
                .put("accountType", "1").put("actionType", actionType).put("agentId", d.optString("agentId"))
                .put("balance", money(balance)).put("income", money(income)).put("expenses", money(expenses))
                .put("operateTime", now()).put("orderId", orderId).put("remark", remark);
        data.getJSONArray("balanceDetail").put(row);
        return row;
    }

    private JSONObject dispatch(String path, JSONObject req) throws Exception {
        if (path.equals("DriverLogin/login")) {
            return login(req);
        } else if (path.equals("Version/getDriverVersion")) {
            return ok("C", new JSONObject(data.getJSONObject("version").toString()));
        } else if (path.equals("Version/getServerDateTime")) {
            return answer("0000").put("dateTime", now());
        } else if (path.equals("Version/uploadErrorLog")) {
            JSONObject d = bySession(req.optString("id", ""));
            data.getJSONArray("errorLogs").put(new JSONObject().put("id", nextId("errorLogs"))
                    .put("driverId", d == null ? "" : d.getString("id")).put("isClient", req.optString("isClient"))
                    .put("log", req.optString("log")).put("time", now()));
            return answer("0000");
        } else if (path.equals("DriverGPS/updateGPS")) {
            // The client sends only the session id here, no signtick.
            JSONObject d = bySession(req.optString("id", ""));
            if (d == null) return null;
            JSONObject in = req.getJSONObject("data");
            d.put("lat", in.getString("lat")).put("lon", in.getString("lon")).put("speed", in.optString("speed"))
                    .put("course", in.optString("course")).put("gpsTime", now());
            return answer("0000");
        }
        JSONObject d = driver(req);
        if (d == null) return null;
        String me = d.getString("id");
        Object in = req.opt("data");
        JSONObject inObj = in instanceof JSONObject ? (JSONObject) in : new JSONObject();
        int size = data.getJSONObject("settings").optInt("pageSize", 10);

        if (path.equals("DriverLogin/logout")) {
            d.remove("sessionId");
            d.remove("signtick");
            d.put("isReturn", "0"); // the client's own reset is sent after it has dropped its session
            return answer("0000");
        } else if (path.equals("Driver/getDriver")) {
            return ok("C", driverInfo(d));
        } else if (path.equals("Driver/getBalance") || path.equals("Driver/getBalanceNext")) {
            List<JSONObject> rows = sorted(rows("balanceDetail", "accountId", me), "operateTime");
            JSONArray page = path.endsWith("Next")
                    ? after(rows, "operateTime", inObj.getString("id"), inObj.getString("operateTime"), size)
                    : first(rows, size);
            return ok("C", new JSONObject().put("balance", d.getString("balance")).put("detail", page));
        } else if (path.equals("Driver/getBalanceByDate") || path.equals("Driver/getBalanceNextByDate")) {
            String date = inObj.getString("date");
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject r : rows("balanceDetail", "accountId", me)) {
                if (r.getString("operateTime").startsWith(date)) rows.add(r);
            }
            rows = sorted(rows, "operateTime");
            JSONArray page = path.contains("Next") ? after(rows, "operateTime", inObj.getString("id"), null, size) : first(rows, size);
            return ok("C", new JSONObject().put("balance", money(orderIncome(me, date))).put("detail", page));
        } else if (path.equals("Driver/getPoints")) {
            JSONArray detail = first(sorted(rows("points", "driverId", me), "dateTime"), Integer.MAX_VALUE);
            return ok("C", new JSONObject().put("point", d.getString("point")).put("detail", detail));
        } else if (path.equals("Driver/lightenCrown")) {
            int cost = data.getJSONObject("settings").optInt("crownPoints", 100);
            int point = Integer.parseInt(d.getString("point"));
            // A refusal is a "0000" answer whose data is the message (LightenCrown's parser).
            if (d.optString("crown").equals("1")) return answer("0000").put("data", "皇冠已点亮");
            if (point < cost) return answer("0000").put("data", "积分不足，点亮皇冠需要" + cost + "点");
            d.put("point", String.valueOf(point - cost)).put("crown", "1");
            String id = nextId("points");
            data.getJSONArray("points").put(new JSONObject().put("id", id).put("driverId", me)
                    .put("pointID", "P" + id).put("type", "点亮皇冠").put("value", String.valueOf(-cost))
                    .put("orderNum", "").put("dateTime", now()));
            return answer("0000");
        } else if (path.equals("Driver/recharge")) {
            double value;
            try {
                value = Double.parseDouble(String.valueOf(in));
            } catch (NumberFormatException e) {
                value = 0;
            }
            if (!(value > 0)) return answer("FFFE");
            if (!rechargesPaid) return answer("FFFD");
            balanceMove(d, "4", value, 0, "", "在线充值");
            return answer("0000");
        } else if (path.equals("Driver/updateDriverCall")) {
            data.getJSONArray("calls").put(new JSONObject().put("driverId", me).put("tel", inObj.optString("tel"))
                    .put("isComming", inObj.optString("isComming")).put("time", now()));
            return answer("0000");
        } else if (path.equals("Driver/getSMSContent")) {
            String sms = data.getJSONObject("settings").getJSONObject("sms").optString(String.valueOf(in), "");
            return sms.isEmpty() ? answer("FFFE") : ok("C", sms);
        } else if (path.equals("Driver/updateDriverReturn")) {
            String isReturn = inObj.optString("isReturn");
            if (!isReturn.equals("0") && !isReturn.equals("1")) return answer("FFFE");
            d.put("isReturn", isReturn);
            return answer("0000");
        } else if (path.equals("Driver/getNotices") || path.equals("Driver/getNoticesNext")) {
            List<JSONObject> rows = sorted(notices(d), "pushTime");
            JSONArray page = path.endsWith("Next") ? after(rows, "pushTime", inObj.getString("id"), null, size) : first(rows, size);
            JSONArray out = new JSONArray();
            for (int i = 0; i < page.length(); i++) {
                JSONObject n = page.getJSONObject(i);
                out.put(new JSONObject().put("id", n.getString("id")).put("noticeId", n.getString("noticeId"))
                        .put("agentId", n.getString("agentId")).put("title", n.getString("title"))
                        .put("remark", n.getString("remark")).put("type", n.getString("type"))
                        .put("status", n.getString("status")).put("createTime", n.getString("createTime"))
                        .put("pushTime", n.getString("pushTime")).put("readCount", readBy(n, me) ? "1" : "0"));
            }
            return ok("L", out);
        } else if (path.equals("Driver/getNoticeUnreadCount")) {
            return ok("C", new JSONObject().put("count", String.valueOf(unread(d))));
        } else if (path.equals("Driver/updateNoticeRead")) {
            for (JSONObject n : notices(d)) {
                if (n.getString("id").equals(inObj.optString("id"))) {
                    if (!readBy(n, me)) n.getJSONArray("readBy").put(me);
                    return answer("0000");
                }
            }
            return answer("FFFE");
        } else if (path.equals("Driver/getInstitutionList")) {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            JSONArray all = data.getJSONArray("institutions");
            for (int i = 0; i < all.length(); i++) rows.add(all.getJSONObject(i));
            Collections.sort(rows, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return updated(b).compareTo(updated(a));
                }
            });
            JSONArray out = new JSONArray();
            for (JSONObject r : rows) {
                out.put(institution(r, false).put("count", readBy(r, me) ? 1 : 0));
            }
            return ok("L", out);
        } else if (path.equals("Driver/getInstitutionDetail")) {
            JSONArray all = data.getJSONArray("institutions");
            for (int i = 0; i < all.length(); i++) {
                JSONObject r = all.getJSONObject(i);
                if (r.getString("id").equals(String.valueOf(in))) {
                    if (!readBy(r, me)) r.getJSONArray("readBy").put(me);
                    return ok("C", institution(r, true));
                }
            }
            return answer("FFFE");
        } else if (path.equals("Driver/changePassword")) {
            String npassword = inObj.optString("npassword");
            if (!inObj.optString("opassword").equalsIgnoreCase(d.getString("password"))) return answer("FFFB");
            if (npassword.isEmpty()) return answer("FFFE");
            d.put("password", npassword.toLowerCase(Locale.US));
            return answer("0000");
        } else if (path.equals("Driver/getClientNameByPhone")) {
            // An unknown number answers an empty name, which unlocks the name field.
            JSONArray clients = data.optJSONArray("clients");
            for (int i = 0; clients != null && i < clients.length(); i++) {
                JSONObject c = clients.getJSONObject(i);
                if (String.valueOf(in).equals(c.optString("tel", c.optString("phone")))) return ok("C", c.optString("name"));
            }
            return ok("C", "");
        } else if (path.equals("Driver/getComments") || path.equals("Driver/getCommentsNext")) {
            List<JSONObject> rows = sorted(rows("comments", "driverId", me), "createTime");
            return ok("L", path.endsWith("Next") ? after(rows, "createTime", inObj.getString("id"), null, size) : first(rows, size));
        } else if (path.equals("DriverGPS/getDriverReturn")) {
            return ok("L", returnDrivers(me, inObj.getDouble("lat"), inObj.getDouble("lon")));
        } else if (path.equals("Feedback/getFeedbackList")) {
            List<JSONObject> rows = sorted(rows("feedback", "driverId", me), "createTime");
            // "N" makes FeedbackActivity show its no-data view.
            return rows.isEmpty() ? answer("0000").put("dataType", "N") : ok("L", first(rows, Integer.MAX_VALUE));
        } else if (path.equals("Feedback/publishFeedback")) {
            if (inObj.optString("content").trim().isEmpty()) return answer("FFFE");
            data.getJSONArray("feedback").put(new JSONObject().put("id", nextId("feedback")).put("driverId", me)
                    .put("name", inObj.optString("name")).put("tel", inObj.optString("tel"))
                    .put("content", inObj.optString("content")).put("createTime", now())
                    .put("auditStatus", "0").put("auditTime", "").put("remark", ""));
            return answer("0000");
        }
        return answer("FFFF");
    }

    private JSONObject login(JSONObject req) throws JSONException {
        JSONArray drivers = data.getJSONArray("drivers");
        for (int i = 0; i < drivers.length(); i++) {
            JSONObject d = drivers.getJSONObject(i);
            if (d.getString("uid").equals(req.optString("uid"))) {
                if (!d.getString("password").equalsIgnoreCase(req.optString("password"))) break;
                d.put("sessionId", token(8)).put("signtick", token(16));
                return ok("C", driverInfo(d)).put("id", d.getString("sessionId")).put("signtick", d.getString("signtick"));
            }
        }
        return answer("1001").put("dataType", "N");
    }

    /** The driver fields LoginLogic and GetDriver read. */
    private JSONObject driverInfo(JSONObject d) throws JSONException {
        JSONObject out = new JSONObject();
        String[] keys = { "id", "agentId", "balance", "bh", "birthday", "daijiaCN", "groupId", "jobType", "level",
            "license", "name", "portrait", "sex", "status", "tel", "score", "isReturn", "isOrdering", "point", "crown",
            "accountLimit", "accountDisable" };
        for (String k : keys) out.put(k, d.optString(k, ""));
        String today = now().substring(0, 10);
        return out.put("hasNotices", unread(d) > 0 ? "1" : "0")
                .put("dayBalance", money(orderIncome(d.getString("id"), today)))
                .put("monBalance", money(orderIncome(d.getString("id"), today.substring(0, 7))));
    }

    /** Net order income (order rows: income minus commission) of a driver on a day or month prefix. */
    private double orderIncome(String driverId, String prefix) throws JSONException {
        double sum = 0;
        for (JSONObject r : rows("balanceDetail", "accountId", driverId)) {
            if (r.getString("operateTime").startsWith(prefix) && !r.optString("orderId").isEmpty()) {
                sum += Double.parseDouble(r.getString("income")) - Double.parseDouble(r.getString("expenses"));
            }
        }
        return sum;
    }

    private JSONArray returnDrivers(String me, double lat, double lon) throws JSONException {
        final Map<JSONObject, Double> distance = new HashMap<JSONObject, Double>();
        JSONArray drivers = data.getJSONArray("drivers");
        for (int i = 0; i < drivers.length(); i++) {
            JSONObject d = drivers.getJSONObject(i);
            if (d.optString("isReturn").equals("1") && !d.getString("id").equals(me) && !d.optString("lat").isEmpty()) {
                distance.put(d, greatCircle(lat, lon, d.getDouble("lat"), d.getDouble("lon")));
            }
        }
        List<JSONObject> near = new ArrayList<JSONObject>(distance.keySet());
        Collections.sort(near, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(distance.get(a), distance.get(b));
            }
        });
        JSONArray out = new JSONArray();
        for (JSONObject d : near) {
            double m = distance.get(d);
            out.put(new JSONObject().put("id", d.getString("id")).put("name", d.getString("name"))
                    .put("bh", d.getString("bh")).put("contactTel", d.optString("tel"))
                    .put("lat", d.getString("lat")).put("lon", d.getString("lon"))
                    .put("distance", m < 1000 ? Math.round(m) + "米" : String.format(Locale.US, "%.1f公里", m / 1000)));
        }
        return out;
    }

    /** Great-circle distance in metres (haversine). */
    static double greatCircle(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JSONObject institution(JSONObject r, boolean detail) throws Exception {
        JSONObject out = new JSONObject();
        String[] keys = { "id", "insTitle", "insContent", "insCompanyId", "insDepartmentId", "insWorkgroupId", "createUserId" };
        for (String k : keys) out.put(k, r.getString(k));
        out.put("createTime", millis(r.getString("createTime")));
        // The list parser needs the update fields; the detail parser falls back to the create fields.
        boolean updated = !r.isNull("updateTime");
        if (updated || !detail) {
            out.put("updateUserId", updated ? r.getString("updateUserId") : r.getString("createUserId"));
            out.put("updateTime", millis(updated(r)));
        }
        return out;
    }

    private static String updated(JSONObject r) {
        return r.isNull("updateTime") ? r.optString("createTime") : r.optString("updateTime");
    }

    private List<JSONObject> notices(JSONObject d) throws JSONException {
        return rows("notices", "agentId", d.optString("agentId"));
    }

    private int unread(JSONObject d) throws JSONException {
        int count = 0;
        for (JSONObject n : notices(d)) {
            if (!readBy(n, d.getString("id"))) count++;
        }
        return count;
    }

    private static boolean readBy(JSONObject row, String driverId) throws JSONException {
        JSONArray readers = row.optJSONArray("readBy");
        if (readers == null) {
            readers = new JSONArray();
            row.put("readBy", readers);
        }
        for (int i = 0; i < readers.length(); i++) {
            if (readers.getString(i).equals(driverId)) return true;
        }
        return false;
    }

    private JSONObject bySession(String sessionId) {
        JSONArray drivers = data.optJSONArray("drivers");
        for (int i = 0; !sessionId.isEmpty() && drivers != null && i < drivers.length(); i++) {
            JSONObject d = drivers.optJSONObject(i);
            if (d != null && sessionId.equals(d.optString("sessionId"))) return d;
        }
        return null;
    }

    private List<JSONObject> rows(String table, String key, String value) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray all = data.getJSONArray(table);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString(key).equals(value)) out.add(all.getJSONObject(i));
        }
        return out;
    }

    /** Newest first: by time text, then by numeric id. */
    private static List<JSONObject> sorted(List<JSONObject> rows, final String timeKey) {
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return key(b, timeKey).compareTo(key(a, timeKey));
            }
        });
        return rows;
    }

    private static String key(JSONObject row, String timeKey) {
        String id = row.optString("id");
        return row.optString(timeKey) + String.format(Locale.US, "%20s", id);
    }

    private static JSONArray first(List<JSONObject> rows, int size) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.size() && i < size; i++) out.put(rows.get(i));
        return out;
    }

    /** The page after the cursor row (given by id, or by id and time); an unknown cursor gives an empty page. */
    private static JSONArray after(List<JSONObject> rows, String timeKey, String cursorId, String cursorTime, int size) {
        if (cursorTime == null) {
            for (JSONObject r : rows) {
                if (r.optString("id").equals(cursorId)) cursorTime = r.optString(timeKey);
            }
            if (cursorTime == null) return new JSONArray();
        }
        String cursor = cursorTime + String.format(Locale.US, "%20s", cursorId);
        List<JSONObject> rest = new ArrayList<JSONObject>();
        for (JSONObject r : rows) {
            if (key(r, timeKey).compareTo(cursor) < 0) rest.add(r);
        }
        return first(rest, size);
    }

    private String nextId(String table) throws JSONException {
        long max = 0;
        JSONArray all = data.getJSONArray(table);
        for (int i = 0; i < all.length(); i++) {
            try {
                max = Math.max(max, Long.parseLong(all.getJSONObject(i).optString("id")));
            } catch (NumberFormatException e) {
                // ids that are not numbers do not take part
            }
        }
        return String.valueOf(max + 1);
    }

    private static JSONObject ok(String dataType, Object value) throws JSONException {
        return answer("0000").put("dataType", dataType).put("data", value);
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date());
    }

    private static long millis(String dateTime) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime).getTime();
    }

    private static final Pattern RELATIVE = Pattern.compile("today(-\\d+)?( \\d\\d:\\d\\d:\\d\\d)?");

    /** Turns the seed's "today-N HH:mm:ss" strings into dates relative to now. */
    private static void resolveDates(Object node) throws JSONException {
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            JSONArray names = o.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                String name = names.getString(i);
                Object v = o.get(name);
                if (v instanceof String) o.put(name, relative((String) v));
                else resolveDates(v);
            }
        } else if (node instanceof JSONArray) {
            JSONArray a = (JSONArray) node;
            for (int i = 0; i < a.length(); i++) {
                Object v = a.get(i);
                if (v instanceof String) a.put(i, relative((String) v));
                else resolveDates(v);
            }
        }
    }

    private static String relative(String value) {
        Matcher m = RELATIVE.matcher(value);
        if (!m.matches()) return value;
        Calendar calendar = Calendar.getInstance();
        if (m.group(1) != null) calendar.add(Calendar.DATE, Integer.parseInt(m.group(1)));
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
        return m.group(2) == null ? day : day + m.group(2);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** POST JSON in, JSON out; a refused session answers the non-JSON text "SSO". */
    private final class Exchange implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws java.io.IOException {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            Handler handler = routes.get(path);
            String text;
            int status = 200;
            if (handler == null) {
                status = 404;
                text = "no route " + path;
            } else {
                synchronized (StubServer.this) {
                    try {
                        JSONObject result = handler.handle(body.trim().isEmpty() ? new JSONObject() : new JSONObject(body));
                        text = result == null ? "SSO" : result.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        text = answer("FFFF").toString();
                    }
                }
            }
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", text.startsWith("{")
                    ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }
}
