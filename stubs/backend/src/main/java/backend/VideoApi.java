/*
 * Stand-in for the video app's server API (part of the backend stand-in, see Backend): the routes that
 * the video app calls, each computed from the state seeded from seed.json ("video") and the request.
 * Every JSON reply is the envelope {"head":{"status","msg"},"body"} with the fields of the app's bean
 * for that call; status 100 means the call needs a login. Login sets the session cookie VSUSS, which
 * the app sends back as Cookie. It also serves the upload host (/file/put), the media files it hands
 * out (/media/..., generated or uploaded), the ad feed (/ad/feed, XML) and the IM websocket (any
 * path with an Upgrade header: JSON text frames, "init" with the client_id first, then "ping" every
 * 10 s, and the live room messages that LIVE_MESSAGE and the other live calls push).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

final class VideoApi {
    private static final String JSON = "application/json; charset=utf-8";
    /** Sample rate of the generated music files (8-bit mono WAV). */
    private static final int RATE = 2000;

    private final Backend backend;
    /** The "video" part of the state. */
    private final JsonObject db;
    /** VSUSS cookie value to user id. */
    private final Map<String, String> sessions = new HashMap<>();
    /** Uploaded files by the path they are served at. */
    private final Map<String, byte[]> uploads = new HashMap<>();
    /** IM sockets by client id. */
    private final Map<String, Client> clients = new ConcurrentHashMap<>();
    private int serial = 1000;

    private VideoApi(Backend backend) {
        this.backend = backend;
        db = backend.state().getAsJsonObject("video");
    }

    static void register(Backend backend) {
        VideoApi api = new VideoApi(backend);
        api.routes(backend);
        backend.socket(api.new Im());
        ScheduledExecutorService pinger = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "im-ping");
            t.setDaemon(true);
            return t;
        });
        pinger.scheduleAtFixedRate(api::ping, 10, 10, TimeUnit.SECONDS);
    }

    private void routes(Backend b) {
        // session
        api(b, "/auth/login", false, this::login);
        b.route("/auth/page/", r -> loginPage(r));
        api(b, "/auth/after", false, c -> signIn(c, c.p("type"), c.p("code"), c.p("type") + " user", "", 0));
        api(b, "/auth/logout", false, c -> {
            sessions.remove(c.r.cookies.get("VSUSS"));
            c.headers.put("Set-Cookie", "VSUSS=; Path=/; Max-Age=0");
            return null;
        });
        // start-up, push, statistics, help
        api(b, "/app/startup", false, this::startUp);
        api(b, "/push/register", false, this::pushToken);
        api(b, "/push/startup", false, c -> log("push_clicks", c, "network", "device_name"));
        api(b, "/statistic/installInfo", false, c -> log("installs", c, "referrer", "adsource", "version", "timestamp"));
        api(b, "/user/feedback", false, c -> log("feedback", c, "type", "content", "phone", "email"));
        api(b, "/user/guide/index", false, this::help);
        api(b, "/user/guide/qList", false, c -> obj("list", page(c, all("help", "questions").stream()
                .filter(q -> s(q, "type").equals(c.p("type"))).collect(Collectors.toList()), q -> obj("title", s(q, "title"),
                "tex", s(q, "tex"), "pic", c.url("/media/help/" + s(q, "type") + ".png"), "link", ""))));
        api(b, "/user/guide/ratecms", false, c -> obj("info", db.getAsJsonObject("app").get("guide_rate")));
        // feeds
        api(b, "/data/homeList", false, this::home);
        api(b, "/data/nearby", false, this::nearby);
        api(b, "/data/ranking", false, c -> videos(c, x -> true, byLong(x -> loves(s(x, "v_id")))));
        api(b, "/data/hotList", false, c -> videos(c, x -> true, byLong(x -> n(x, "play_count"))));
        api(b, "/data/followList", true, c -> videos(c, x -> has("follows", c.uid, s(x, "user_id")), NEWEST));
        api(b, "/data/mvList", false, this::musicVideos);
        api(b, "/data/giftList", false, this::videoGiftRanking);
        api(b, "/data/stickerList", false, this::stickers);
        api(b, "/data/videoStickerList", false, this::stickers);
        api(b, "/data/decorateList", false, "imageList", c -> page(c, strings(db.getAsJsonArray("decorations")),
                name -> obj("image_url", c.url("/media/decorate/" + name + ".png"))));
        // videos and comments
        api(b, "/video/info", false, c -> video(c, videoOf(c)));
        api(b, "/video/play", false, this::play);
        api(b, "/video/count", false, c -> {
            JsonObject video = videoOf(c);
            video.addProperty("play_count", n(video, "play_count") + 1);
            return null;
        });
        api(b, "/video/share", false, c -> {
            JsonObject video = videoOf(c);
            video.addProperty("share_count", n(video, "share_count") + 1);
            return null;
        });
        api(b, "/video/love", true, this::love);
        api(b, "/video/loveList", false, c -> page(c, linked("loves", s(videoOf(c), "v_id"), 0), u -> with(person(c, user(u)),
                "love_count", String.valueOf(lovesReceived(u)))));
        api(b, "/video/report", false, c -> log("reports", c, "v_id", "report_type"));
        api(b, "/video/delete", true, c -> {
            String id = s(ownVideo(c), "v_id");
            remove("videos", x -> s(x, "v_id").equals(id));
            remove("comments", x -> s(x, "v_id").equals(id));
            return null;
        });
        api(b, "/video/forbidComment", true, c -> commenting(c, "1"));
        api(b, "/video/allowComment", true, c -> commenting(c, "0"));
        api(b, "/video/uploadInfo", true, this::uploadInfo);
        api(b, "/comment/list", false, this::comments);
        api(b, "/comment/publish", true, this::comment);
        api(b, "/comment/delete", true, c -> {
            JsonObject comment = get("comments", "c_id", c.p("c_id"));
            JsonObject video = find("videos", "v_id", s(comment, "v_id"));
            if (!c.uid.equals(s(comment, "user_id")) && (video == null || !c.uid.equals(s(video, "user_id")))) {
                throw new Fail(403, "not your comment");
            }
            remove("comments", x -> x == comment);
            return null;
        });
        // users
        api(b, "/user/info", false, this::profile);
        api(b, "/message/unread", true, this::unread);
        api(b, "/user/videos", false, this::userVideos);
        api(b, "/user/follow", true, this::follow);
        api(b, "/user/followUsers", true, c -> {
            for (JsonElement id : json(c.p("users")).getAsJsonArray()) {
                followed(c, user(id.getAsString()), true, null);
            }
            return null;
        });
        api(b, "/user/following", false, c -> page(c, linked("follows", c.who(), 1), u -> person(c, user(u))));
        api(b, "/user/fans", false, c -> page(c, linked("follows", c.who(), 0), u -> person(c, user(u))));
        api(b, "/user/searchFollowing", true, c -> page(c, users(u -> has("follows", c.uid, s(u, "user_id"))
                && named(u, c.p("wd"))), u -> rank(c, u)));
        api(b, "/user/search", false, c -> page(c, users(u -> named(u, c.p("wd"))), u -> rank(c, u)));
        api(b, "/user/recommend", false, c -> page(c, sorted(users(u -> !s(u, "user_id").equals(c.uid)
                && (c.uid == null || !has("follows", c.uid, s(u, "user_id")))), byLong(u -> fans(s(u, "user_id")))), u -> rank(c, u)));
        api(b, "/user/friends", false, c -> {
            List<String> ids = strings(json(c.p("user_friends", "[]")).getAsJsonArray());
            return page(c, users(u -> strings(u.getAsJsonArray("accounts")).stream()
                    .anyMatch(a -> ids.contains(a.substring(a.indexOf(':') + 1)))), u -> rank(c, u));
        });
        api(b, "/user/newRec", false, c -> page(c, sorted(users(u -> true), byLong(u -> n(u, "create_time"))),
                u -> with(person(c, u), "herts", String.valueOf(lovesReceived(s(u, "user_id"))))));
        api(b, "/user/getSuperStarList", false, c -> page(c, sorted(users(u -> true), byLong(u -> giftsReceived(s(u, "user_id")))),
                u -> with(person(c, u), "gift_count", String.valueOf(giftsReceived(s(u, "user_id"))))));
        api(b, "/user/getGiftList", true, this::myGiftRanking);
        api(b, "/user/update", true, this::updateProfile);
        api(b, "/user/report", false, c -> log("reports", c, "u_id", "report_type"));
        api(b, "/user/blackList", true, c -> page(c, linked("blocks", c.uid, 1), u -> obj("u_id", u,
                "user_name", s(user(u), "user_name"), "user_icon", icon(c, user(u)))));
        api(b, "/user/block", true, c -> blocked(c, true));
        api(b, "/user/unblock", true, c -> blocked(c, false));
        // tags, challenges and activities
        api(b, "/tag/list", false, "tagList", c -> page(c, all("tags", t -> !"3".equals(s(t, "shoot_type"))), t -> tag(c, t)));
        api(b, "/tag/challenges", false, "tagList", c -> page(c, all("tags", t -> "3".equals(s(t, "shoot_type"))), t -> tag(c, t)));
        api(b, "/tag/hotVideo", false, c -> tagVideos(c, byLong(x -> loves(s(x, "v_id")))));
        api(b, "/tag/topList", false, this::challengeTop);
        api(b, "/activity/list", false, this::activities);
        api(b, "/activity/detail", false, this::activity);
        api(b, "/activity/hotVideo", false, c -> tagVideos(c, byLong(x -> loves(s(x, "v_id")))));
        api(b, "/activity/newVideo", false, c -> tagVideos(c, NEWEST));
        api(b, "/activity/rank", false, this::activityRank);
        // music
        api(b, "/music/list", false, c -> page(c, sorted(all("music", m -> true), byLong(m -> usage(s(m, "music_id")))), m -> music(c, m)));
        api(b, "/music/byId", false, c -> page(c, all("music", m -> strings(m.getAsJsonArray("tags")).contains(c.p("id"))), m -> music(c, m)));
        api(b, "/music/tags", false, c -> page(c, all("music_tags", t -> true), t -> obj("id", s(t, "id"), "name", s(t, "name"),
                "img_url", c.url("/media/music_tag/" + s(t, "id") + ".png"))));
        api(b, "/music/search", false, c -> page(c, all("music", m -> (s(m, "name") + " " + s(m, "author")).toLowerCase()
                .contains(c.p("wd").toLowerCase())), m -> music(c, m)));
        // messages and private letters
        api(b, "/message/list", true, this::notices);
        api(b, "/mail/getDialogList", true, this::dialogs);
        api(b, "/mail/getSingleDialog", true, c -> obj("dialog_id", dialogId(c.uid, s(user(c.p("recipient_uid")), "user_id"))));
        api(b, "/mail/getMessageList", true, this::letters);
        api(b, "/mail/publish", true, c -> {
            String to = s(user(c.p("recipient_uid")), "user_id");
            if (has("blocks", to, c.uid)) {
                throw new Fail(403, "you are blocked");
            }
            add("letters", obj("from", c.uid, "to", to, "content", c.p("content"), "create_time", now(), "read", false));
            return null;
        });
        api(b, "/mail/deleteDialog", true, c -> {
            List<String> ids = strings(json(c.p("dialog_id", "[]")).getAsJsonArray());
            for (JsonObject letter : letters(c.uid)) {
                if (ids.contains(dialogId(s(letter, "from"), s(letter, "to")))) {
                    hidden(letter).add(c.uid);
                }
            }
            return null;
        });
        // gifts, wallet, income
        api(b, "/gift/list", false, this::giftList);
        api(b, "/gift/baseList", false, this::giftList);
        api(b, "/user/sendGift", true, this::sendGift);
        api(b, "/user/sendDiamond", true, this::dailyAward);
        api(b, "/user/consumeList", true, this::history);
        b.route("/payment/pay", r -> payPage(new Call(r)));
        api(b, "/payment/walletInfo", true, c -> list(obj("diamond", String.valueOf(n(c.me(), "diamond")), "payId", "pay_" + c.uid)));
        api(b, "/payment/gifts", true, this::income);
        api(b, "/payment/cmsRule", false, c -> rules(c.p("ruleType")));
        api(b, "/payment/diamondRule", false, c -> rules("exdr"));
        api(b, "/payment/phoneRule", false, c -> rules("extcr"));
        api(b, "/payment/exchangePhone", true, c -> exchange(c, "exdr", "diamond", c.p("diamond"), null));
        api(b, "/payment/rechargePhone", true, c -> exchange(c, "extcr", "tcharge", c.p("RP"), c.p("phone_number")));
        api(b, "/payment/exchangeReward", true, this::reward);
        api(b, "/payment/rechargeHistory", true, c -> page(c, sorted(all("recharges", x -> c.uid.equals(s(x, "user_id"))),
                byLong(x -> n(x, "create_time"))), x -> without(x, "user_id")));
        api(b, "/payment/bankInfo", true, c -> page(c, all("banks", x -> c.uid.equals(s(x, "user_id"))), x -> without(x, "user_id")));
        api(b, "/payment/deleteBankInfo", true, c -> {
            remove("banks", x -> c.uid.equals(s(x, "user_id")) && s(x, "id").equals(c.p("id")));
            return null;
        });
        // live rooms
        api(b, "/live/create", true, this::createRoom);
        api(b, "/live/recommend", false, c -> obj("rec_live", page(c, sorted(all("rooms", r -> online(r)),
                byLong(r -> (long) viewers(r).size())), r -> obj("room_id", s(r, "room_id"), "user_count", String.valueOf(viewers(r).size()),
                "live_pic", livePic(c, r), "live_intro", s(r, "live_intro"), "is_online", s(r, "is_online"),
                "start_time", s(r, "start_time"), "user_icon", icon(c, user(s(r, "user_id")))))));
        api(b, "/live/permission", false, c -> obj("live", flag(find("users", "user_id", c.who()) != null)));
        api(b, "/live/getUrl", true, c -> obj("url", publishUrl(c, ownRoom(c))));
        api(b, "/live/enterRoom", false, c -> online(room(c)) ? profile(c) : fail(404, "the show has ended"));
        api(b, "/live/loginClient", true, this::loginClient);
        api(b, "/live/loginRoom", false, this::loginRoom);
        api(b, "/live/roomInfo", false, c -> roomInfo(c, room(c)));
        api(b, "/live/hotRoomInfo", false, c -> roomInfo(c, room(c)));
        api(b, "/live/hostInfo", false, c -> hostInfo(c, room(c)));
        api(b, "/live/viewers", false, this::viewersList);
        api(b, "/live/message", true, this::liveMessage);
        api(b, "/live/report", false, c -> log("reports", c, "roomId", "type"));
        api(b, "/live/closeRoom", false, this::closeRoom);
        api(b, "/live/closeHotRoom", false, this::closeRoom);
        // files and ads
        api(b, "/file/put", true, this::upload);
        b.route("/media/", r -> media(r.path));
        b.route("/ad/feed", r -> Backend.Response.text("text/xml; charset=utf-8", ads("http://" + r.header("Host"))));
        api(b, "/ad/track", false, c -> {
            JsonObject ad = get("ads", "id", c.p("ad"));
            JsonObject counts = ad.has("counts") ? ad.getAsJsonObject("counts") : new JsonObject();
            counts.addProperty(c.p("event"), n(counts, c.p("event")) + 1);
            ad.add("counts", counts);
            return counts;
        });
    }

    // ---- the calls

    /** Third-party login: userinfo {user_id, user_name, user_icon, user_gender} of the account of type. */
    private JsonElement login(Call c) {
        JsonObject info = json(c.p("userinfo", "{}")).getAsJsonObject();
        return signIn(c, c.p("type"), s(info, "user_id"), s(info, "user_name"), s(info, "user_icon"), n(info, "user_gender"));
    }

    private JsonElement signIn(Call c, String type, String account, String name, String photo, long gender) {
        if (type.isEmpty() || account.isEmpty()) {
            throw new Fail(400, "no account");
        }
        String key = type + ":" + account;
        JsonObject u = users(x -> strings(x.getAsJsonArray("accounts")).contains(key)).stream().findFirst().orElse(null);
        if (u == null) {
            u = obj("user_id", next(), "user_name", name, "user_icon", photo, "user_gender", gender, "user_intro", "",
                    "is_blue", "0", "diamond", 0, "active_gift", 0, "create_time", now(), "accounts", list(new JsonPrimitive(key)));
            add("users", u);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, s(u, "user_id"));
        c.headers.put("Set-Cookie", "VSUSS=" + token + "; Path=/");
        return obj("uid", s(u, "user_id"), "username", s(u, "user_name"), "photo", icon(c, u));
    }

    /** The web login page of LoginPagerActivity: one link that signs in the test account of the type. */
    private Backend.Response loginPage(Backend.Request r) {
        String type = r.path.substring("/auth/page/".length());
        String href = "/auth/after?type=" + type + "&code=" + type + "-test";
        return Backend.Response.text("text/html; charset=utf-8", "<html><body><h1>Sign in with " + type
                + "</h1><a href=\"" + href + "\">Continue as the test account</a></body></html>");
    }

    private JsonElement startUp(Call c) {
        JsonObject app = db.getAsJsonObject("app");
        JsonObject me = c.uid == null ? null : c.me();
        return obj("version", s(app, "version"), "force_upgrade", flag(c.n("version", 0) < n(app, "min_version_code")),
                "force_description", s(app, "force_description"), "normal_description", s(app, "normal_description"),
                "guide_rate", flag(me != null && linked("loves", c.uid, 1).size() >= 3),
                "sys_diamond", me != null && !awardDays(c.uid).contains(LocalDate.now(ZoneOffset.UTC)),
                "login_info", obj("is_login", me == null ? 0 : 1));
    }

    /** gcm token registration: type "exit" drops the token, any other type keeps it for the user. */
    private JsonElement pushToken(Call c) {
        String token = c.p("register_id");
        remove("push_tokens", x -> s(x, "register_id").equals(token));
        if (!"exit".equals(c.p("type"))) {
            add("push_tokens", obj("register_id", token, "user_id", c.uid, "sys", c.p("sys")));
        }
        return null;
    }

    private JsonElement help(Call c) {
        JsonObject help = db.getAsJsonObject("help");
        Map<String, String> tags = new LinkedHashMap<>();
        for (JsonObject q : all("help", "questions")) {
            tags.putIfAbsent(s(q, "type"), s(q, "guide_tag"));
        }
        String banner = "/media/help/" + s(help, "banner");
        return obj("banner", obj("cover_pic", c.url(banner + ".png"), "video_pic", c.url(banner + "_video.png"),
                "video_url", c.url(banner + ".mp4")), "qlist", page(c, new ArrayList<>(tags.entrySet()),
                e -> obj("type", e.getKey(), "guide_tag", e.getValue())));
    }

    /** The home feed: on the first page the live shows and the running activities, then the newest videos with an ad slot after every fourth. */
    private JsonElement home(Call c) {
        JsonArray feed = new JsonArray();
        if (c.n("pn", 0) == 0) {
            for (JsonObject room : all("rooms", r -> online(r))) {
                feed.add(liveItem(c, room));
            }
            for (JsonObject tag : all("tags", t -> "activity".equals(s(t, "activity_type")) && n(t, "end_time") > now())) {
                feed.add(obj("is_event", "1", "tag_id", s(tag, "tag_id"), "tag_name", s(tag, "tag_name"),
                        "img_url", c.url("/media/banner/" + s(tag, "tag_id") + ".png"), "width", 960, "height", 400));
            }
        }
        int count = 0;
        for (JsonElement video : videos(c, x -> true, NEWEST)) {
            feed.add(video);
            if (++count % 4 == 0 && db.getAsJsonArray("ads").size() > 0) {
                feed.add(obj("is_ad", "1"));
            }
        }
        return feed;
    }

    /** Videos with a place, nearest first, with their distance in metres from the latitude and longitude sent. */
    private JsonElement nearby(Call c) {
        double lat = parse(c.p("latitude", c.r.header("latitude"))), lng = parse(c.p("longitude", c.r.header("longitude")));
        Function<JsonObject, Long> distance = x -> Math.round(metres(lat, lng, d(x, "latitude"), d(x, "longitude")));
        List<JsonObject> near = sorted(all("videos", x -> x.has("latitude")), byLong(x -> -distance.apply(x)));
        return page(c, near, x -> with(video(c, x), "distance", distance.apply(x)));
    }

    /** A music's videos by love cards or newest (s_type); the first page also carries the music. */
    private JsonElement musicVideos(Call c) {
        JsonObject music = get("music", "music_id", c.p("m_id"));
        JsonArray data = videos(c, x -> c.p("m_id").equals(s(x, "music_id")),
                "new".equals(c.p("s_type")) ? NEWEST : byLong(x -> loves(s(x, "v_id"))));
        return c.n("pn", 0) == 0 ? obj("music_info", music(c, music), "data", data) : data;
    }

    /** Who gave gifts to a video, most first, and the totals. */
    private JsonElement videoGiftRanking(Call c) {
        String vid = c.p("vid");
        List<JsonObject> gifts = all("sent_gifts", g -> vid.equals(s(g, "v_id")));
        Map<String, List<JsonObject>> bySender = gifts.stream().collect(Collectors.groupingBy(g -> s(g, "from"), LinkedHashMap::new, Collectors.toList()));
        List<String> senders = sorted(new ArrayList<>(bySender.keySet()), byLong(u -> sum(bySender.get(u), "diamond")));
        JsonArray ranking = page(c, senders, u -> {
            Map<String, Long> byGift = bySender.get(u).stream().collect(Collectors.groupingBy(g -> s(g, "g_id"), Collectors.summingLong(g -> n(g, "g_count"))));
            JsonArray category = new JsonArray();
            byGift.forEach((id, count) -> category.add(obj("gid", id, "count", String.valueOf(count))));
            return with(person(c, user(u)), "u_id", u, "g_count", String.valueOf(sum(bySender.get(u), "g_count")),
                    "gift_count", String.valueOf(sum(bySender.get(u), "diamond")), "category", category);
        });
        return obj("data_List", ranking, "data_view", list(obj("gift_count", String.valueOf(sum(gifts, "diamond")),
                "send_user", String.valueOf(senders.size()), "g_count", String.valueOf(sum(gifts, "g_count")))));
    }

    private JsonElement stickers(Call c) {
        String type = c.p("type", "face");
        return page(c, all("stickers", x -> type.equals(s(x, "type"))), x -> obj("img_url", c.url("/media/sticker/" + s(x, "name") + ".png"),
                "source_url", c.url("/media/sticker/" + s(x, "name") + ".zip")));
    }

    /** A video with what its detail page shows beside it: users to follow and live shows. */
    private JsonElement play(Call c) {
        JsonObject video = videoOf(c);
        JsonArray recommend = new JsonArray();
        for (JsonObject u : users(u -> !s(u, "user_id").equals(c.uid) && !s(u, "user_id").equals(s(video, "user_id")))) {
            if (recommend.size() < 3) {
                recommend.add(obj("user_id", s(u, "user_id"), "user_name", s(u, "user_name"), "user_icon", icon(c, u),
                        "is_more", false, "is_follow", c.uid != null && has("follows", c.uid, s(u, "user_id"))));
            }
        }
        JsonArray live = new JsonArray();
        all("rooms", r -> online(r)).forEach(r -> live.add(liveItem(c, r)));
        return with(video(c, video), "rec_users", recommend, "rec_live", live);
    }

    private JsonElement commenting(Call c, String forbidden) {
        ownVideo(c).addProperty("comment_forbidden", forbidden);
        return null;
    }

    private JsonElement blocked(Call c, boolean on) {
        link("blocks", c.uid, s(user(c.p("user_id")), "user_id"), on);
        return null;
    }

    /** A love card from the user to a video, once a video (status 201 after that). */
    private JsonElement love(Call c) {
        JsonObject video = videoOf(c);
        if (!link("loves", c.uid, s(video, "v_id"), true)) {
            throw new Fail(201, "already sent");
        }
        notice(s(video, "user_id"), "4", c.uid, obj("v_id", s(video, "v_id")));
        return obj("love_count", String.valueOf(loves(s(video, "v_id"))));
    }

    /** video_info {description, duration, img_url, source_url, tags {position: tag id}, at_uids "1&2", latitude, longitude, width, height, music_id}. */
    private JsonElement uploadInfo(Call c) {
        JsonObject info = json(c.p("video_info", "{}")).getAsJsonObject();
        String id = next();
        JsonArray tags = new JsonArray();
        if (info.has("tags") && info.get("tags").isJsonPrimitive()) {
            json(s(info, "tags")).getAsJsonObject().entrySet().forEach(e ->
                    tags.add(obj("t_id", e.getValue().getAsString(), "position", Integer.parseInt(e.getKey()))));
        }
        JsonArray at = new JsonArray();
        for (String u : s(info, "at_uids").split("&")) {
            if (find("users", "user_id", u) != null) {
                at.add(u);
                notice(u, "6", c.uid, obj("v_id", id, "msg_info", s(info, "description")));
            }
        }
        JsonObject video = obj("v_id", id, "user_id", c.uid, "description", s(info, "description"), "tags", tags, "at_uids", at,
                "music_id", s(info, "music_id"), "width", d(info, "width"), "height", d(info, "height"), "duration", s(info, "duration"),
                "img_url", s(info, "img_url"), "source_url", s(info, "source_url"), "upload_at", now(), "play_count", 0, "share_count", 0);
        if (info.has("latitude") && d(info, "latitude") != 0) {
            video.addProperty("latitude", d(info, "latitude"));
            video.addProperty("longitude", d(info, "longitude"));
        }
        add("videos", video);
        return obj("play_url", "/page/play?identifier=" + id, "source_url", c.url(s(video, "source_url")));
    }

    /** A video's comments, newest (last added) first; c_id pages on from that comment. */
    private JsonElement comments(Call c) {
        List<JsonObject> list = all("comments", x -> c.p("v_id").equals(s(x, "v_id")));
        Collections.reverse(list);
        int from = 0;
        for (int i = 0; i < list.size(); i++) {
            if (s(list.get(i), "c_id").equals(c.p("c_id"))) {
                from = i + 1;
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject x : list.subList(from, Math.min(list.size(), from + c.n("rn", 20)))) {
            JsonObject author = user(s(x, "user_id"));
            JsonObject reply = find("comments", "c_id", s(x, "reply_to"));
            JsonArray at = new JsonArray();
            for (String u : strings(x.getAsJsonArray("at_users"))) {
                at.add(obj("u_id", u, "user_id", u, "name", s(user(u), "user_name"), "user_name", s(user(u), "user_name")));
            }
            out.add(obj("c_id", s(x, "c_id"), "user_id", s(author, "user_id"), "user_name", s(author, "user_name"), "user_icon", icon(c, author),
                    "comment", s(x, "comment"), "create_time", s(x, "create_time"), "at_user", at, "reply_to", reply == null ? obj("user_id", "", "user_name", "")
                    : obj("user_id", s(reply, "user_id"), "user_name", s(user(s(reply, "user_id")), "user_name"))));
        }
        return out;
    }

    private JsonElement comment(Call c) {
        JsonObject video = videoOf(c);
        if ("1".equals(s(video, "comment_forbidden"))) {
            throw new Fail(4033, "comments are off for this video");
        }
        if (c.p("comment").trim().isEmpty()) {
            throw new Fail(400, "empty comment");
        }
        String id = next(), vid = s(video, "v_id");
        JsonObject reply = find("comments", "c_id", c.p("reply_to"));
        JsonArray at = json(c.p("at_users", "[]")).getAsJsonArray();
        add("comments", obj("c_id", id, "v_id", vid, "user_id", c.uid, "comment", c.p("comment"), "create_time", now(),
                "reply_to", reply == null ? null : s(reply, "c_id"), "at_users", at));
        JsonObject extra = obj("v_id", vid, "c_id", id, "msg_info", c.p("comment"));
        notice(s(video, "user_id"), "2", c.uid, extra);
        if (reply != null) {
            notice(s(reply, "user_id"), "3", c.uid, extra);
        }
        for (String u : strings(at)) {
            notice(u, "8", c.uid, extra);
        }
        return obj("c_id", id, "create_time", String.valueOf(now()));
    }

    /** UserProfileBean.UserDetail of u_id or user_id (the user signed in without one). */
    private JsonElement profile(Call c) {
        JsonObject u = user(c.who());
        String id = s(u, "user_id");
        return obj("user_name", s(u, "user_name"), "user_icon", icon(c, u),
                "user_icon_origin", s(u, "user_icon_origin").isEmpty() ? icon(c, u) : s(u, "user_icon_origin"),
                "user_gender", s(u, "user_gender"), "user_intro", s(u, "user_intro"), "is_blue", s(u, "is_blue"),
                "is_followed", flag(c.uid != null && has("follows", c.uid, id)), "is_block", flag(c.uid != null && has("blocks", c.uid, id)),
                "follow_count", String.valueOf(linked("follows", id, 1).size()), "fans_count", String.valueOf(fans(id)),
                "love_count", String.valueOf(lovesReceived(id)), "video_likes_count", String.valueOf(lovesReceived(id)),
                "videos_count", all("videos", x -> id.equals(s(x, "user_id"))).size(), "likes_count", linked("loves", id, 1).size(),
                "collections_count", 0, "challenge_count", all("videos", x -> id.equals(s(x, "user_id")) && challenge(x)).size(),
                "live_gift", String.valueOf(n(u, "active_gift")), "profile_page_herf", "/page/profile?user_id=" + id);
    }

    /** Unread notices by type, unread letters, and the newest upload of the users followed. */
    private JsonElement unread(Call c) {
        List<JsonObject> notices = all("notices", x -> c.uid.equals(s(x, "to")) && !b(x, "read"));
        Function<String, Integer> count = type -> (int) notices.stream().filter(x -> type.equals(s(x, "msg_type"))).count();
        long latest = all("videos", x -> has("follows", c.uid, s(x, "user_id"))).stream().mapToLong(x -> n(x, "upload_at")).max().orElse(0);
        return obj("new_type_first_count", count.apply("1"), "new_type_second_count", count.apply("2"),
                "new_type_third_count", count.apply("3"), "new_type_fourth_count", count.apply("4"),
                "new_type_sixth_count", count.apply("6"), "new_type_seventh_count", count.apply("7"),
                "new_type_eight_count", count.apply("8"), "new_private_letter_count",
                letters(c.uid).stream().filter(x -> c.uid.equals(s(x, "to")) && !b(x, "read")).count(), "latest_upload_time", latest);
    }

    /** type upload (default): the user's videos; like: the videos the user sent love cards to; challenge: the user's challenge videos. */
    private JsonElement userVideos(Call c) {
        String id = s(user(c.who()), "user_id");
        String type = c.p("type", "upload");
        JsonArray list = videos(c, x -> "like".equals(type) ? has("loves", id, s(x, "v_id"))
                : id.equals(s(x, "user_id")) && (!"challenge".equals(type) || challenge(x)), NEWEST);
        JsonObject room = find("rooms", "user_id", id, r -> online(r));
        return obj("list", list, "live", room == null ? null : liveItem(c, room));
    }

    /** type follow or cancel, u_id; with a roomId the room hears of the new fan. */
    private JsonElement follow(Call c) {
        followed(c, user(c.p("u_id")), !"cancel".equals(c.p("type")), c.p("roomId", null));
        return obj("fans_count", String.valueOf(fans(c.p("u_id"))));
    }

    private void followed(Call c, JsonObject target, boolean on, String roomId) {
        String id = s(target, "user_id");
        if (id.equals(c.uid)) {
            throw new Fail(400, "cannot follow yourself");
        }
        if (link("follows", c.uid, id, on) && on) {
            notice(id, "1", c.uid, new JsonObject());
            if (roomId != null) {
                push(roomId, liveMsg(c.base, "follow", c.uid, roomId, obj("msg", s(c.me(), "user_name") + " followed the host")));
            }
        }
    }

    private JsonElement myGiftRanking(Call c) {
        List<JsonObject> gifts = all("sent_gifts", g -> c.uid.equals(s(g, "to")));
        List<String> senders = sorted(gifts.stream().map(g -> s(g, "from")).distinct().collect(Collectors.toList()),
                byLong(u -> sum(gifts.stream().filter(g -> u.equals(s(g, "from"))).collect(Collectors.toList()), "diamond")));
        return page(c, senders, u -> {
            List<JsonObject> sent = gifts.stream().filter(g -> u.equals(s(g, "from"))).collect(Collectors.toList());
            return with(person(c, user(u)), "g_count", String.valueOf(sum(sent, "diamond")), "gift_count", String.valueOf(sum(sent, "g_count")));
        });
    }

    /** username, usergender, userintro and, after an avatar upload, img_url and original_img_url. */
    private JsonElement updateProfile(Call c) {
        JsonObject me = c.me();
        String name = c.p("username").trim();
        if (!name.isEmpty()) {
            me.addProperty("user_name", name);
        }
        if (!c.p("usergender").isEmpty()) {
            me.addProperty("user_gender", (long) parse(c.p("usergender")));
        }
        if (c.r.param("userintro") != null) {
            me.addProperty("user_intro", c.p("userintro"));
        }
        if (!c.p("img_url").isEmpty()) {
            me.addProperty("user_icon", c.p("img_url"));
            me.addProperty("user_icon_origin", c.p("original_img_url"));
        }
        return null;
    }

    private JsonObject tag(Call c, JsonObject t) {
        JsonObject creator = find("users", "user_id", s(t, "create_uid"));
        return obj("tagId", s(t, "tag_id"), "tagName", s(t, "tag_name"), "shootType", s(t, "shoot_type"),
                "tag_description", s(t, "tag_description"), "tag_icon", c.url("/media/tag/" + s(t, "tag_id") + ".png"),
                "person_count", String.valueOf(tagVideos(s(t, "tag_id")).stream().map(x -> s(x, "user_id")).distinct().count()),
                "create_uname", creator == null ? "" : s(creator, "user_name"), "create_uicon", creator == null ? "" : icon(c, creator),
                "diamond_pool", s(t, "diamond_pool"));
    }

    /** A tag's videos in the order given; the first of its creator is marked the sample. */
    private JsonElement tagVideos(Call c, Comparator<JsonObject> order) {
        JsonObject tag = get("tags", "tag_id", c.p("tag_id"));
        List<JsonObject> list = tagVideos(s(tag, "tag_id"));
        JsonObject sample = sorted(list, NEWEST.reversed()).stream().filter(x -> s(x, "user_id").equals(s(tag, "create_uid"))).findFirst().orElse(null);
        return page(c, sorted(list, order), x -> with(video(c, x), "is_sample", x == sample));
    }

    /** The users of a challenge by the love cards their videos of it got; selef_rank is the signed-in user's place. */
    private JsonElement challengeTop(Call c) {
        List<String> ranked = challengeRanking(c.p("tag_id"));
        return obj("selef_rank", c.uid == null || !ranked.contains(c.uid) ? "" : String.valueOf(ranked.indexOf(c.uid) + 1),
                "rank_list", page(c, ranked, u -> obj("name", s(user(u), "user_name"), "user_icon", icon(c, user(u)),
                        "approve", String.valueOf(tagVideos(c.p("tag_id")).stream().filter(x -> u.equals(s(x, "user_id")))
                                .mapToLong(x -> loves(s(x, "v_id"))).sum()))));
    }

    private List<String> challengeRanking(String tagId) {
        List<JsonObject> list = tagVideos(tagId);
        return sorted(list.stream().map(x -> s(x, "user_id")).distinct().collect(Collectors.toList()),
                byLong(u -> list.stream().filter(x -> u.equals(s(x, "user_id"))).mapToLong(x -> loves(s(x, "v_id"))).sum()));
    }

    /** Activities (activity_type "activity") or the other tags ("common"), with their counts. */
    private JsonElement activities(Call c) {
        String type = c.p("activity_type", "activity");
        return page(c, all("tags", t -> type.equals(s(t, "activity_type"))), t -> obj("tag_id", s(t, "tag_id"),
                "tag_name", s(t, "tag_name"), "shoot_type", s(t, "shoot_type"), "img_url", c.url("/media/banner/" + s(t, "tag_id") + ".png"),
                "width", 960, "height", 400, "video_count", String.valueOf(tagVideos(s(t, "tag_id")).size()),
                "play_count", String.valueOf(tagVideos(s(t, "tag_id")).stream().mapToLong(x -> n(x, "play_count")).sum()),
                "is_online", flag(!t.has("end_time") || n(t, "end_time") > now())));
    }

    private JsonElement activity(Call c) {
        JsonObject t = get("tags", "tag_id", c.p("tag_id"));
        String id = s(t, "tag_id");
        JsonObject creator = user(s(t, "create_uid"));
        JsonObject music = find("music", "music_id", s(t, "music_id"));
        JsonArray top = new JsonArray();
        challengeRanking(id).stream().limit(3).forEach(u -> top.add(obj("name", s(user(u), "user_name"), "user_icon", icon(c, user(u)),
                "approve", String.valueOf(lovesReceived(u)))));
        long left = n(t, "end_time") - now();
        return obj("tag_name", s(t, "tag_name"), "tag_description", s(t, "tag_description"), "shoot_type", s(t, "shoot_type"),
                "img_url", c.url("/media/banner/" + id + ".png"), "tag_img", c.url("/media/tag/" + id + ".png"),
                "source_url", c.url("/media/tag/" + id + ".mp4"), "event_page_herf", "/page/event?id=" + id,
                "person_count", String.valueOf(tagVideos(id).stream().map(x -> s(x, "user_id")).distinct().count()),
                "like_count", String.valueOf(tagVideos(id).stream().mapToLong(x -> loves(s(x, "v_id"))).sum()),
                "musicinfo", music == null ? null : music(c, music),
                "challengeDetial", obj("create_uid", s(t, "create_uid"), "description", s(t, "tag_description"),
                        "reward_rule", s(t, "reward_rule"), "diamond_pool", s(t, "diamond_pool"), "begin_time", s(t, "begin_time"),
                        "end_time", s(t, "end_time"), "duration", String.valueOf(n(t, "end_time") - n(t, "begin_time")),
                        "distance_time", String.valueOf(Math.max(0, left)), "status", flag(left > 0),
                        "rank", c.uid == null ? "" : String.valueOf(challengeRanking(id).indexOf(c.uid) + 1),
                        "create_uname", obj("u_id", s(creator, "user_id"), "name", s(creator, "user_name"), "gender", s(creator, "user_gender"),
                                "icon_x_x", icon(c, creator), "icon_origin", icon(c, creator), "intro", s(creator, "user_intro"),
                                "love_count", String.valueOf(lovesReceived(s(creator, "user_id"))), "create_time", s(creator, "create_time"),
                                "is_followed", flag(c.uid != null && has("follows", c.uid, s(creator, "user_id")))),
                        "top_user", top));
    }

    private JsonElement activityRank(Call c) {
        JsonObject t = get("tags", "tag_id", c.p("tag_id"));
        String id = s(t, "tag_id");
        JsonArray rank = new JsonArray();
        challengeRanking(id).forEach(u -> rank.add(obj("u_id", u, "name", s(user(u), "user_name"), "user_icon", icon(c, user(u)))));
        return obj("activityInfo", obj("title", s(t, "tag_name"), "description", s(t, "tag_description"),
                "img_url", c.url("/media/banner/" + id + ".png"), "img_width", 960, "img_height", 400,
                "video_url", c.url("/media/tag/" + id + ".mp4"), "video_width", 540, "video_height", 960,
                "share_page", "/page/event?id=" + id), "rankInfo", rank);
    }

    /** Notices of the types listed in type ("1.2.3.4.7"), newest first; the page read is marked read. */
    private JsonElement notices(Call c) {
        List<String> types = List.of(c.p("type").split("\\."));
        JsonObject me = c.me();
        return page(c, sorted(all("notices", x -> c.uid.equals(s(x, "to")) && types.contains(s(x, "msg_type"))),
                byLong(x -> n(x, "create_time"))), x -> {
                JsonObject from = user(s(x, "from"));
                JsonObject video = find("videos", "v_id", s(x, "v_id"));
                JsonObject gift = find("gifts", "identifier", s(x, "g_id"));
                String info = s(x, "msg_info");
                switch (s(x, "msg_type")) {
                    case "1": info = "started following you"; break;
                    case "4": info = "sent you a love card"; break;
                    case "7": info = "sent you " + n(x, "g_count") + " " + (gift == null ? "gifts" : s(gift, "name")); break;
                    default: break;
                }
                JsonObject out = obj("msg_type", s(x, "msg_type"), "is_read", flag(b(x, "read")), "msg_info", info,
                        "commnet", info, "user_id", s(from, "user_id"), "user_name", s(from, "user_name"), "user_icon", icon(c, from),
                        "v_id", s(x, "v_id"), "c_id", s(x, "c_id"), "msg_time", s(x, "create_time"), "self_name", s(me, "user_name"),
                        "is_follow", flag(has("follows", c.uid, s(from, "user_id"))), "g_id", s(x, "g_id"), "g_count", n(x, "g_count"),
                        "lovecard_count", video == null ? "0" : String.valueOf(loves(s(video, "v_id"))),
                        "img_url", video == null ? "" : s(video(c, video), "img_url"), "width", video == null ? 0 : d(video, "width"),
                        "height", video == null ? 0 : d(video, "height"));
                x.addProperty("read", true);
                return out;
            });
    }

    /** One row per user the signed-in user exchanged letters with: the last letter and the unread count. */
    private JsonElement dialogs(Call c) {
        Map<String, List<JsonObject>> byOther = sorted(letters(c.uid), byLong(x -> n(x, "create_time"))).stream()
                .collect(Collectors.groupingBy(x -> c.uid.equals(s(x, "from")) ? s(x, "to") : s(x, "from"), LinkedHashMap::new, Collectors.toList()));
        return page(c, new ArrayList<>(byOther.entrySet()), e -> {
            JsonObject last = e.getValue().get(0);
            JsonObject other = user(e.getKey());
            return obj("dialog_id", dialogId(c.uid, e.getKey()), "u_id", e.getKey(), "name", s(other, "user_name"), "icon", icon(c, other),
                    "content", s(last, "content"), "send_time", s(last, "create_time"), "unread_count",
                    String.valueOf(e.getValue().stream().filter(x -> c.uid.equals(s(x, "to")) && !b(x, "read")).count()));
        });
    }

    /** A dialog's letters oldest first, page 0 being the newest; the letters read are marked read. */
    private JsonElement letters(Call c) {
        String dialog = c.p("dialog_id");
        List<JsonObject> list = sorted(letters(c.uid).stream().filter(x -> dialogId(s(x, "from"), s(x, "to")).equals(dialog))
                .collect(Collectors.toList()), byLong(x -> -n(x, "create_time")));
        int rn = c.n("rn", 20), end = list.size() - c.n("pn", 0) * rn;
        JsonArray out = new JsonArray();
        for (JsonObject x : list.subList(Math.max(0, end - rn), Math.max(0, end))) {
            if (c.uid.equals(s(x, "to"))) {
                x.addProperty("read", true);
            }
            out.add(obj("type", c.uid.equals(s(x, "from")) ? "0" : "1", "u_id", s(x, "from"), "content", s(x, "content"),
                    "create_time", s(x, "create_time")));
        }
        return out;
    }

    /** giftType video or live. */
    private JsonElement giftList(Call c) {
        String type = c.p("giftType", "video");
        return page(c, all("gifts", g -> type.equals(s(g, "giftType"))), g -> obj("identifier", s(g, "identifier"), "name", s(g, "name"),
                "price", s(g, "price"), "method", s(g, "method"), "img_url", c.url("/media/gift/" + s(g, "identifier") + ".png"),
                "source_url", c.url("/media/gift/" + s(g, "identifier") + ".zip")));
    }

    /** A gift to a video's owner: g_id one gift of that price, or g_count gifts priced by the exgr rule (status 403: too few diamonds). */
    private JsonElement sendGift(Call c) {
        JsonObject video = videoOf(c);
        String gid = c.p("g_id", "VS_GIFT_FLOWER");
        long count = c.n("g_count", 1), price = count * n(get("gifts", "identifier", gid), "price");
        for (JsonObject rule : all("rules", "exgr")) {
            if (c.r.param("g_id") == null && n(rule, "gift") == count) {
                price = n(rule, "diamond");
            }
        }
        pay(c, s(video, "user_id"), price);
        add("sent_gifts", obj("from", c.uid, "to", s(video, "user_id"), "v_id", s(video, "v_id"), "g_id", gid, "g_count", count,
                "diamond", price, "create_time", now()));
        notice(s(video, "user_id"), "7", c.uid, obj("v_id", s(video, "v_id"), "g_id", gid, "g_count", count));
        return obj("diamond", String.valueOf(n(c.me(), "diamond")));
    }

    /** Moves diamonds from the signed-in user to the receiver's coins. */
    private void pay(Call c, String to, long price) {
        JsonObject me = c.me(), receiver = user(to);
        if (to.equals(c.uid)) {
            throw new Fail(400, "a gift to yourself");
        }
        if (n(me, "diamond") < price) {
            throw new Fail(403, "not enough diamonds");
        }
        me.addProperty("diamond", n(me, "diamond") - price);
        receiver.addProperty("active_gift", n(receiver, "active_gift") + price);
    }

    /** The daily award: the first call of a day adds the award; send_days are this week's award days (1 = Monday). */
    private JsonElement dailyAward(Call c) {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        if (!awardDays(c.uid).contains(today)) {
            long award = n(db.getAsJsonObject("app"), "daily_award");
            c.me().addProperty("diamond", n(c.me(), "diamond") + award);
            add("records", obj("user_id", c.uid, "kind", "dm", "type", "Daily award", "diamond", award, "create_time", now()));
        }
        JsonArray days = new JsonArray();
        awardDays(c.uid).stream().filter(d -> !d.isBefore(today.minusDays(today.getDayOfWeek().getValue() - 1)))
                .forEach(d -> days.add(d.getDayOfWeek().getValue()));
        return obj("send_days", days);
    }

    private List<LocalDate> awardDays(String uid) {
        return all("records", x -> uid.equals(s(x, "user_id")) && "Daily award".equals(s(x, "type"))).stream()
                .map(x -> LocalDate.ofEpochDay(n(x, "create_time") / 86400)).collect(Collectors.toList());
    }

    /** cstype dm: diamonds received (top-ups, awards, exchanges); gt: gifts sent. */
    private JsonElement history(Call c) {
        if ("dm".equals(c.p("cstype"))) {
            return page(c, sorted(all("records", x -> c.uid.equals(s(x, "user_id"))), byLong(x -> n(x, "create_time"))),
                    x -> obj("diamond", s(x, "diamond"), "type", s(x, "type"), "create_time", s(x, "create_time")));
        }
        return page(c, sorted(all("sent_gifts", g -> c.uid.equals(s(g, "from"))), byLong(g -> n(g, "create_time"))), g -> {
            JsonObject to = user(s(g, "to"));
            JsonObject gift = find("gifts", "identifier", s(g, "g_id"));
            JsonObject video = find("videos", "v_id", s(g, "v_id"));
            JsonObject room = find("rooms", "room_id", s(g, "room_id"));
            return obj("rec_uid", s(to, "user_id"), "rec_name", s(to, "user_name"), "rec_image", icon(c, to),
                    "msg", (gift == null ? s(g, "g_id") : s(gift, "name")) + " x" + n(g, "g_count") + " (" + n(g, "diamond") + " diamonds)",
                    "create_time", n(g, "create_time"), "v_id", s(g, "v_id"), "v_img", video == null ? "" : s(video(c, video), "img_url"),
                    "is_live", room != null, "live_pic", room == null ? "" : livePic(c, room));
        });
    }

    /** The coins (gifts received) of the signed-in user and what they are worth. */
    private JsonObject income(Call c) {
        JsonObject rules = db.getAsJsonObject("rules");
        JsonArray texts = new JsonArray();
        strings(rules.getAsJsonArray("rewards_rule")).forEach(t -> texts.add(obj("description", t)));
        long coins = n(c.me(), "active_gift");
        return obj("active_gift", String.valueOf(coins), "eq_rp", String.valueOf(coins * n(rules, "rp_per_coin")),
                "request_url", c.url("/payment/rechargePhone"), "rewards_rule", texts);
    }

    private JsonElement rules(String type) {
        JsonArray out = new JsonArray();
        all("rules", type).forEach(r -> out.add(with(copy(r), "phoneRechargeRule", "extcr".equals(type))));
        return out;
    }

    /** Spends coins by the rule of the type whose field key has the value: diamonds (exdr) or phone credit (extcr). */
    private JsonElement exchange(Call c, String type, String key, String value, String phone) {
        JsonObject rule = all("rules", type).stream().filter(r -> s(r, key).equals(value)).findFirst()
                .orElseThrow(() -> new Fail(400, "no such exchange"));
        if (phone != null && !phone.matches("\\+?[0-9]{8,15}")) {
            throw new Fail(334, "the number does not look like a phone number");
        }
        spend(c, n(rule, "coins"));
        if (phone == null) {
            c.me().addProperty("diamond", n(c.me(), "diamond") + n(rule, "diamond"));
            add("records", obj("user_id", c.uid, "kind", "dm", "type", "Coin exchange", "diamond", n(rule, "diamond"), "create_time", now()));
        }
        add("recharges", obj("user_id", c.uid, "phoneRecharge", phone != null, "diamondRecharge", phone == null,
                "phone_number", phone, "phone_charge", s(rule, phone == null ? "diamond" : "tcharge"), "use_gift_count", s(rule, "coins"),
                "create_time", String.valueOf(now()), "statusDesc", phone == null ? "Done" : "Processing"));
        return income(c);
    }

    /** The page of the ATM (1), convenience-store (2) and SMS (3) channels: the code that pays into the signed-in user's wallet. */
    private Backend.Response payPage(Call c) {
        String method = Map.of("1", "ATM transfer", "2", "convenience store", "3", "SMS").get(c.p("pay_method"));
        String page = c.uid == null || method == null || !("pay_" + c.uid).equals(c.p("pay_id")) ? "<h1>This payment link is not valid</h1>"
                : "<h1>Top up by " + method + "</h1><p>Payment code " + String.format("88%s%08d", c.p("pay_method"), Long.parseLong(c.uid))
                + "</p><p>The diamonds reach your wallet once the payment is received.</p>";
        return Backend.Response.text("text/html; charset=utf-8", "<html><body>" + page + "</body></html>");
    }

    private void spend(Call c, long coins) {
        if (n(c.me(), "active_gift") < coins) {
            throw new Fail(333, "not enough gifts");
        }
        c.me().addProperty("active_gift", n(c.me(), "active_gift") - coins);
    }

    /** A bank transfer of RP (rupiah) once a week (status 4124 after that); the bank account is kept for next time. */
    private JsonElement reward(Call c) {
        long week = now() - 7 * 86400;
        if (!all("recharges", x -> c.uid.equals(s(x, "user_id")) && x.has("account_num") && n(x, "create_time") > week).isEmpty()) {
            throw new Fail(4124, "one transfer a week");
        }
        long rp = c.n("RP", 0), coins = (rp + n(db.getAsJsonObject("rules"), "rp_per_coin") - 1) / n(db.getAsJsonObject("rules"), "rp_per_coin");
        if (rp <= 0) {
            throw new Fail(400, "no amount");
        }
        spend(c, coins);
        if (all("banks", x -> c.uid.equals(s(x, "user_id")) && s(x, "account_number").equals(c.p("account_number"))).isEmpty()) {
            add("banks", obj("user_id", c.uid, "id", next(), "account_name", c.p("account_name"), "account_number", c.p("account_number"),
                    "bank_name", c.p("bank_name"), "branch", c.p("branch"), "phone_number", c.p("phone_number")));
        }
        add("recharges", obj("user_id", c.uid, "phoneRecharge", false, "diamondRecharge", false, "account_num", c.p("account_number"),
                "phone_charge", String.valueOf(rp), "use_gift_count", String.valueOf(coins), "create_time", String.valueOf(now()),
                "statusDesc", "Processing"));
        return income(c);
    }

    // ---- live rooms

    /** Opens a show for the signed-in user (or hands back the one already open). */
    private JsonElement createRoom(Call c) {
        JsonObject room = find("rooms", "user_id", c.uid, r -> online(r));
        if (room == null) {
            room = obj("room_id", next(), "user_id", c.uid, "live_intro", c.p("live_intro", s(c.me(), "user_name") + " is live"),
                    "live_pic", c.p("live_pic"), "is_online", "1", "is_pause", "0", "start_time", now(), "gift", 0, "fire", 0,
                    "viewer", 0, "green_live", "Be kind in the chat.");
            add("rooms", room);
        }
        return obj("room_id", s(room, "room_id"), "green_live", s(room, "green_live"), "publis_url", publishUrl(c, room));
    }

    /** Binds an IM client to the signed-in user; a host's client joins its open show, a host whose show has ended gets 403 and the summary. */
    private JsonElement loginClient(Call c) {
        Client client = bound(c);
        client.uid = c.uid;
        JsonObject room = find("rooms", "user_id", c.uid, r -> online(r));
        List<JsonObject> shows = sorted(all("rooms", r -> c.uid.equals(s(r, "user_id"))), byLong(r -> n(r, "start_time")));
        if (room != null) {
            client.room = s(room, "room_id");
        } else if (!shows.isEmpty()) {
            throw new Fail(403, hostInfo(c, shows.get(0)).toString());
        }
        return null;
    }

    /** A viewer's IM client joins a show; the room hears of it. */
    private JsonElement loginRoom(Call c) {
        Client client = bound(c);
        JsonObject room = room(c);
        if (!online(room)) {
            throw new Fail(404, "the show has ended");
        }
        client.uid = c.uid;
        client.room = s(room, "room_id");
        room.addProperty("viewer", Math.max(n(room, "viewer"), viewers(room).size()));
        JsonArray list = new JsonArray();
        viewers(room).stream().filter(x -> x.uid != null).limit(10).forEach(x -> list.add(msgUser(c.base, x.uid, null)));
        if (c.uid != null) {
            push(client.room, liveMsg(c.base, "login", c.uid, client.room, obj("user_count", String.valueOf(viewers(room).size()), "user_list", list)));
        }
        return null;
    }

    private JsonObject roomInfo(Call c, JsonObject room) {
        JsonObject host = user(s(room, "user_id"));
        String stream = c.url("/media/live/" + s(room, "room_id") + ".mp4");
        return obj("u_id", s(host, "user_id"), "anchor_name", s(host, "user_name"), "anchor_icon", icon(c, host),
                "anchor_gender", s(host, "user_gender"), "live_intro", s(room, "live_intro"), "live_pic", livePic(c, room),
                "is_online", s(room, "is_online"), "is_pause", s(room, "is_pause"), "pause_msg", "1".equals(s(room, "is_pause"))
                ? "The host will be right back" : "", "update_time", String.valueOf(now()), "ws_connect", "ws://" + c.r.header("Host") + "/im",
                "source_url", stream, "medium_url", stream, "low_url", stream, "green_live", s(room, "green_live"),
                "start_time", s(room, "start_time"), "duration", String.valueOf(duration(room)),
                "viewer", String.valueOf(viewers(room).size()), "gift", s(room, "gift"), "fire", s(room, "fire"));
    }

    private JsonObject hostInfo(Call c, JsonObject room) {
        JsonObject host = user(s(room, "user_id"));
        return obj("u_id", s(host, "user_id"), "anchor_name", s(host, "user_name"), "anchor_icon", icon(c, host),
                "live_intro", s(room, "live_intro"), "live_pic", livePic(c, room), "is_online", s(room, "is_online"),
                "viewer", String.valueOf(online(room) ? viewers(room).size() : n(room, "viewer")), "gift", s(room, "gift"),
                "fire", s(room, "fire"), "start_time", s(room, "start_time"), "duration", String.valueOf(duration(room)),
                "share_url", "/page/live?room_id=" + s(room, "room_id"));
    }

    /** The host and the signed-in viewers of a show, those who gave the host most in it first. */
    private JsonElement viewersList(Call c) {
        JsonObject room = room(c);
        String id = s(room, "room_id");
        List<Client> viewers = viewers(room);
        List<String> signedIn = sorted(viewers.stream().map(x -> x.uid).filter(u -> u != null && !u.equals(s(room, "user_id")))
                .distinct().collect(Collectors.toList()), byLong(u -> sum(all("sent_gifts", g -> id.equals(s(g, "room_id"))
                && u.equals(s(g, "from"))), "diamond")));
        return obj("room_info", obj("viewer", String.valueOf(viewers.size())),
                "anchor_info", with(viewer(c, user(s(room, "user_id"))), "unLoginCount", viewers.stream().filter(x -> x.uid == null).count()),
                "fans_list", page(c, signedIn, u -> viewer(c, user(u))));
    }

    private JsonObject viewer(Call c, JsonObject u) {
        String id = s(u, "user_id");
        return obj("user_id", id, "user_name", s(u, "user_name"), "user_icon", icon(c, u), "user_gender", s(u, "user_gender"),
                "is_followed", flag(c.uid != null && has("follows", c.uid, id)), "follow_count", String.valueOf(linked("follows", id, 1).size()),
                "fans_count", String.valueOf(fans(id)), "gift_count", String.valueOf(giftsReceived(id)));
    }

    /** type comment (content), gift (content = gift identifier, ct = its picture; 403: too few diamonds), pause or resume (host). */
    private JsonElement liveMessage(Call c) {
        Client client = client(c);
        JsonObject room = get("rooms", "room_id", c.p("roomId", client.room));
        String id = s(room, "room_id"), type = c.p("type");
        if (!online(room)) {
            throw new Fail(404, "the show has ended");
        }
        switch (type) {
            case "comment":
                room.addProperty("fire", n(room, "fire") + 1);
                push(id, liveMsg(c.base, "comment", c.uid, id, obj("comment", c.p("content"))));
                return null;
            case "gift":
                JsonObject gift = get("gifts", "identifier", c.p("content"));
                pay(c, s(room, "user_id"), n(gift, "price"));
                add("sent_gifts", obj("from", c.uid, "to", s(room, "user_id"), "room_id", id, "g_id", s(gift, "identifier"), "g_count", 1,
                        "diamond", n(gift, "price"), "create_time", now()));
                room.addProperty("gift", n(room, "gift") + 1);
                room.addProperty("fire", n(room, "fire") + n(gift, "price"));
                push(id, liveMsg(c.base, "gift", c.uid, id, obj("id", s(gift, "identifier"), "ct", c.p("ct", "1"), "gift_url", c.p("ct"),
                        "gift", s(room, "gift"), "fire", s(room, "fire"))));
                return obj("winfo", obj("diamond", String.valueOf(n(c.me(), "diamond"))));
            case "pause":
            case "resume":
                if (!c.uid.equals(s(room, "user_id"))) {
                    throw new Fail(403, "only the host can do that");
                }
                room.addProperty("is_pause", flag("pause".equals(type)));
                push(id, liveMsg(c.base, type, c.uid, id, obj("msg", "pause".equals(type) ? "The host will be right back" : "The host is back")));
                return null;
            default:
                throw new Fail(400, "unknown message type " + type);
        }
    }

    /** The host ends the show (status 403 with the summary in msg, as the host's screen expects); a viewer's client leaves it. */
    private JsonElement closeRoom(Call c) {
        Client client = client(c);
        JsonObject room = c.uid == null ? null : find("rooms", "user_id", c.uid, r -> online(r));
        if (room != null) {
            String id = s(room, "room_id");
            room.addProperty("viewer", Math.max(n(room, "viewer"), viewers(room).size()));
            room.addProperty("is_online", "0");
            room.addProperty("end_time", now());
            JsonObject summary = hostInfo(c, room);
            push(id, liveMsg(c.base, "finish", c.uid, id, obj("viewer", s(summary, "viewer"), "gift", s(summary, "gift"),
                    "fire", s(summary, "fire"), "duration", s(summary, "duration"))));
            throw new Fail(403, summary.toString());
        }
        leave(client);
        return null;
    }

    private void leave(Client client) {
        String room = client.room;
        client.room = null;
        if (room != null && client.uid != null) {
            push(room, liveMsg(client.base, "logout", client.uid, room, obj("user_count", String.valueOf(viewers(get("rooms", "room_id", room)).size()))));
        }
    }

    private JsonObject liveMsg(String base, String type, String uid, String room, JsonObject content) {
        return obj("type", type, "roomId", room, "level", "-1", "msg", s(content, "msg"), "user_info", msgUser(base, uid, room), "content", content);
    }

    private JsonObject msgUser(String base, String uid, String room) {
        JsonObject u = user(uid);
        String host = room == null ? "" : s(get("rooms", "room_id", room), "user_id");
        return obj("u_id", uid, "user_name", s(u, "user_name"), "user_pic", icon(base, u), "is_follow", flag(has("follows", uid, host)),
                "is_rec", flag(!host.isEmpty() && !host.equals(uid) && !has("follows", uid, host)));
    }

    private void push(String room, JsonObject message) {
        for (Client client : clients.values()) {
            if (room.equals(client.room)) {
                client.socket.send(message.toString());
            }
        }
    }

    private List<Client> viewers(JsonObject room) {
        return clients.values().stream().filter(x -> s(room, "room_id").equals(x.room)).collect(Collectors.toList());
    }

    private JsonObject liveItem(Call c, JsonObject room) {
        JsonObject host = user(s(room, "user_id"));
        return obj("is_live", "1", "is_event", "0", "room_id", s(room, "room_id"), "live_pic", livePic(c, room), "img_url", livePic(c, room),
                "live_intro", s(room, "live_intro"), "u_id", s(host, "user_id"), "user_id", s(host, "user_id"), "user_name", s(host, "user_name"),
                "user_icon", icon(c, host), "viewer", String.valueOf(viewers(room).size()), "user_count", String.valueOf(viewers(room).size()),
                "width", 540, "height", 960);
    }

    private JsonObject room(Call c) {
        return get("rooms", "room_id", c.p("roomId", client(c).room));
    }

    private JsonObject ownRoom(Call c) {
        JsonObject room = find("rooms", "user_id", c.uid, r -> online(r));
        if (room == null) {
            throw new Fail(404, "no show open");
        }
        return room;
    }

    private Client client(Call c) {
        Client client = clients.get(c.p("clientId"));
        return client != null ? client : new Client(null, null);
    }

    /** The IM client of clientId (status 404 when it is not connected). */
    private Client bound(Call c) {
        Client client = clients.get(c.p("clientId"));
        if (client == null) {
            throw new Fail(404, "no such client");
        }
        return client;
    }

    private String publishUrl(Call c, JsonObject room) {
        return "rtmp://" + c.r.header("Host").replaceAll(":\\d+$", "") + "/live/" + s(room, "room_id");
    }

    private String livePic(Call c, JsonObject room) {
        return c.url(s(room, "live_pic").isEmpty() ? "/media/live/" + s(room, "room_id") + ".png" : s(room, "live_pic"));
    }

    private static boolean online(JsonObject room) {
        return "1".equals(s(room, "is_online"));
    }

    private long duration(JsonObject room) {
        return (online(room) ? now() : n(room, "end_time")) - n(room, "start_time");
    }

    /** One IM websocket; uid and room once the app binds it. */
    private static final class Client {
        final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        final WebSocket socket;
        /** The server as the socket reached it, "http://host:port". */
        final String base;
        volatile String uid;
        volatile String room;
        volatile long seen = System.currentTimeMillis();

        Client(WebSocket socket, String base) {
            this.socket = socket;
            this.base = base;
        }
    }

    /** The IM socket: {"type":"init","client_id"} on open; a client that answers no ping for 35 s is dropped. */
    private final class Im extends WebSocketListener {
        @Override
        public void onOpen(WebSocket socket, okhttp3.Response response) {
            okhttp3.HttpUrl url = response.request().url();
            Client client = new Client(socket, "http://" + url.host() + ":" + url.port());
            clients.put(client.id, client);
            socket.send(obj("type", "init", "client_id", client.id).toString());
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            clients.values().stream().filter(x -> x.socket == socket).forEach(x -> x.seen = System.currentTimeMillis());
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
            gone(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, okhttp3.Response response) {
            gone(socket);
        }
    }

    private void gone(WebSocket socket) {
        synchronized (backend) {
            for (Client client : new ArrayList<>(clients.values())) {
                if (client.socket == socket) {
                    clients.remove(client.id);
                    leave(client);
                }
            }
        }
    }

    private void ping() {
        for (Client client : clients.values()) {
            if (System.currentTimeMillis() - client.seen > 35000) {
                client.socket.cancel();
                gone(client.socket);
            } else {
                client.socket.send("{\"type\":\"ping\"}");
            }
        }
    }

    // ---- files

    /** The upload host: multipart field "file", served back at the source_url it answers. */
    private JsonElement upload(Call c) {
        Backend.Part file = c.r.files.get("file");
        if (file == null) {
            throw new Fail(400, "no file");
        }
        String path = "/media/upload/" + next() + "-" + file.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(path, file.bytes);
        return obj("source_url", c.url(path));
    }

    /** An uploaded file, or a small generated one by extension: png (a solid colour of the name), mp4, wav, zip. */
    private Backend.Response media(String path) throws IOException {
        Backend.Response r = new Backend.Response();
        String ext = path.substring(path.lastIndexOf('.') + 1);
        r.contentType = Map.of("png", "image/png", "jpg", "image/jpeg", "mp4", "video/mp4", "wav", "audio/wav",
                "zip", "application/zip").getOrDefault(ext, "application/octet-stream");
        synchronized (backend) {
            r.body = uploads.get(path);
        }
        if (r.body != null) {
            return r;
        }
        switch (ext) {
            case "png":
                r.body = png(path, path.startsWith("/media/avatar/") ? 96 : 90, path.startsWith("/media/avatar/") ? 96 : 160);
                break;
            // With no moov box the file describes no tracks, so a player finds nothing to play in
            // it.
            case "mp4":
                // an ISO media file with only its type box and an empty media box
                r.body = new byte[] {0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'm', 'p', '4', '1', 0, 0, 0, 8, 'm', 'd', 'a', 't'};
                break;
            case "wav":
                r.body = wav(path);
                break;
            case "zip":
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    zip.putNextEntry(new ZipEntry("image.png"));
                    zip.write(png(path, 90, 90));
                }
                r.body = bytes.toByteArray();
                break;
            default:
                r.status = 404;
                r.body = ("no such file: " + path).getBytes(StandardCharsets.UTF_8);
        }
        return r;
    }

    private static byte[] png(String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.5f, 0.85f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A tone as long as the music's duration (one second for other names). */
    private byte[] wav(String path) {
        String id = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
        JsonObject music;
        synchronized (backend) {
            music = find("music", "music_id", id);
        }
        int samples = (int) (music == null ? RATE : n(music, "duration") * RATE / 1000);
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) {
            wav.put((byte) (128 + 40 * Math.sin(2 * Math.PI * 220 * i / RATE)));
        }
        return wav.array();
    }

    /** The ad feed that tools/AdXmlParser reads into AdBeans (the Icon and Tracking tags it reads one event after their start). */
    private String ads(String host) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"3.0\">\n");
        synchronized (backend) {
            for (JsonObject ad : all("ads", a -> true)) {
                String id = s(ad, "id"), track = host + "/ad/track?ad=" + id + "&amp;event=";
                // VAST 3.0 nests these elements under InLine, Creatives, Linear, MediaFiles, Icons
                // and TrackingEvents and requires AdSystem and a Duration. Here each Ad holds them
                // directly and leaves those out, and the MediaFile carries none of the delivery,
                // type, width and height attributes that VAST requires on it.
                xml.append("<Ad id=\"").append(id).append("\">\n<AdTitle>").append(s(ad, "title")).append("</AdTitle>\n")
                        .append("<Impression>").append(track).append("impression</Impression>\n")
                        .append("<MediaFile>").append(host).append("/media/ad/").append(id).append(".mp4</MediaFile>\n")
                        .append("<Icon type=\"thumbnail\" width=\"540\" height=\"960\">\n<StaticResource>").append(host)
                        .append("/media/ad/").append(id).append(".png</StaticResource>\n</Icon>\n")
                        .append("<Icon type=\"brand\">\n<StaticResource>").append(host).append("/media/ad/").append(id)
                        .append("_brand.png</StaticResource>\n</Icon>\n<Icon type=\"action\" program=\"").append(s(ad, "btn_name"))
                        .append("\">\n<StaticResource>").append(host).append("/media/ad/").append(id).append("_action.png</StaticResource>\n</Icon>\n")
                        .append("<ClickThrough>").append(s(ad, "click_through").replace("&", "&amp;")).append("</ClickThrough>\n")
                        .append("<ClickTracking>").append(track).append("click</ClickTracking>\n");
                for (String event : List.of("start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "pause", "resume", "skip", "timeSpentViewing")) {
                    xml.append("<Tracking event=\"").append(event).append("\" source=\"tyroo\">").append(track).append(event).append("</Tracking>\n");
                }
                xml.append("</Ad>\n");
            }
        }
        return xml.append("</VAST>\n").toString();
    }

    // ---- bean-shaped users and videos

    private JsonObject user(String id) {
        return get("users", "user_id", id);
    }

    private String icon(Call c, JsonObject u) {
        return icon(c.base, u);
    }

    private static String icon(String base, JsonObject u) {
        String icon = s(u, "user_icon").isEmpty() ? "/media/avatar/" + s(u, "user_id") + ".png" : s(u, "user_icon");
        return icon.startsWith("/") ? base + icon : icon;
    }

    /** A user as FollowersAndFansBean.FollowersAndFans has it. */
    private JsonObject person(Call c, JsonObject u) {
        String id = s(u, "user_id");
        return obj("user_id", id, "user_name", s(u, "user_name"), "user_icon", icon(c, u), "user_gender", n(u, "user_gender"),
                "is_followed", flag(c.uid != null && has("follows", c.uid, id)), "gift_count", giftsReceived(id));
    }

    /** A user as UserRankBean.UserRank has it: with counts and the latest videos. */
    private JsonObject rank(Call c, JsonObject u) {
        String id = s(u, "user_id");
        JsonArray latest = new JsonArray();
        sorted(all("videos", x -> id.equals(s(x, "user_id"))), NEWEST).stream().limit(3).forEach(x -> latest.add(video(c, x)));
        return with(person(c, u), "follow_count", String.valueOf(linked("follows", id, 1).size()), "fans_count", String.valueOf(fans(id)),
                "hearts", String.valueOf(lovesReceived(id)), "love_count", String.valueOf(lovesReceived(id)),
                "upload_count", String.valueOf(all("videos", x -> id.equals(s(x, "user_id"))).size()), "intro_type", "0",
                "user_intro", s(u, "user_intro"), "latest_video", latest);
    }

    /** A video as VideoInfoBean has it, seen by the signed-in user. */
    private JsonObject video(Call c, JsonObject x) {
        String id = s(x, "v_id"), owner = s(x, "user_id"), text = s(x, "description");
        JsonObject u = user(owner);
        JsonArray tags = new JsonArray();
        for (JsonElement e : x.getAsJsonArray("tags")) {
            JsonObject t = e.getAsJsonObject(), tag = find("tags", "tag_id", s(t, "t_id"));
            if (tag != null) {
                tags.add(obj("t_id", s(tag, "tag_id"), "name", s(tag, "tag_name").replaceFirst("^#", ""), "shoot_type", s(tag, "shoot_type"),
                        "position", t.has("position") ? n(t, "position") : Math.max(0, text.indexOf(s(tag, "tag_name")))));
            }
        }
        JsonObject first = tags.size() == 0 ? new JsonObject() : tags.get(0).getAsJsonObject();
        JsonArray at = new JsonArray();
        strings(x.getAsJsonArray("at_uids")).forEach(a -> at.add(obj("u_id", a, "name", s(user(a), "user_name"))));
        JsonObject music = find("music", "music_id", s(x, "music_id"));
        return obj("v_id", id, "identifier", id, "user_id", owner, "u_id", owner, "user_name", s(u, "user_name"), "user_icon", icon(c, u),
                "img_url", c.url(s(x, "img_url").isEmpty() ? "/media/cover/" + id + ".png" : s(x, "img_url")),
                "source_url", c.url(s(x, "source_url").isEmpty() ? "/media/video/" + id + ".mp4" : s(x, "source_url")),
                "play_url", "/page/play?identifier=" + id, "gif_url", "", "description", text, "v_description", text, "title", text,
                "width", d(x, "width"), "height", d(x, "height"), "duration", s(x, "duration"), "upload_at", s(x, "upload_at"),
                "play_count", s(x, "play_count"), "share_count", s(x, "share_count"), "love_count", String.valueOf(loves(id)), "pro_love_count", String.valueOf(loves(id)),
                "comment_count", String.valueOf(all("comments", y -> id.equals(s(y, "v_id"))).size()),
                "is_followed", flag(c.uid != null && has("follows", c.uid, owner)), "is_sendlove", flag(c.uid != null && has("loves", c.uid, id)),
                "is_users", flag(owner.equals(c.uid)), "comment_forbidden", flag("1".equals(s(x, "comment_forbidden"))),
                "is_event", "0", "is_live", "0", "tag_id", s(first, "t_id"), "tag_name", s(first, "name"), "shoot_type", s(first, "shoot_type"),
                "tags_id", tags, "at_users", at, "music_info", music == null ? null : obj("music_id", s(music, "music_id"),
                        "music_name", s(music, "name"), "music_type", n(music, "music_type")));
    }

    /** A music as MoreMusicBean.MoreMusic has it; sample_video are the first videos made with it. */
    private JsonObject music(Call c, JsonObject m) {
        String id = s(m, "music_id");
        JsonArray samples = new JsonArray();
        sorted(all("videos", x -> id.equals(s(x, "music_id"))), NEWEST.reversed()).stream().limit(3).forEach(x -> samples.add(
                obj("img_url", s(video(c, x), "img_url"), "user_icon", icon(c, user(s(x, "user_id"))))));
        String source = c.url("/media/music/" + id + ".wav"), picture = c.url("/media/music/" + id + ".png");
        return obj("id", id, "identifier", id, "music_id", id, "name", s(m, "name"), "music_name", s(m, "name"), "filename", s(m, "name"),
                "author", s(m, "author"), "duration", s(m, "duration"), "size", 44 + n(m, "duration") * RATE / 1000,
                "img_url", picture, "music_img", picture, "source_url", source, "music_source", source, "music_type", n(m, "music_type"),
                "upload_user", obj("user_name", s(m, "author")), "sample_video", samples, "mv", samples.size() > 0,
                "create_time", n(m, "create_time"));
    }

    private JsonArray videos(Call c, Predicate<JsonObject> keep, Comparator<JsonObject> order) {
        return page(c, sorted(all("videos", x -> keep.test(x) && (c.uid == null || !has("blocks", c.uid, s(x, "user_id")))), order),
                x -> video(c, x));
    }

    private JsonObject videoOf(Call c) {
        return get("videos", "v_id", c.p("v_id", c.p("vid")));
    }

    private JsonObject ownVideo(Call c) {
        JsonObject video = videoOf(c);
        if (!c.uid.equals(s(video, "user_id"))) {
            throw new Fail(403, "not your video");
        }
        return video;
    }

    private List<JsonObject> tagVideos(String tagId) {
        return all("videos", x -> x.getAsJsonArray("tags").toString().contains("\"" + tagId + "\""));
    }

    private boolean challenge(JsonObject video) {
        for (JsonElement t : video.getAsJsonArray("tags")) {
            JsonObject tag = find("tags", "tag_id", s(t.getAsJsonObject(), "t_id"));
            if (tag != null && "3".equals(s(tag, "shoot_type"))) {
                return true;
            }
        }
        return false;
    }

    private long loves(String vid) {
        return linked("loves", vid, 0).size();
    }

    private long lovesReceived(String uid) {
        return all("videos", x -> uid.equals(s(x, "user_id"))).stream().mapToLong(x -> loves(s(x, "v_id"))).sum();
    }

    private long giftsReceived(String uid) {
        return sum(all("sent_gifts", g -> uid.equals(s(g, "to"))), "diamond");
    }

    private long fans(String uid) {
        return linked("follows", uid, 0).size();
    }

    private long usage(String musicId) {
        return all("videos", x -> musicId.equals(s(x, "music_id"))).size();
    }

    private List<JsonObject> users(Predicate<JsonObject> keep) {
        return all("users", keep);
    }

    private static boolean named(JsonObject u, String words) {
        return !words.isEmpty() && s(u, "user_name").toLowerCase().contains(words.toLowerCase());
    }

    private void notice(String to, String type, String from, JsonObject extra) {
        if (!to.equals(from)) {
            add("notices", with(copy(extra), "to", to, "msg_type", type, "from", from, "create_time", now(), "read", false));
        }
    }

    private List<JsonObject> letters(String uid) {
        return all("letters", x -> (uid.equals(s(x, "from")) || uid.equals(s(x, "to"))) && !strings(hidden(x)).contains(uid));
    }

    private static JsonArray hidden(JsonObject letter) {
        if (!letter.has("hidden")) {
            letter.add("hidden", new JsonArray());
        }
        return letter.getAsJsonArray("hidden");
    }

    private static String dialogId(String a, String b) {
        return a.compareTo(b) < 0 ? a + "-" + b : b + "-" + a;
    }

    /** Keeps the named params of a report or a statistic, with the user and the time. */
    private JsonElement log(String name, Call c, String... params) {
        JsonObject entry = obj("user_id", c.uid, "create_time", now());
        for (String p : params) {
            entry.addProperty(p, c.p(p));
        }
        add(name, entry);
        return null;
    }

    // ---- the envelope, the request and the state

    private interface Api {
        JsonElement answer(Call c) throws IOException;
    }

    /** A reply with another status than 0; the message goes to head.msg. */
    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static JsonElement fail(int status, String message) {
        throw new Fail(status, message);
    }

    private void api(Backend b, String path, boolean login, Api api) {
        api(b, path, login, "body", api);
    }

    /** A route that answers the envelope with the handler's result under key; login: status 100 without a session. */
    private void api(Backend b, String path, boolean login, String key, Api api) {
        b.route(path, r -> {
            Call c = new Call(r);
            JsonObject head = obj("status", 0, "msg", "");
            JsonObject reply = obj("head", head);
            try {
                if (login && c.uid == null) {
                    throw new Fail(100, "please log in");
                }
                reply.add(key, api.answer(c));
            } catch (Fail f) {
                head.addProperty("status", f.status);
                head.addProperty("msg", f.getMessage());
            }
            Backend.Response response = Backend.Response.text(JSON, reply.toString());
            response.headers.putAll(c.headers);
            return response;
        });
    }

    /** What a handler sees: the request, the signed-in user's id (null without a session) and the reply's extra headers. */
    private final class Call {
        final Backend.Request r;
        final String uid;
        /** This server as the app reaches it, "http://host:port". */
        final String base;
        final Map<String, String> headers = new LinkedHashMap<>();

        Call(Backend.Request r) {
            this.r = r;
            uid = sessions.get(String.valueOf(r.cookies.get("VSUSS")));
            base = "http://" + r.header("Host");
        }

        String p(String name) {
            return p(name, "");
        }

        String p(String name, String otherwise) {
            String value = r.param(name);
            return value == null || value.isEmpty() ? otherwise : value;
        }

        int n(String name, int otherwise) {
            try {
                return Integer.parseInt(p(name));
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        JsonObject me() {
            return user(uid);
        }

        /** The u_id or user_id sent, else the signed-in user's (status 100 without any). */
        String who() {
            String id = p("u_id", p("user_id", uid));
            if (id == null) {
                throw new Fail(100, "please log in");
            }
            return id;
        }

        /** A path of this server as a whole URL (other URLs as they are). */
        String url(String path) {
            return path.startsWith("/") ? base + path : path;
        }
    }

    private static final Comparator<JsonObject> NEWEST = byLong(x -> n(x, "upload_at"));

    /** Largest first. */
    private static <T> Comparator<T> byLong(Function<T, Long> key) {
        return Comparator.comparing(key).reversed();
    }

    private static <T> List<T> sorted(List<T> list, Comparator<T> order) {
        list.sort(order);
        return list;
    }

    /** The page pn (from 0) of rn rows (20 unless sent). */
    private static <T> JsonArray page(Call c, List<T> list, Function<T, JsonElement> shape) {
        int rn = Math.max(1, c.n("rn", 20)), from = Math.max(0, c.n("pn", 0)) * rn;
        JsonArray out = new JsonArray();
        for (T item : list.subList(Math.min(from, list.size()), Math.min(from + rn, list.size()))) {
            out.add(shape.apply(item));
        }
        return out;
    }

    private JsonArray array(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    private List<JsonObject> all(String name, Predicate<JsonObject> keep) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array(name)) {
            if (keep.test(e.getAsJsonObject())) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** The objects of a list inside an object of the state ("help"/"questions", "rules"/"exgr"). */
    private List<JsonObject> all(String parent, String name) {
        List<JsonObject> list = new ArrayList<>();
        db.getAsJsonObject(parent).getAsJsonArray(name).forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    private JsonObject find(String name, String key, String value) {
        return find(name, key, value, x -> true);
    }

    private JsonObject find(String name, String key, String value, Predicate<JsonObject> keep) {
        return all(name, x -> s(x, key).equals(value) && keep.test(x)).stream().findFirst().orElse(null);
    }

    private JsonObject get(String name, String key, String value) {
        JsonObject found = find(name, key, value);
        if (found == null) {
            throw new Fail(404, "no " + key + " " + value);
        }
        return found;
    }

    private void add(String name, JsonObject item) {
        array(name).add(item);
    }

    private void remove(String name, Predicate<JsonObject> drop) {
        JsonArray list = array(name);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (drop.test(list.get(i).getAsJsonObject())) {
                list.remove(i);
            }
        }
    }

    /** Whether the pair [a, b] is in the list of pairs (follows: fan, user; loves: user, video; blocks: user, blocked). */
    private boolean has(String name, String a, String b) {
        for (JsonElement e : array(name)) {
            if (e.getAsJsonArray().get(0).getAsString().equals(a) && e.getAsJsonArray().get(1).getAsString().equals(b)) {
                return true;
            }
        }
        return false;
    }

    /** Adds or drops the pair [a, b]; whether that changed anything. */
    private boolean link(String name, String a, String b, boolean on) {
        if (has(name, a, b) == on) {
            return false;
        }
        JsonArray list = array(name);
        if (on) {
            list.add(list(new JsonPrimitive(a), new JsonPrimitive(b)));
        }
        for (int i = list.size() - 1; i >= 0 && !on; i--) {
            if (list.get(i).equals(list(new JsonPrimitive(a), new JsonPrimitive(b)))) {
                list.remove(i);
            }
        }
        return true;
    }

    /** The other sides of the pairs whose side (0 first, 1 second) is id... as the pair's other element: side 1 gives the seconds of pairs [id, x]. */
    private List<String> linked(String name, String id, int side) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : array(name)) {
            JsonArray pair = e.getAsJsonArray();
            if (pair.get(1 - side).getAsString().equals(id)) {
                out.add(pair.get(side).getAsString());
            }
        }
        return out;
    }

    private String next() {
        return String.valueOf(++serial);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String s(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static long n(JsonObject o, String key) {
        return (long) d(o, key);
    }

    private static double d(JsonObject o, String key) {
        return parse(s(o, key));
    }

    private static boolean b(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static double parse(String number) {
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    private static long sum(List<JsonObject> list, String key) {
        return list.stream().mapToLong(x -> n(x, key)).sum();
    }

    private static String flag(boolean on) {
        return on ? "1" : "0";
    }

    private static List<String> strings(JsonArray array) {
        List<String> out = new ArrayList<>();
        if (array != null) {
            array.forEach(e -> out.add(e.getAsString()));
        }
        return out;
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JsonArray list(JsonElement... items) {
        JsonArray out = new JsonArray();
        for (JsonElement item : items) {
            out.add(item);
        }
        return out;
    }

    /** A JSON object of key, value pairs (strings, numbers, booleans, JSON or null). */
    private static JsonObject obj(Object... pairs) {
        return with(new JsonObject(), pairs);
    }

    private static JsonObject with(JsonObject o, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            o.add((String) pairs[i], value == null ? JsonNull.INSTANCE : value instanceof JsonElement ? (JsonElement) value
                    : value instanceof Number ? new JsonPrimitive((Number) value) : value instanceof Boolean
                    ? new JsonPrimitive((Boolean) value) : new JsonPrimitive(String.valueOf(value)));
        }
        return o;
    }

    private static JsonElement json(String text) {
        return new JsonParser().parse(text);
    }

    private static JsonObject copy(JsonObject o) {
        return json(o.toString()).getAsJsonObject();
    }

    private static JsonObject without(JsonObject o, String key) {
        JsonObject copy = copy(o);
        copy.remove(key);
        return copy;
    }
}
