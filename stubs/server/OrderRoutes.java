// Stand-in for the app's back end (order paths): WXDriven.DriverOrder/* and WXDriven.Coupon/* on the
// stub server's in-memory orders, charge rules, clients and coupons from seed.json.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class OrderRoutes {
    private static final String[] PATHS = {
        "DriverOrder/getOrder", "DriverOrder/receiveOrder", "DriverOrder/createOrder", "DriverOrder/readyOrder",
        "DriverOrder/startOrder", "DriverOrder/endOrder", "DriverOrder/checkOut", "DriverOrder/uploadOrderGPS",
        "DriverOrder/updateOrderWaitingStatus", "DriverOrder/receivedSendOrderJPush", "DriverOrder/getChargeRule",
        "DriverOrder/getChargeRuleSB", "DriverOrder/getClientOff", "DriverOrder/getClientBalance",
        "DriverOrder/getCouponInfo", "DriverOrder/cancelOrderForAnswerCall", "DriverOrder/getSOrderDriverInfos",
        "Coupon/getCouponLogWithId" };
    /** Order fields the order parsers read. */
    private static final String[] ORDER_KEYS = { "orderNum", "batchOrderNum", "createDate", "name", "tel", "clientId",
        "clientTel", "clientType", "carName", "startAddrs", "startLonLat", "endAddrs", "endLonLat", "remark", "status" };
    private static final String[] COUPON_KEYS = { "id", "couponId", "clientId", "orderId", "receiveTime", "used",
        "usedTime", "couponNum", "type", "topic", "amount", "agent_id", "create_time", "expire_time", "status", "icon" };
    /** The pay code that OrderPaymodeFragment interleaves with the client id (QR and stored-balance pay). */
    private static final String PAY_CODE = "DD6E94BDC80011E58E4102004C4F4F50";

    // Order status = driver isOrdering: 0 open (pushable), 1 taken, 3 ready/driving (meter), 4 ended (fare),
    // 5 checked out, -1 cancelled. A lost grab answers status "-1".
    private OrderRoutes() {
    }

    static void register(final StubServer s) {
        try {
            // drivers holding an active seeded order log in with its state
            JSONArray orders = s.data.getJSONArray("orders");
            for (int i = 0; i < orders.length(); i++) {
                JSONObject o = orders.getJSONObject(i);
                JSONObject d = find(s.data, "drivers", "id", o.optString("driverId"));
                if (d != null && active(o)) d.put("isOrdering", o.getString("status"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        for (final String path : PATHS) {
            s.route("WXDriven." + path, new StubServer.Handler() {
                @Override
                public JSONObject handle(JSONObject req) throws Exception {
                    JSONObject d = s.driver(req);
                    return d == null ? null : dispatch(s.data, path.substring(path.indexOf('/') + 1), d, req, s);
                }
            });
        }
    }

    private static JSONObject dispatch(JSONObject data, String path, JSONObject d, JSONObject req, StubServer s) throws Exception {
        String me = d.getString("id");
        Object in = req.opt("data");
        JSONObject inObj = in instanceof JSONObject ? (JSONObject) in : new JSONObject();
        JSONObject order = find(data, "orders", "orderNum", in instanceof JSONObject ? inObj.optString("orderNum") : String.valueOf(in));
        boolean mine = order != null && me.equals(order.optString("driverId")) && active(order);

        if (path.equals("getOrder")) {
            JSONObject current = current(data, me);
            return current == null ? StubServer.answer("0000").put("dataType", "N") : ok("C", view(current));
        } else if (path.equals("receiveOrder")) {
            if (order == null) return StubServer.answer("FFFE");
            if (mine) return ok("C", view(order));
            if (!order.getString("status").equals("0")) return ok("C", view(order).put("status", "-1"));
            if (current(data, me) != null) return StubServer.answer("FFFE");
            order.put("status", "1").put("driverId", me).put("receiveTime", StubServer.now());
            d.put("isOrdering", "1");
            return ok("C", view(order));
        } else if (path.equals("createOrder")) {
            if (current(data, me) != null) return StubServer.answer("FFFE");
            String tel = inObj.optString("tel");
            JSONObject client = find(data, "clients", "tel", tel);
            if (client == null) {
                // a walk-in customer becomes a client (no discount, no balance)
                client = new JSONObject().put("id", newClientId(data)).put("name", inObj.optString("name")).put("tel", tel)
                        .put("type", "普通客户").put("off", "-1").put("balance", "0.00");
                data.getJSONArray("clients").put(client);
            }
            String name = inObj.optString("name").isEmpty() ? client.optString("name") : inObj.optString("name");
            order = new JSONObject().put("orderNum", newOrderNum(data)).put("batchOrderNum", "").put("createDate", StubServer.now())
                    .put("name", name).put("tel", tel).put("clientId", client.getString("id")).put("clientTel", tel)
                    .put("clientType", client.optString("type")).put("carName", inObj.optString("ctyp") + "," + inObj.optString("cnum"))
                    .put("startAddrs", inObj.optString("addr")).put("startLonLat", inObj.optString("lon") + "," + inObj.optString("lat"))
                    .put("endAddrs", "").put("endLonLat", "").put("remark", "").put("status", "1").put("driverId", me)
                    .put("receiveTime", StubServer.now());
            data.getJSONArray("orders").put(order);
            d.put("isOrdering", "1");
            return ok("C", view(order));
        } else if (path.equals("readyOrder") || path.equals("startOrder")) {
            if (!mine || order.getString("status").equals("4")) return StubServer.answer("FFFE");
            order.put("status", "3").put(path.equals("readyOrder") ? "readyTime" : "startTime", StubServer.now());
            d.put("isOrdering", "3");
            return StubServer.answer("0000");
        } else if (path.equals("endOrder")) {
            if (!mine || order.getString("status").equals("1")) return StubServer.answer("FFFE");
            order.put("status", "4").put("endAddrs", inObj.optString("endAddr"))
                    .put("endLonLat", inObj.optString("lon") + "," + inObj.optString("lat")).put("endTime", StubServer.now());
            d.put("isOrdering", "4");
            return StubServer.answer("0000");
        } else if (path.equals("checkOut")) {
            return checkOut(data, s, d, order, mine, inObj);
        } else if (path.equals("uploadOrderGPS")) {
            if (!mine) return StubServer.answer("FFFE");
            if (order.optJSONArray("track") == null) order.put("track", new JSONArray());
            order.getJSONArray("track").put(new JSONObject().put("lat", inObj.optDouble("lat")).put("lon", inObj.optDouble("lon"))
                    .put("speed", inObj.optDouble("speed")).put("direction", inObj.optDouble("direction")).put("time", StubServer.now()));
            return StubServer.answer("0000");
        } else if (path.equals("updateOrderWaitingStatus")) {
            if (!mine) return StubServer.answer("FFFE");
            order.put("waitingStatus", inObj.optString("waitingStatus")).put("waitingTime", StubServer.now());
            return StubServer.answer("0000");
        } else if (path.equals("receivedSendOrderJPush")) {
            if (order == null) return StubServer.answer("FFFE");
            if (order.optJSONArray("acks") == null) order.put("acks", new JSONArray());
            JSONArray acks = order.getJSONArray("acks");
            if (!acks.toString().contains("\"" + me + "\"")) acks.put(me);
            return StubServer.answer("0000");
        } else if (path.equals("getChargeRule") || path.equals("getChargeRuleSB")) {
            JSONArray rows = chargeRows(data, inObj.optString("agentId"), inObj.optString("startTime"));
            if (rows.length() == 0) return StubServer.answer("0000").put("dataType", "N");
            if (path.equals("getChargeRuleSB")) return ok("L", rows);
            // the simple rule: flag fall from the first band, then the unit of the next band
            JSONObject first = rows.getJSONObject(0), next = rows.length() > 1 ? rows.getJSONObject(1) : first;
            return ok("C", new JSONObject().put("flagFall", first.getString("scopeMax")).put("ffprice", first.getString("scopeValue"))
                    .put("unit", next.getString("scopeUnit")).put("unitPrice", next.getString("scopeValue"))
                    .put("freeWaitTime", first.getString("freeWaitMins")).put("waitTimeMinute", first.getString("waitUnitMins"))
                    .put("waitTimePrice", first.getString("waitUnitPrice")));
        } else if (path.equals("getClientOff")) {
            if (order == null) return StubServer.answer("FFFE");
            JSONObject client = find(data, "clients", "id", order.optString("clientId"));
            return ok("C", client == null ? "-1" : client.optString("off", "-1"));
        } else if (path.equals("getClientBalance")) {
            JSONObject client = find(data, "clients", "id", inObj.optString("clientId"));
            return client == null ? StubServer.answer("FFFE") : ok("C", client.getString("balance"));
        } else if (path.equals("getCouponInfo")) {
            JSONObject coupon = coupon(data, String.valueOf(in));
            return coupon == null ? StubServer.answer("FFFE") : ok("C", copy(coupon, COUPON_KEYS));
        } else if (path.equals("getCouponLogWithId")) {
            JSONArray out = new JSONArray(), coupons = data.getJSONArray("coupons");
            for (int i = 0; i < coupons.length(); i++) {
                JSONObject c = coupons.getJSONObject(i);
                if (c.getString("clientId").equals(String.valueOf(in))) out.put(copy(c, COUPON_KEYS));
            }
            return out.length() == 0 ? StubServer.answer("0000").put("dataType", "N") : ok("L", out);
        } else if (path.equals("cancelOrderForAnswerCall")) {
            if (inObj.optString("tel").isEmpty()) return StubServer.answer("FFFE");
            data.getJSONArray("callCancels").put(new JSONObject().put("driverId", me).put("tel", inObj.optString("tel"))
                    .put("reason", inObj.optString("reason")).put("time", StubServer.now()));
            return StubServer.answer("0000");
        } else if (path.equals("getSOrderDriverInfos")) {
            // the drivers on the other orders of the batch
            String batch = inObj.optString("sorderNum");
            if (batch.isEmpty()) return StubServer.answer("0000").put("dataType", "N");
            JSONArray out = new JSONArray(), orders = data.getJSONArray("orders");
            for (int i = 0; i < orders.length(); i++) {
                JSONObject o = orders.getJSONObject(i);
                JSONObject x = find(data, "drivers", "id", o.optString("driverId"));
                if (x == null || !batch.equals(o.optString("batchOrderNum")) || o.getString("orderNum").equals(inObj.optString("orderNum"))) continue;
                out.put(new JSONObject().put("id", x.getString("id")).put("agentId", x.optString("agentId")).put("name", x.optString("name"))
                        .put("sex", x.optString("sex")).put("birthday", x.optString("birthday")).put("identityId", x.optString("identityId"))
                        .put("contactAddrs", x.optString("contactAddrs")).put("contactTel", x.optString("tel"))
                        .put("registTel", x.optString("tel")).put("email", x.optString("email")).put("displayName", x.optString("name"))
                        .put("remark", x.optString("remark")).put("driverBh", x.optString("bh")).put("daijiaCount", x.optString("daijiaCN"))
                        .put("status", x.optString("status")).put("photoid", x.optString("portrait")));
            }
            return ok("L", out);
        }
        return StubServer.answer("FFFF");
    }

    /** 8001 coupon, 8003 pay code, 8002 commission; else settles coupon, client and driver balances. */
    private static JSONObject checkOut(JSONObject data, StubServer s, JSONObject d, JSONObject order, boolean mine, JSONObject in) throws Exception {
        if (!mine || !order.getString("status").equals("4")) return StubServer.answer("FFFE");
        double fare = Double.parseDouble(in.optString("driverPrice", "0")) + Double.parseDouble(in.optString("waitPrice", "0"));
        JSONObject coupon = null;
        double couponAmount = 0;
        if (!in.optString("coupon").isEmpty()) {
            coupon = coupon(data, in.optString("coupon"));
            if (coupon == null || !coupon.optString("used").equals("0") || !coupon.optString("status").equals("1")
                    || !coupon.optString("clientId").equals(order.optString("clientId"))
                    || coupon.optString("expire_time").compareTo(StubServer.now().substring(0, 10)) < 0) {
                return StubServer.answer("8001");
            }
            couponAmount = Double.parseDouble(coupon.getString("amount"));
        }
        // the amount due is worked out here from the fares and the coupon
        double due = round(Math.max(0, fare - couponAmount));
        JSONObject payer = null;
        String qr = in.optString("payqrcode");
        if (!qr.isEmpty()) {
            StringBuilder code = new StringBuilder(), clientId = new StringBuilder();
            for (int i = 0; i < qr.length(); i++) (i % 2 == 0 ? code : clientId).append(qr.charAt(i));
            payer = find(data, "clients", "id", clientId.toString());
            if (qr.length() != 64 || !PAY_CODE.contentEquals(code) || payer == null
                    || Double.parseDouble(payer.getString("balance")) < due) {
                return StubServer.answer("8003");
            }
        }
        double commission = round(fare * Double.parseDouble(data.optString("commissionRate", "0")));
        if (Double.parseDouble(d.optString("balance", "0")) < commission) return StubServer.answer("8002");

        String orderNum = order.getString("orderNum");
        if (coupon != null) coupon.put("used", "1").put("usedTime", StubServer.now()).put("orderId", orderNum);
        if (payer != null) payer.put("balance", String.format(Locale.US, "%.2f", Double.parseDouble(payer.getString("balance")) - due));
        // the platform owes the driver the coupon and anything the client paid from the balance
        double income = round(couponAmount + (payer != null ? due : 0));
        if (commission > 0) s.balanceMove(d, "16", 0, commission, orderNum, "公司提成");
        if (income > 0) s.balanceMove(d, "20", income, 0, orderNum, "司机收入");
        d.put("isOrdering", "0").put("daijiaCN", String.valueOf(Integer.parseInt(d.optString("daijiaCN", "0")) + 1));
        order.put("status", "5").put("checkOutTime", StubServer.now()).put("checkOut", new JSONObject(in.toString())
                .put("due", String.valueOf(due)).put("payMode", payer == null ? "cash" : "balance").put("commission", String.valueOf(commission)));
        return StubServer.answer("0000");
    }

    /** The charge bands of the agent's rule whose time-of-day span holds the order's start time, lowest band first. */
    private static JSONArray chargeRows(JSONObject data, String agentId, String startTime) throws JSONException {
        String hhmm = StubServer.now().substring(11, 16);
        try {
            hhmm = new SimpleDateFormat("HH:mm", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd H:mm:ss", Locale.US).parse(startTime));
        } catch (Exception e) {
            // no usable start time: the rule in force now
        }
        List<JSONObject> rows = new ArrayList<JSONObject>();
        JSONArray rules = data.getJSONArray("chargeRules");
        for (int i = 0; i < rules.length(); i++) {
            JSONObject r = rules.getJSONObject(i);
            String from = r.getString("startTime"), to = r.getString("endTime");
            boolean inSpan = from.compareTo(to) < 0 ? hhmm.compareTo(from) >= 0 && hhmm.compareTo(to) < 0
                    : hhmm.compareTo(from) >= 0 || hhmm.compareTo(to) < 0;
            if (!r.getString("agentId").equals(agentId) || !inSpan) continue;
            JSONArray scopes = r.getJSONArray("scopes");
            for (int j = 0; j < scopes.length(); j++) {
                JSONObject row = new JSONObject(scopes.getJSONObject(j).toString())
                        .put("chargeRuleValueId", r.getString("chargeRuleId") + "-" + (j + 1));
                for (String k : new String[] { "chargeRuleId", "agentId", "freeWaitMins", "waitUnitMins", "waitUnitPrice", "startTime", "endTime" }) {
                    row.put(k, r.getString(k));
                }
                rows.add(row);
            }
            break;
        }
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(a.optDouble("scopeMin"), b.optDouble("scopeMin"));
            }
        });
        return new JSONArray(rows);
    }

    /** The driver's order that is taken, running or waiting for checkout. */
    private static JSONObject current(JSONObject data, String driverId) throws JSONException {
        JSONArray orders = data.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (driverId.equals(o.optString("driverId")) && active(o)) return o;
        }
        return null;
    }

    private static boolean active(JSONObject order) {
        String status = order.optString("status");
        return status.equals("1") || status.equals("3") || status.equals("4");
    }

    /** A coupon by its log id (list pick) or its QR text (scan). */
    private static JSONObject coupon(JSONObject data, String idOrQr) throws JSONException {
        JSONObject c = find(data, "coupons", "id", idOrQr);
        return c != null ? c : find(data, "coupons", "couponNum", idOrQr);
    }

    private static JSONObject find(JSONObject data, String table, String key, String value) throws JSONException {
        JSONArray all = data.getJSONArray(table);
        for (int i = 0; value != null && !value.isEmpty() && i < all.length(); i++) {
            if (value.equals(all.getJSONObject(i).optString(key))) return all.getJSONObject(i);
        }
        return null;
    }

    private static String newOrderNum(JSONObject data) throws JSONException {
        long max = 0;
        JSONArray orders = data.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            try {
                max = Math.max(max, Long.parseLong(orders.getJSONObject(i).getString("orderNum").substring(1)));
            } catch (NumberFormatException e) {
                // numbers of another form do not take part
            }
        }
        return "O" + (max + 1);
    }

    private static String newClientId(JSONObject data) throws JSONException {
        String id;
        do {
            id = java.util.UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
        } while (find(data, "clients", "id", id) != null);
        return id;
    }

    private static JSONObject view(JSONObject order) throws JSONException {
        return copy(order, ORDER_KEYS);
    }

    private static JSONObject copy(JSONObject row, String[] keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : keys) out.put(k, row.optString(k, ""));
        return out;
    }

    private static JSONObject ok(String dataType, Object value) throws JSONException {
        return StubServer.answer("0000").put("dataType", dataType).put("data", value);
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
