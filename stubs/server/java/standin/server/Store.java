/*
 * Part of the stand-in for the shop's API server (not the real server): the in-memory state and
 * the rules of every api.php route. Seeded from stubs/server/seed.json; nothing is written back.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public final class Store {

    static final int PAGE_SIZE = 10;
    private static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Shanghai");
    private static final String[] STEP_NAMES = {"", "订单已提交", "支付成功", "商家已接单", "商家已打包",
            "骑手正在送餐", "订单已送达", "订单已完成"};
    private static final String[] STEP_TIPS = {"", "请尽快完成支付", "等待商家接单", "商家正在准备您的餐品",
            "等待骑手取餐", "骑手正在赶往您的位置", "请确认收货", "感谢您的惠顾，欢迎评价"};
    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXY3456789";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Seed seed;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Sms> smsCodes = new HashMap<>();
    private final Map<String, Food> foods = new HashMap<>();
    private final Map<String, Seller> foodSeller = new HashMap<>();
    private int nextUserId, nextAddressId, nextCommentId, orderSeq;

    // ---------------------------------------------------------------- seed and its types

    static class Seed {
        String appcode;
        Release release;
        int signin_scores;
        List<Category> categories;
        List<Advert> adverts;
        int advert_seconds;
        Map<String, Page> pages;
        List<Payment> payments;
        List<User> users;
        List<Address> addresses;
        List<Seller> sellers;
        List<Comment> comments;
        List<Order> orders;
    }

    static class Release { String vstring, build, changelog, url; }
    static class Category { String id, name, parent; boolean hot; }
    static class Advert { String text, image, link; }
    static class Page { String title, body; }
    static class Payment { String id, code, name, detail; }
    static class User { String id, name, phone, password, money, scores, role_id, role_type, qq_openid, wx_code, signed_on; }
    static class Address { String id, owner, name, phone, sex, latitude, now_position, address; }
    static class FullSet { String man, jian; }
    static class Food { String id, name, price, num; }
    static class FoodCat { String id, name; List<Food> foods; }
    static class Seller {
        String id, userid, productid, sellername, selleraddress, sellerphone, area, img, trade_time,
                latitude, longitude, lowest_deliver_fee, deliver_fee, newbie_cut, sell_out;
        List<FullSet> full_set;
        List<String> catalogs;
        List<FoodCat> menu;
    }
    static class Comment { String id, productid, user_id, user_name, anonymous, content, reply; int score; long time; }
    static class Step { int type; long time; }
    static class Order {
        String orderid, owner, productid, address_id, attrs, cuts, extmsg, payment_id, is_mixed, comment;
        int status;
        long buytime;
        BigDecimal foodsPrice, deliverFee, cut, total;
        List<Step> steps = new ArrayList<>();
    }

    static class Session { String userId; String captcha; }
    static class Sms { String code; long expires; }

    /** A refused call: its status and message become the answer. */
    static final class Refusal extends RuntimeException {
        final String status;

        Refusal(String status, String message) {
            super(message);
            this.status = status;
        }
    }

    Store(Reader seedJson) {
        seed = gson.fromJson(seedJson, Seed.class);
        for (Seller seller : seed.sellers) {
            for (FoodCat cat : seller.menu) {
                for (Food food : cat.foods) {
                    foods.put(food.id, food);
                    foodSeller.put(food.id, seller);
                }
            }
        }
        for (User u : seed.users) nextUserId = Math.max(nextUserId, Integer.parseInt(u.id));
        for (Address a : seed.addresses) nextAddressId = Math.max(nextAddressId, Integer.parseInt(a.id));
        for (Comment c : seed.comments) {
            c.id = String.valueOf(++nextCommentId);
        }
        // Seeded orders are priced like new ones; their timeline runs from buytime, 10 minutes a step.
        for (Order o : seed.orders) {
            price(o, sellerByProduct(o.productid), parseCart(o.attrs, sellerByProduct(o.productid)), o.cuts);
            int status = o.status;
            for (int type = 1; type <= status; type++) addStep(o, type, o.buytime + (type - 1) * 600L);
        }
    }

    // ---------------------------------------------------------------- entry point

    /**
     * Answers one api.php call (r = route, params = the decoded query) as JSON text.
     * base is "http://127.0.0.1:port", put before the server-relative paths of the seed.
     */
    synchronized String call(String route, Map<String, String> params, String base) {
        try {
            return gson.toJson(route(route, params, base));
        } catch (Refusal refusal) {
            return gson.toJson(answer(refusal.status, refusal.getMessage(), null));
        }
    }

    private Object route(String r, Map<String, String> p, String base) {
        if (!seed.appcode.equals(p.get("appcode"))) throw new Refusal("error", "appcode 无效");
        if ("/token/get".equals(r)) return issueToken(p.get("time"), p.get("sign"));
        Session session = session(p.get("token"));
        switch (String.valueOf(r)) {
            case "/version/query": return version(p.get("build"), base);
            case "/member/info": return ok(userJson(user(session)));
            case "/signin/signin": return signIn(user(session), p.get("id"));
            case "/order/mine": return page(mine(user(session)), page(p), this::orderJson);
            case "/order/info": return ok(orderJson(order(user(session), p.get("order"))));
            case "/order/status": return orderStatus(order(user(session), p.get("orderid")));
            case "/order/trade_confirm": return confirmTrade(order(user(session), p.get("order")));
            case "/comment/save": return saveComment(user(session), p);
            case "/address/mine": return addresses(user(session), p.get("sellerid"));
            case "/address/save": return saveAddress(user(session), p);
            case "/address/delete": return deleteAddress(user(session), p.get("id"));
            case "/payment/all": return paymentList();
            case "/payment/gateway": return gateway(order(user(session), p.get("order")), base);
            case "/payment/wallet": return payWithWallet(user(session), order(user(session), p.get("order")));
            case "/catalog/mixed": return categories(false, base);
            case "/catalog/hot": return categories(true, base);
            case "/ad/d0": return adverts(base);
            case "/seller/all": return sellers(optionalUser(session), p);
            case "/seller/info": return ok(sellerJson(seller(p.get("id")), optionalUser(session), null));
            case "/product/info": return menu(sellerByProduct(p.get("id")));
            case "/comment/all": return page(comments(sellerByProduct(p.get("product")).productid), page(p), this::commentJson);
            case "/order/create": return createOrder(user(session), p);
            case "/order/put": return putOrder(order(user(session), p.get("order")), p.get("payment_id"), p.get("is_mixed"));
            case "/account/login": return login(session, p.get("username"), p.get("password"));
            case "/member/updatepassword": return updatePassword(user(session), p);
            case "/account/logout": session.userId = null; return answer("ok", "已退出登录", null);
            case "/account/vfsend": return sendSmsCode(session, p.get("phone"), p.get("seccode"));
            case "/account/quickSignIn": return quickSignIn(session, p.get("signInPhone"), p.get("signInDynamicCode"));
            case "/account/register_phone": return register(p.get("phone"), p.get("vfcode"), p.get("password"));
            case "/account/tencentlogin": return tencentLogin(session, p.get("openid"), p.get("nickname"));
            case "/account/wechatlogin": return wechatLogin(session, p.get("wxcode"));
            case "/account/phone": return bindPhone(user(session), p.get("phone"));
            default: throw new Refusal("error", "未知接口 " + r);
        }
    }

    // ---------------------------------------------------------------- token, captcha, SMS

    private Object issueToken(String time, String sign) {
        long seconds;
        try {
            seconds = Long.parseLong(time);
        } catch (NumberFormatException e) {
            throw new Refusal("error", "time 无效");
        }
        if (sign == null || !sign.equalsIgnoreCase(md5(seed.appcode + time))) throw new Refusal("error", "签名错误");
        if (Math.abs(System.currentTimeMillis() / 1000 - seconds) > 86400) throw new Refusal("error", "时间误差超过一天");
        String token = md5(seed.appcode + time + random.nextLong());
        sessions.put(token, new Session());
        return ok(map("token", token));
    }

    private Session session(String token) {
        Session session = token == null ? null : sessions.get(token);
        if (session == null) throw new Refusal("notoken", "令牌无效，请重新打开应用");
        return session;
    }

    /** Draws a new captcha for the token and returns its text; the previous one stops working. */
    synchronized String newCaptcha(String token) {
        Session session = session(token);
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) code.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
        session.captcha = code.toString();
        return session.captcha;
    }

    private Object sendSmsCode(Session session, String phone, String seccode) {
        checkPhone(phone);
        if (session.captcha == null || seccode == null || !session.captcha.equalsIgnoreCase(seccode.trim())) {
            throw new Refusal("error", "图形验证码错误");
        }
        session.captcha = null;
        Sms sms = new Sms();
        sms.code = String.format("%06d", random.nextInt(1000000));
        sms.expires = System.currentTimeMillis() + 10 * 60 * 1000;
        smsCodes.put(phone, sms);
        // The code goes to standard output and not to the phone; a test can read it back through
        // smsCode until useSmsCode consumes it.
        System.out.println("SMS to " + phone + ": " + sms.code);
        return answer("ok", "验证码已发送", null);
    }

    /** The SMS code last sent to the phone and not yet used, or null. */
    public synchronized String smsCode(String phone) {
        Sms sms = smsCodes.get(phone);
        return sms == null ? null : sms.code;
    }

    /** The captcha text last drawn for the token, or null. */
    public synchronized String captcha(String token) {
        Session session = sessions.get(token);
        return session == null ? null : session.captcha;
    }

    private void useSmsCode(String phone, String code) {
        Sms sms = smsCodes.get(phone);
        if (sms == null || code == null || !sms.code.equals(code.trim())) throw new Refusal("error", "短信验证码错误");
        if (sms.expires < System.currentTimeMillis()) throw new Refusal("error", "短信验证码已过期");
        smsCodes.remove(phone);
    }

    // ---------------------------------------------------------------- accounts

    private User user(Session session) {
        User user = optionalUser(session);
        if (user == null) throw new Refusal("nologin", "请先登录");
        return user;
    }

    private User optionalUser(Session session) {
        return session.userId == null ? null : find(seed.users, u -> u.id.equals(session.userId));
    }

    private Object login(Session session, String username, String password) {
        User user = username == null ? null
                : find(seed.users, u -> username.equals(u.phone) || username.equals(u.name));
        if (user == null || user.password == null || !user.password.equals(password)) {
            throw new Refusal("error", "用户名或密码错误");
        }
        session.userId = user.id;
        return answer("ok", "登录成功", null);
    }

    private Object register(String phone, String code, String password) {
        checkPhone(phone);
        if (find(seed.users, u -> phone.equals(u.phone)) != null) throw new Refusal("error", "该手机号已注册");
        if (password == null || password.length() < 6) throw new Refusal("error", "密码至少6位");
        useSmsCode(phone, code);
        User user = newUser(phone);
        user.phone = phone;
        user.password = password;
        return answer("ok", "注册成功", null);
    }

    private Object quickSignIn(Session session, String phone, String code) {
        checkPhone(phone);
        useSmsCode(phone, code);
        User user = find(seed.users, u -> phone.equals(u.phone));
        if (user == null) {
            user = newUser("用户" + phone.substring(7));
            user.phone = phone;
        }
        session.userId = user.id;
        return answer("ok", "登录成功", null);
    }

    private Object tencentLogin(Session session, String openid, String nickname) {
        if (openid == null || openid.isEmpty()) throw new Refusal("error", "缺少 openid");
        User user = find(seed.users, u -> openid.equals(u.qq_openid));
        if (user == null) {
            user = newUser(nickname == null || nickname.isEmpty() ? "QQ用户" : nickname);
            user.qq_openid = openid;
        }
        session.userId = user.id;
        return answer("ok", "登录成功", null);
    }

    private Object wechatLogin(Session session, String wxcode) {
        if (wxcode == null || wxcode.isEmpty()) throw new Refusal("error", "微信授权失败");
        User user = find(seed.users, u -> wxcode.equals(u.wx_code));
        if (user == null) {
            user = newUser("微信用户" + (nextUserId + 1));
            user.wx_code = wxcode;
        }
        session.userId = user.id;
        return answer("ok", "登录成功", null);
    }

    private User newUser(String name) {
        User user = new User();
        user.id = String.valueOf(++nextUserId);
        user.name = name;
        user.money = "0.00";
        user.scores = "0";
        user.role_id = "1";
        user.role_type = "member";
        seed.users.add(user);
        return user;
    }

    private Object updatePassword(User user, Map<String, String> p) {
        String fresh = p.get("fresh_password");
        if (user.password == null || !user.password.equals(p.get("scrap_password"))) throw new Refusal("error", "原密码错误");
        if (fresh == null || fresh.length() < 6) throw new Refusal("error", "新密码至少6位");
        if (!fresh.equals(p.get("confi_password"))) throw new Refusal("error", "两次输入的新密码不一致");
        user.password = fresh;
        return answer("ok", "密码修改成功", null);
    }

    private Object bindPhone(User user, String phone) {
        checkPhone(phone);
        User other = find(seed.users, u -> phone.equals(u.phone));
        if (other != null && other != user) throw new Refusal("error", "该手机号已绑定其他账号");
        user.phone = phone;
        return answer("ok", "手机号绑定成功", null);
    }

    private Object signIn(User user, String id) {
        if (!user.id.equals(id)) throw new Refusal("error", "签到账号与登录账号不符");
        String today = format("yyyy-MM-dd", System.currentTimeMillis() / 1000);
        if (today.equals(user.signed_on)) throw new Refusal("error", "今天已经签到过了，明天再来吧");
        user.signed_on = today;
        user.scores = String.valueOf(Integer.parseInt(user.scores) + seed.signin_scores);
        return ok(map("result", "签到成功，获得" + seed.signin_scores + "积分，当前积分" + user.scores));
    }

    private Map<String, Object> userJson(User u) {
        return map("id", u.id, "name", u.name, "phone", u.phone, "money", u.money, "scores", u.scores,
                "role_id", u.role_id, "role_type", u.role_type);
    }

    private static void checkPhone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw new Refusal("error", "请输入正确的11位手机号");
    }

    // ---------------------------------------------------------------- catalog, adverts, version

    private Object categories(boolean hot, String base) {
        List<Object> list = new ArrayList<>();
        for (Category c : seed.categories) {
            if (hot ? c.hot : "0".equals(c.parent)) {
                Map<String, Object> json = categoryJson(c, base);
                if (!hot) {
                    List<Object> subs = new ArrayList<>();
                    for (Category sub : seed.categories) if (c.id.equals(sub.parent)) subs.add(categoryJson(sub, base));
                    json.put("sublogs", subs);
                }
                list.add(json);
            }
        }
        return ok(map("list", list, "count", count(list.size(), 1)));
    }

    private Map<String, Object> categoryJson(Category c, String base) {
        return map("id", c.id, "name", c.name, "parent", c.parent, "iconRaw", base + "/img/category/" + c.id + ".png");
    }

    private Object adverts(String base) {
        List<Object> list = new ArrayList<>();
        for (Advert a : seed.adverts) {
            list.add(map("text", a.text, "image", base + a.image, "link", a.link.isEmpty() ? "" : base + a.link));
        }
        return ok(map("list", list, "config", map("time", seed.advert_seconds)));
    }

    private Object version(String build, String base) {
        if (build == null || !build.matches("\\d+")) throw new Refusal("error", "build 无效");
        boolean newest = Long.parseLong(build) >= Long.parseLong(seed.release.build);
        Release r = seed.release;
        return ok(map("newest", newest, "release", map("vstring", r.vstring, "build", r.build,
                "changelog", r.changelog, "url", base + r.url)));
    }

    /** Sets the newest release's build number (a test may make the app's build the newest). */
    public synchronized void setReleaseBuild(String build) {
        seed.release.build = build;
    }

    Page page(String name) {
        return seed.pages.get(name);
    }

    // ---------------------------------------------------------------- sellers, menus, comments

    private Seller seller(String id) {
        Seller seller = id == null ? null : find(seed.sellers, s -> s.id.equals(id));
        if (seller == null) throw new Refusal("error", "商家不存在");
        return seller;
    }

    private Seller sellerByProduct(String productid) {
        Seller seller = productid == null ? null : find(seed.sellers, s -> s.productid.equals(productid));
        if (seller == null) throw new Refusal("error", "商家不存在");
        return seller;
    }

    private Object sellers(User user, Map<String, String> p) {
        String kw = p.get("kw");
        String catalog = p.get("catalog");
        double[] from = lngLat(p.get("location"));
        List<String> wanted = new ArrayList<>();
        if (!blank(catalog)) {
            wanted.add(catalog);
            for (Category c : seed.categories) if (catalog.equals(c.parent)) wanted.add(c.id);
        }
        List<Seller> found = new ArrayList<>();
        for (Seller s : seed.sellers) {
            if (!blank(kw) && !s.sellername.toLowerCase().contains(kw.trim().toLowerCase())) continue;
            if (!wanted.isEmpty() && s.catalogs.stream().noneMatch(wanted::contains)) continue;
            found.add(s);
        }
        String sort = p.get("sort");
        if ("sells".equals(sort)) {
            found.sort(Comparator.comparingInt((Seller s) -> Integer.parseInt(s.sell_out)).reversed());
        } else if ("location".equals(sort) && from != null) {
            found.sort(Comparator.comparingDouble(s -> distance(from, s)));
        }
        return page(found, page(p), s -> sellerJson(s, user, from));
    }

    /** "lng,lat" as the app sends it, or null when absent. */
    private static double[] lngLat(String location) {
        if (blank(location)) return null;
        String[] parts = location.split(",");
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            throw new Refusal("error", "location 格式应为 经度,纬度");
        }
    }

    /** Metres along the earth's surface from {lng, lat} to the seller. */
    private static double distance(double[] from, Seller s) {
        return metres(from[1], from[0], Double.parseDouble(s.latitude), Double.parseDouble(s.longitude));
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The first-order cut is offered to guests and to members without an order yet. */
    private boolean newbie(User user) {
        return user == null || mine(user).isEmpty();
    }

    private Map<String, Object> sellerJson(Seller s, User user, double[] from) {
        List<Comment> comments = comments(s.productid);
        double average = comments.stream().mapToInt(c -> c.score).average().orElse(0);
        List<Object> fullSet = new ArrayList<>();
        for (FullSet f : s.full_set) fullSet.add(map("man", f.man, "jian", f.jian));
        return map("id", s.id, "userid", s.userid, "productid", s.productid, "sellername", s.sellername,
                "selleraddress", s.selleraddress, "sellerphone", s.sellerphone, "area", s.area, "img", s.img,
                "trade_time", s.trade_time, "longitude", s.longitude, "latitude", s.latitude,
                "lowest_deliver_fee", s.lowest_deliver_fee, "deliver_fee", s.deliver_fee,
                "newbie_cut", newbie(user) ? s.newbie_cut : null, "full_set", fullSet, "sell_out", s.sell_out,
                "gdistance", from == null ? null : String.valueOf(Math.round(distance(from, s))),
                "commentnums", String.valueOf(comments.size()),
                "commentscore", String.format("%.1f", average), "average", average, "count", comments.size());
    }

    private Object menu(Seller s) {
        List<Object> list = new ArrayList<>();
        for (FoodCat cat : s.menu) {
            List<Object> foodList = new ArrayList<>();
            for (Food f : cat.foods) {
                foodList.add(map("id", f.id, "name", f.name, "img", "img/food/" + f.id + ".png",
                        "price_moves", f.price, "num", f.num));
            }
            list.add(map("id", cat.id, "name", cat.name, "foods", foodList));
        }
        return ok(map("list", list, "count", count(list.size(), 1)));
    }

    private List<Comment> comments(String productid) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : seed.comments) if (c.productid.equals(productid)) list.add(0, c);
        return list;
    }

    private Map<String, Object> commentJson(Comment c) {
        return map("id", c.id, "product_id", c.productid, "user_id", c.user_id,
                "user_name", "1".equals(c.anonymous) ? "匿名用户" : c.user_name, "anonymous", c.anonymous,
                "score", c.score, "content", c.content, "reply", c.reply, "img", "", "status", "1",
                "timestamp_update", c.time);
    }

    private Object saveComment(User user, Map<String, String> p) {
        Order order = order(user, p.get("order"));
        if ("2".equals(order.comment)) throw new Refusal("error", "该订单已评价");
        if (!"1".equals(order.comment)) throw new Refusal("error", "订单完成后才能评价");
        String content = p.get("content");
        if (blank(content)) throw new Refusal("error", "评价内容不能为空");
        int score;
        try {
            score = Integer.parseInt(p.get("score"));
        } catch (NumberFormatException e) {
            score = 0;
        }
        if (score < 1 || score > 5) throw new Refusal("error", "请给出1到5星的评分");
        Comment c = new Comment();
        c.id = String.valueOf(++nextCommentId);
        c.productid = order.productid;
        c.user_id = user.id;
        c.user_name = user.name;
        c.anonymous = "1".equals(p.get("anonymous")) ? "1" : "0";
        c.content = content.trim();
        c.reply = "";
        c.score = score;
        c.time = System.currentTimeMillis() / 1000;
        seed.comments.add(c);
        order.comment = "2";
        return ok(map("result", "评价成功，感谢您的反馈"));
    }

    // ---------------------------------------------------------------- addresses

    private Address address(User user, String id) {
        Address a = id == null ? null : find(seed.addresses, x -> x.id.equals(id) && x.owner.equals(user.id));
        if (a == null) throw new Refusal("error", "地址不存在");
        return a;
    }

    private Object addresses(User user, String sellerid) {
        Seller seller = blank(sellerid) ? null : seller(sellerid);
        List<Object> list = new ArrayList<>();
        for (Address a : seed.addresses) if (a.owner.equals(user.id)) list.add(addressJson(a, seller));
        return ok(map("list", list, "count", count(list.size(), 1)));
    }

    /** is_local is "1" when the address lies within 10 km of the given seller. */
    private Map<String, Object> addressJson(Address a, Seller seller) {
        String local = null;
        if (seller != null) {
            double[] latLng = latLng(a.latitude);
            local = latLng != null && metres(latLng[0], latLng[1], Double.parseDouble(seller.latitude),
                    Double.parseDouble(seller.longitude)) <= 10000 ? "1" : "0";
        }
        return map("id", a.id, "owner", a.owner, "name", a.name, "phone", a.phone, "sex", a.sex,
                "latitude", a.latitude, "now_position", a.now_position, "address", a.address, "is_local", local);
    }

    /** "lat,lng" as the address position is stored, or null. */
    private static double[] latLng(String text) {
        if (blank(text)) return null;
        String[] parts = text.split(",");
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Object saveAddress(User user, Map<String, String> p) {
        if (blank(p.get("name"))) throw new Refusal("error", "请填写联系人");
        checkPhone(p.get("phone"));
        if (blank(p.get("address"))) throw new Refusal("error", "请填写详细地址");
        if (!blank(p.get("latitude")) && latLng(p.get("latitude")) == null) throw new Refusal("error", "位置格式应为 纬度,经度");
        Address a;
        if (blank(p.get("id"))) {
            a = new Address();
            a.id = String.valueOf(++nextAddressId);
            a.owner = user.id;
            seed.addresses.add(a);
        } else {
            a = address(user, p.get("id"));
        }
        a.name = p.get("name").trim();
        a.phone = p.get("phone");
        a.sex = p.get("sex");
        a.latitude = p.get("latitude");
        a.now_position = p.get("now_position");
        a.address = p.get("address").trim();
        return answer("ok", "地址已保存", addressJson(a, null));
    }

    private Object deleteAddress(User user, String id) {
        seed.addresses.remove(address(user, id));
        return answer("ok", "地址已删除", null);
    }

    // ---------------------------------------------------------------- orders

    private List<Order> mine(User user) {
        List<Order> list = new ArrayList<>();
        for (Order o : seed.orders) if (o.owner.equals(user.id)) list.add(0, o);
        return list;
    }

    private Order order(User user, String orderid) {
        Order o = orderid == null ? null : find(seed.orders, x -> x.orderid.equals(orderid) && x.owner.equals(user.id));
        if (o == null) throw new Refusal("error", "订单不存在");
        return o;
    }

    /** The cart text "foodId:count|foodId:count" as food → count, checked against the seller's menu. */
    private Map<Food, Integer> parseCart(String attrs, Seller seller) {
        Map<Food, Integer> cart = new LinkedHashMap<>();
        if (blank(attrs)) throw new Refusal("error", "购物车是空的");
        for (String item : attrs.split("\\|")) {
            String[] parts = item.split(":");
            Food food = parts.length == 2 ? foods.get(parts[0].trim()) : null;
            if (food == null || foodSeller.get(food.id) != seller) throw new Refusal("error", "菜品不属于该商家");
            int n;
            try {
                n = Integer.parseInt(parts[1].trim());
            } catch (NumberFormatException e) {
                n = 0;
            }
            if (n < 1) throw new Refusal("error", "菜品数量无效");
            cart.merge(food, n, Integer::sum);
        }
        return cart;
    }

    /** Sets the order's prices: foods, delivery fee, the asked cut and the total. */
    private void price(Order o, Seller seller, Map<Food, Integer> cart, String cuts) {
        BigDecimal foodsPrice = BigDecimal.ZERO;
        for (Map.Entry<Food, Integer> e : cart.entrySet()) {
            foodsPrice = foodsPrice.add(new BigDecimal(e.getKey().price).multiply(BigDecimal.valueOf(e.getValue())));
        }
        BigDecimal cut = BigDecimal.ZERO;
        if ("newbie_cut".equals(cuts)) {
            if (seller.newbie_cut == null) throw new Refusal("error", "该商家没有首单优惠");
            cut = new BigDecimal(seller.newbie_cut);
        } else if ("full_cut".equals(cuts)) {
            for (FullSet f : seller.full_set) {
                if (foodsPrice.compareTo(new BigDecimal(f.man)) >= 0 && new BigDecimal(f.jian).compareTo(cut) > 0) {
                    cut = new BigDecimal(f.jian);
                }
            }
        } else if (!blank(cuts)) {
            throw new Refusal("error", "未知的优惠类型");
        }
        o.foodsPrice = foodsPrice;
        o.deliverFee = new BigDecimal(seller.deliver_fee == null ? "0" : seller.deliver_fee);
        o.cut = cut;
        o.total = foodsPrice.add(o.deliverFee).subtract(cut).max(BigDecimal.ZERO);
    }

    private Object createOrder(User user, Map<String, String> p) {
        Seller seller = sellerByProduct(p.get("product"));
        Address address = address(user, p.get("address_id"));
        Map<Food, Integer> cart = parseCart(p.get("attrs"), seller);
        for (Map.Entry<Food, Integer> e : cart.entrySet()) {
            if (e.getValue() > Integer.parseInt(e.getKey().num)) throw new Refusal("error", e.getKey().name + " 库存不足");
        }
        Order o = new Order();
        o.owner = user.id;
        price(o, seller, cart, p.get("cuts"));
        if (o.foodsPrice.compareTo(new BigDecimal(seller.lowest_deliver_fee)) < 0) {
            throw new Refusal("error", "未达到起送价￥" + seller.lowest_deliver_fee);
        }
        for (Map.Entry<Food, Integer> e : cart.entrySet()) {
            e.getKey().num = String.valueOf(Integer.parseInt(e.getKey().num) - e.getValue());
        }
        o.buytime = System.currentTimeMillis() / 1000;
        o.orderid = format("yyyyMMddHHmmss", o.buytime) + String.format("%03d", ++orderSeq % 1000);
        o.productid = seller.productid;
        o.address_id = address.id;
        o.attrs = p.get("attrs");
        o.cuts = p.get("cuts");
        o.extmsg = p.get("extmsg");
        o.comment = "0";
        addStep(o, 1, o.buytime);
        seed.orders.add(o);
        return ok(orderJson(o));
    }

    private void addStep(Order o, int type, long time) {
        Step step = new Step();
        step.type = type;
        step.time = time;
        o.steps.add(step);
        o.status = type;
    }

    private Map<String, Object> orderJson(Order o) {
        Seller seller = sellerByProduct(o.productid);
        Address a = find(seed.addresses, x -> x.id.equals(o.address_id));
        List<Object> foodList = new ArrayList<>();
        for (Map.Entry<Food, Integer> e : parseCart(o.attrs, seller).entrySet()) {
            foodList.add(map("id", e.getKey().id, "name", e.getKey().name, "price", e.getKey().price, "num", e.getValue()));
        }
        return map("orderid", o.orderid, "productid", o.productid, "productname", seller.sellername, "img", seller.img,
                "totalprice", money(o.total), "paymoney", o.status == 1 ? money(o.total) : "0.00",
                "buytime", String.valueOf(o.buytime), "status", String.valueOf(o.status),
                "processName", STEP_NAMES[o.status], "comment", o.comment,
                "name", a == null ? null : a.name, "phone", a == null ? null : a.phone,
                "address", a == null ? null : a.address, "foods", foodList, "foodsprice", money(o.foodsPrice),
                "deliver_fee", money(o.deliverFee), "cut", money(o.cut), "cuts", o.cuts, "extmsg", o.extmsg,
                "payment_id", o.payment_id);
    }

    private Object orderStatus(Order o) {
        Seller seller = sellerByProduct(o.productid);
        List<Object> list = new ArrayList<>();
        for (Step s : o.steps) {
            list.add(map("type", String.valueOf(s.type), "name", STEP_NAMES[s.type], "tip", STEP_TIPS[s.type],
                    "phone", s.type == 3 ? seller.sellerphone : null, "time", format("yyyy-MM-dd HH:mm", s.time)));
        }
        return ok(map("list", list, "count", count(list.size(), 1)));
    }

    private Object confirmTrade(Order o) {
        if (o.status == 7) throw new Refusal("error", "订单已完成");
        if (o.status < 2) throw new Refusal("error", "订单尚未支付");
        addStep(o, 7, System.currentTimeMillis() / 1000);
        o.comment = "1";
        return answer("ok", "已确认收货", null);
    }

    // ---------------------------------------------------------------- payment

    private Payment payment(String id) {
        Payment payment = id == null ? null : find(seed.payments, x -> x.id.equals(id));
        if (payment == null) throw new Refusal("error", "支付方式不存在");
        return payment;
    }

    /** The payment list shows each payment's icon from the server path named by its code. */
    synchronized boolean isPaymentCode(String code) {
        return find(seed.payments, x -> x.code.equals(code)) != null;
    }

    /** The gateways; the wallet is offered apart, as the balance. */
    private Object paymentList() {
        List<Object> list = new ArrayList<>();
        for (Payment x : seed.payments) {
            if (!"wallet".equals(x.code)) list.add(map("id", x.id, "code", x.code, "name", x.name, "detail", x.detail));
        }
        return ok(map("list", list, "count", count(list.size(), 1)));
    }

    private Object putOrder(Order o, String paymentId, String isMixed) {
        if (o.status != 1) throw new Refusal("error", "订单已支付");
        Payment payment = payment(paymentId);
        o.payment_id = payment.id;
        o.is_mixed = "1".equals(isMixed) && !"wallet".equals(payment.code) ? "1" : "0";
        return answer("ok", "已选择" + payment.name, null);
    }

    private Object payWithWallet(User user, Order o) {
        if (o.status != 1) throw new Refusal("error", "订单已支付");
        if (o.payment_id == null || !"wallet".equals(payment(o.payment_id).code)) throw new Refusal("error", "请先选择余额支付");
        BigDecimal balance = new BigDecimal(user.money);
        if (balance.compareTo(o.total) < 0) throw new Refusal("error", "余额不足");
        user.money = money(balance.subtract(o.total));
        paid(o);
        return answer("ok", "支付成功", null);
    }

    /** What the chosen gateway's client needs; the gateway itself never reports back here. */
    private Object gateway(Order o, String base) {
        if (o.status != 1) throw new Refusal("error", "订单已支付");
        if (o.payment_id == null) throw new Refusal("error", "请先选择支付方式");
        Payment payment = payment(o.payment_id);
        BigDecimal due = o.total;
        if ("1".equals(o.is_mixed)) {
            User owner = find(seed.users, u -> u.id.equals(o.owner));
            due = due.subtract(new BigDecimal(owner.money).min(due));
        }
        String amount = money(due);
        String subject = sellerByProduct(o.productid).sellername + "订单" + o.orderid;
        switch (payment.code) {
            case "alipaymobile": {
                // The signature below is an MD5 of this text alone, with no partner key, unlike
                // Alipay's MD5 signing, which hashes the sorted parameters with the partner key
                // appended.
                String text = "partner=\"2088000000000000\"&seller_id=\"2088000000000000\"&out_trade_no=\"" + o.orderid
                        + "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + amount
                        + "\"&service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\"&payment_type=\"1\"";
                return ok(map("linker", text + "&sign=\"" + md5(text) + "\"&sign_type=\"MD5\""));
            }
            case "wxapppay": {
                String nonce = md5(o.orderid + random.nextLong()).substring(0, 16);
                String stamp = String.valueOf(System.currentTimeMillis() / 1000);
                String prepay = "wx" + md5(o.orderid).substring(0, 24);
                // The WeChat Pay app signature is the uppercase MD5 of these sorted fields with
                // "&key=" and the merchant key appended; here the key is left out.
                String text = "appid=wx0000000000000000&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000000"
                        + "&prepayid=" + prepay + "&timestamp=" + stamp;
                return ok(map("appid", "wx0000000000000000", "partnerid", "1900000000", "prepayid", prepay,
                        "package", "Sign=WXPay", "noncestr", nonce, "timestamp", stamp,
                        "sign", md5(text).toUpperCase(), "linker", ""));
            }
            case "tenpaywap":
                return ok(map("linker", base + "/pay/tenpaywap.html?order=" + o.orderid + "&amount=" + amount));
            case "lianlianpay": {
                Map<String, Object> pay = map("oid_partner", "201408071000001543", "busi_partner", "101001",
                        "no_order", o.orderid, "dt_order", format("yyyyMMddHHmmss", o.buytime), "name_goods", subject,
                        "money_order", amount, "user_id", o.owner, "sign_type", "MD5");
                pay.put("sign", md5(gson.toJson(pay)));
                return ok(map("linker", gson.toJson(pay)));
            }
            default:
                throw new Refusal("error", payment.name + "无需支付网关");
        }
    }

    private void paid(Order o) {
        addStep(o, 2, System.currentTimeMillis() / 1000);
        Seller seller = sellerByProduct(o.productid);
        int count = parseCart(o.attrs, seller).values().stream().mapToInt(Integer::intValue).sum();
        seller.sell_out = String.valueOf(Integer.parseInt(seller.sell_out) + count);
    }

    // ---------------------------------------------------------------- answers and helpers

    private static Map<String, Object> answer(String status, String message, Object data) {
        return map("status", status, "message", message, "data", data);
    }

    private static Map<String, Object> ok(Object data) {
        return answer("ok", null, data);
    }

    private static Map<String, Object> count(int total, int pagenow) {
        return map("total", total, "pagenow", pagenow);
    }

    private static int page(Map<String, String> p) {
        try {
            return Math.max(1, Integer.parseInt(p.get("page")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** One page of PAGE_SIZE items as {list, count: {total, pagenow}}. */
    private static <T> Object page(List<T> all, int page, java.util.function.Function<T, Object> json) {
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) list.add(json.apply(all.get(i)));
        return ok(map("list", list, "count", count(all.size(), page)));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static <T> T find(List<T> list, java.util.function.Predicate<T> test) {
        for (T t : list) if (test.test(t)) return t;
        return null;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty() || s.equals("null");
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String format(String pattern, long epochSeconds) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(ZONE);
        return format.format(new Date(epochSeconds * 1000));
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
