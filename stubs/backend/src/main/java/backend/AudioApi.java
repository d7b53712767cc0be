/*
 * Stand-in for the audio app's server API (part of the backend stand-in, see Backend): the routes that
 * the audio app calls, each computed from the state seeded from seed.json ("audio") and the request.
 * Its replies are the JSON of the app's beans: albums {id, name, picture, description, totalCount,
 * showCount}, an album's detail adds "list" of tracks {id, name, duration (s), playCount, url}, and each
 * track's url is a tone of its duration that the stand-in itself serves as a WAV file.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

final class AudioApi {
    /** How many albums a row of the home page or a channel section shows. */
    private static final int ROW = 6;
    /** The WAV files' sample rate: 8-bit mono, so a second is this many bytes. */
    private static final int RATE = 2000;

    private AudioApi() {
    }

    static void register(Backend backend) {
        JsonObject audio = backend.state().getAsJsonObject("audio");
        backend.route("/fm/home", answer(r -> json(home(audio))));
        backend.route("/fm/channels", answer(r -> json(audio.getAsJsonArray("channels"))));
        backend.route("/fm/channel", answer(r -> json(channel(audio, required(r, "id")))));
        backend.route("/fm/albums", answer(r -> json(albums(audio, r))));
        backend.route("/fm/album", answer(r -> json(detail(find(audio, required(r, "id")), r))));
        backend.route("/fm/audio", answer(r -> json(audioDetail(audio, r))));
        backend.route("/fm/search", answer(r -> json(search(audio, r.param("keyword")))));
        backend.route("/fm/media/", answer(r -> wav(audio, r.path.substring("/fm/media/".length()).replace(".wav", ""))));
    }

    /** Slides, a row of the most played albums, then a row per channel. */
    private static JsonObject home(JsonObject audio) {
        JsonArray slides = new JsonArray();
        for (JsonElement e : audio.getAsJsonArray("slides")) {
            JsonObject album = find(audio, e.getAsJsonObject().get("album").getAsString());
            slides.add(slide(album, e.getAsJsonObject().get("title").getAsString()));
        }
        JsonArray rows = new JsonArray();
        rows.add(row("", "Hot", "hot", sorted(audio, a -> true, "hot")));
        for (JsonElement e : audio.getAsJsonArray("channels")) {
            JsonObject channel = e.getAsJsonObject();
            String id = channel.get("id").getAsString();
            rows.add(row(id, channel.get("name").getAsString(), "hot", sorted(audio, inChannel(id), "hot")));
        }
        return page(slides, rows);
    }

    /** A channel: its most played albums as slides, and its albums by plays and by date. */
    private static JsonObject channel(JsonObject audio, String id) {
        if (!hasChannel(audio, id)) {
            throw new NotFound("no channel " + id);
        }
        List<JsonObject> hot = sorted(audio, inChannel(id), "hot");
        JsonArray slides = new JsonArray();
        for (JsonObject album : hot.subList(0, Math.min(3, hot.size()))) {
            slides.add(slide(album, album.get("name").getAsString()));
        }
        JsonArray sections = new JsonArray();
        sections.add(row(id, "Hot", "hot", hot));
        sections.add(row(id, "New", "new", sorted(audio, inChannel(id), "new")));
        return page(slides, sections);
    }

    /** type 0: all albums by plays; 1: a channel's albums in the order "by"; 2: albums related to one. */
    private static JsonArray albums(JsonObject audio, Backend.Request r) {
        String type = required(r, "type");
        List<JsonObject> albums;
        switch (type) {
            case "0":
                albums = sorted(audio, a -> true, "hot");
                break;
            case "1":
                String channel = required(r, "channelId");
                if (!hasChannel(audio, channel)) {
                    throw new NotFound("no channel " + channel);
                }
                albums = sorted(audio, inChannel(channel), r.param("by"));
                break;
            case "2":
                albums = related(audio, find(audio, required(r, "albumId")));
                break;
            default:
                throw new IllegalArgumentException("unknown type " + type);
        }
        return list(albums);
    }

    /** The track asked for (null when none is, or it is not in the album), its album and related albums. */
    private static JsonObject audioDetail(JsonObject audio, Backend.Request r) {
        JsonObject album = detail(find(audio, required(r, "albumId")), r);
        JsonElement track = null;
        for (JsonElement e : album.getAsJsonArray("list")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(r.param("audioId"))) {
                track = e;
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("audio", track);
        reply.add("album", album);
        reply.add("relate", list(related(audio, find(audio, album.get("id").getAsString()))));
        return reply;
    }

    /** Albums whose name or description holds the keyword, ignoring case, by plays. */
    private static JsonArray search(JsonObject audio, String keyword) {
        String key = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
        return list(sorted(audio, a -> (a.get("name").getAsString() + "\n" + a.get("description").getAsString())
                .toLowerCase(Locale.ROOT).contains(key), "hot"));
    }

    /** Albums of the same channel, by plays. */
    private static List<JsonObject> related(JsonObject audio, JsonObject album) {
        String id = album.get("id").getAsString();
        return sorted(audio, inChannel(album.get("channel").getAsString()).and(a -> !a.get("id").getAsString().equals(id)), "hot");
    }

    /** An album's tracks with their stream URLs on this stand-in, as the request reached it. */
    private static JsonObject detail(JsonObject album, Backend.Request r) {
        JsonObject detail = summary(album);
        JsonArray tracks = new JsonArray();
        for (JsonElement e : album.getAsJsonArray("audios")) {
            JsonObject track = new JsonObject();
            for (String key : new String[] {"id", "name", "duration", "playCount"}) {
                track.add(key, e.getAsJsonObject().get(key));
            }
            track.addProperty("url", "http://" + r.header("Host") + "/fm/media/" + track.get("id").getAsString() + ".wav");
            tracks.add(track);
        }
        detail.add("list", tracks);
        return detail;
    }

    /** An album as lists show it: its track count, and its plays summed over its tracks. */
    private static JsonObject summary(JsonObject album) {
        JsonObject out = new JsonObject();
        for (String key : new String[] {"id", "name", "picture", "description"}) {
            out.add(key, album.get(key));
        }
        out.addProperty("totalCount", String.valueOf(album.getAsJsonArray("audios").size()));
        out.addProperty("showCount", String.valueOf(plays(album)));
        return out;
    }

    private static int plays(JsonObject album) {
        int plays = 0;
        for (JsonElement e : album.getAsJsonArray("audios")) {
            plays += Integer.parseInt(e.getAsJsonObject().get("playCount").getAsString());
        }
        return plays;
    }

    /** The albums that pass, "hot" by plays, "new" by date, newest first. */
    private static List<JsonObject> sorted(JsonObject audio, Predicate<JsonObject> filter, String by) {
        List<JsonObject> albums = new ArrayList<>();
        for (JsonElement e : audio.getAsJsonArray("albums")) {
            if (filter.test(e.getAsJsonObject())) {
                albums.add(e.getAsJsonObject());
            }
        }
        if ("new".equals(by)) {
            albums.sort(Comparator.comparing((JsonObject a) -> a.get("date").getAsString()).reversed());
        } else if ("hot".equals(by)) {
            albums.sort(Comparator.comparingInt(AudioApi::plays).reversed());
        } else {
            throw new IllegalArgumentException("unknown order " + by);
        }
        return albums;
    }

    private static Predicate<JsonObject> inChannel(String channel) {
        return a -> a.get("channel").getAsString().equals(channel);
    }

    private static boolean hasChannel(JsonObject audio, String id) {
        for (JsonElement e : audio.getAsJsonArray("channels")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject find(JsonObject audio, String id) {
        for (JsonElement e : audio.getAsJsonArray("albums")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new NotFound("no album " + id);
    }

    private static JsonArray list(List<JsonObject> albums) {
        JsonArray out = new JsonArray();
        for (JsonObject album : albums) {
            out.add(summary(album));
        }
        return out;
    }

    private static JsonObject row(String id, String name, String type, List<JsonObject> albums) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("name", name);
        row.addProperty("type", type);
        row.add("list", list(albums.subList(0, Math.min(ROW, albums.size()))));
        return row;
    }

    private static JsonObject slide(JsonObject album, String title) {
        JsonObject slide = new JsonObject();
        slide.add("picture", album.get("picture"));
        slide.addProperty("url", album.get("id").getAsString());
        slide.addProperty("title", title);
        return slide;
    }

    private static JsonObject page(JsonArray slides, JsonArray channels) {
        JsonObject page = new JsonObject();
        page.add("slide", slides);
        page.add("channels", channels);
        return page;
    }

    private static String required(Backend.Request r, String name) {
        String value = r.param(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("missing " + name);
        }
        return value;
    }

    /** A track as a WAV file: a 250 Hz tone as long as the track. */
    private static Backend.Response wav(JsonObject audio, String id) {
        for (JsonElement album : audio.getAsJsonArray("albums")) {
            for (JsonElement e : album.getAsJsonObject().getAsJsonArray("audios")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                    int samples = e.getAsJsonObject().get("duration").getAsInt() * RATE;
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    out.writeBytes("RIFF".getBytes());
                    le(out, 36 + samples, 4);
                    out.writeBytes("WAVEfmt ".getBytes());
                    le(out, 16, 4);
                    le(out, 1, 2); // PCM
                    le(out, 1, 2); // mono
                    le(out, RATE, 4);
                    le(out, RATE, 4); // bytes a second
                    le(out, 1, 2); // bytes a sample
                    le(out, 8, 2); // bits a sample
                    out.writeBytes("data".getBytes());
                    le(out, samples, 4);
                    for (int i = 0; i < samples; i++) {
                        out.write(i / (RATE / 500) % 2 == 0 ? 0xA0 : 0x60);
                    }
                    Backend.Response response = new Backend.Response();
                    response.contentType = "audio/wav";
                    response.body = out.toByteArray();
                    return response;
                }
            }
        }
        throw new NotFound("no track " + id);
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i) & 0xFF);
        }
    }

    /** Missing things answer 404, bad requests 400. */
    private static Backend.Handler answer(Backend.Handler handler) {
        return r -> {
            try {
                return handler.handle(r);
            } catch (NotFound e) {
                return error(404, e);
            } catch (IllegalArgumentException e) {
                return error(400, e);
            }
        };
    }

    private static Backend.Response error(int status, RuntimeException e) {
        Backend.Response response = Backend.Response.text("text/plain; charset=utf-8", e.getMessage());
        response.status = status;
        return response;
    }

    private static Backend.Response json(JsonElement body) {
        return Backend.Response.text("application/json; charset=utf-8", body.toString());
    }

    /** A reply of 404. */
    static final class NotFound extends RuntimeException {
        NotFound(String message) {
            super(message);
        }
    }
}
