package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the news API server (ApiService and FootballApiService), which can't be had here:
 * a small HTTP server on loopback (okhttp's mockwebserver). It serves what a JSON data file holds,
 * one array per collection ("channels", "articles", "videos", "authors", "matches", "comments",
 * "messages", "configs", ...), and keeps what the app sends (comments, likes, follows,
 * favourites, subscriptions, accounts, settings, match votes) in the same collections, so later reads show it.
 * The app reaches it through the portal.api.url setting: System.setProperty("portal.api.url", url()).
 * <p>
 * ROUTES maps each endpoint to a collection (several, comma-separated, are read as one): "METHOD path collection mode options". Modes: list
 * (matching items, paged after lastId by count), one (first matching item), add and del (the
 * request's items stored or removed by key), set (merged into the collection's one item), ids (the
 * keys of the items). An item matches when each request parameter equals its field of that name,
 * if it has one (an array field holds it; empty parameters are left out; lastId and count only page). Options: p>f matches
 * parameter p against field f (items without f are left out), -p ignores p, f=v keeps only items
 * whose field f is v (add, del: sets f to v), key=f names the items' key (default id), from=a,b the
 * collections an added item is completed from, wrap=f[,n] puts the list in field f (and its size
 * in n), env=circle|top the answer's envelope (default {bizCode, message, data}), order=p lists the items the
 * other way round when parameter p is 1, seen=p[,q] serves a device (its User-Agent's deviceId) per value of
 * parameters p (and q) only the items it has not had yet. The comment,
 * like, match vote and account endpoints are written out below. The root answers the IP-country lookup (the
 * newsapp.url setting) with the data's "ipCountry" in its current-country header ("NG-1").
 */
public final class NewsApiServer extends Dispatcher {

    static final String[] ROUTES = {
            "POST common/config/query configs list",
            "GET contentQuery/push/message pushes list",
            "GET contentQuery/indexArticles articles list seen=channelId,source",
            "GET contentQuery/offlineArticles articles list",
            "GET contentQuery/authorArticles articles list id>authorId",
            "GET contentQuery/authorContents articles list id>authorId",
            "GET contentQuery/author authors one",
            "GET contentQuery/videoFollows authors list",
            "GET contentQuery/followArticles articles list",
            "GET contentQuery/follow authors one",
            "GET contentQuery/live articles one",
            "GET contentQuery/live/list articles list id>liveId",
            "GET contentQuery/listening/recommendList listening list -id",
            "GET contentQuery/original/recommendArticles articles list -articleId",
            "GET contentQuery/recommendArticles articles list -articleId contentType=0",
            "GET contentQuery/listening/feed/recommendList listening list -articleId",
            "GET contentQuery/microblogs/recommendArticles microblogs list -articleId",
            "GET contentQuery/listening/list listening list",
            "GET contentQuery/listening/top listening list",
            "GET contentQuery/listening/authors listenAuthors one",
            "GET contentQuery/listening/channel authors list",
            "GET contentQuery/video videos,vskits one",
            "GET contentQuery/indexVideos videos list seen=channel",
            "GET contentQuery/relatedVideos videos list -videoId",
            "GET contentQuery/authorVideos videos list id>authorId",
            "GET contentQuery/vskitVideos vskits list",
            "GET contentQuery/audio audios one",
            "GET contentQuery/authorAudios audios list id>authorId order=sortType wrap=audios,totalNum",
            "GET contentQuery/recommendPodcasts podcasts list -audioId",
            "GET contentQuery/headlines/list headlines one",
            "GET contentQuery/channelsWithFollow channels list",
            "GET contentQuery/allChannels channels list -version",
            "GET contentQuery/channelFollows authors list -lastType -withType",
            "GET contentQuery/recommendFollows/withType authors list -followType",
            "GET contentQuery/popularFollows/withType authors list",
            "POST contentQuery/infiniteFollows/update authors list -replacedIds",
            "GET contentQuery/userFollows following list",
            "POST contentQuery/follows/withType following add from=authors isFollowed=true",
            "DELETE contentQuery/follows/withType following del",
            "GET contentQuery/specialCoverage/info authors one",
            "GET contentQuery/specialCoverage/list coverages one",
            "GET contentQuery/specialCoverage/more coverageArticles list coverageId>coverageId subtitleId>subtitleId wrap=articles",
            "GET contentQuery/media/info articles one",
            "GET contentQuery/article articles one",
            "GET contentQuery/author/list microblogs list",
            "GET contentQuery/microblogs microblogs one",
            "GET contentQuery/topicInfo topics one",
            "GET contentQuery/topic/latest articles list",
            "GET contentQuery/topic/hot articles list",
            "GET contentQuery/activity/status participations one",
            "POST contentQuery/report reports add",
            "POST contentQuery/updateUserHobbies hobbies add",
            "GET contentQuery/favoriteContents favourites list",
            "GET patron/favorite/contentIds favourites ids key=contentId",
            "POST patron/favorite/contentId favourites add key=contentId from=articles,videos",
            "POST patron/firstFavorite/commit favourites add key=contentId from=articles,videos",
            "DELETE patron/favorite/contentId favourites del key=contentId",
            "DELETE patron/favorite/contentIds favourites del key=contentId",
            "GET msg/local/info locations one",
            "POST promotion/v1/ads/query ads one",
            "POST msg/noticeToken/byUser devices add key=pushDevice",
            "POST msg/noticeToken/byDevice devices add key=pushDevice",
            "POST msg/noticeToken/deleteByDevice devices del key=pushDevice",
            "GET quanzi/topComments comments list env=circle isHot=true",
            "GET quanzi/hotComments comments list env=circle isHot=true",
            "GET quanzi/messages messages list env=top wrap=messages",
            "GET quanzi/userConfig settings set env=top",
            "GET contentQuery/football/competition/players players list",
            "GET contentQuery/football/competition/fixture matches list followId>competitionFollowId -type key=matchIndex",
            "GET contentQuery/football/competition/matches matches list followId>followIds -matchStatus key=matchIndex",
            "GET contentQuery/football/competition/teams competitions list competitionIds>id",
            "GET contentQuery/football/team/fixture matches list followId>teams -type key=matchIndex",
            "GET contentQuery/football/team/players teamPlayers list",
            "GET contentQuery/football/match/main matches list",
            "GET contentQuery/football/match/info matches one",
            "GET contentQuery/football/match/h2h h2h one",
            "GET contentQuery/football/match/lineups lineups one",
            "GET contentQuery/football/match/timeline timelines one",
            "GET contentQuery/football/match/statistics statistics one",
            "GET contentQuery/football/match/articles articles list homeFollowId>followId -awayFollowId",
            "GET contentQuery/football/standings standings one",
            "GET msg/football/subscribe subscriptions add key=matchId from=matches subscribe=true",
            "GET msg/football/unsubscribe subscriptions del key=matchId subscribe=false",
            "GET contentQuery/football/subscribe subscriptions list wrap=matches,count",
    };

    private final MockWebServer server = new MockWebServer();
    private final JsonObject data;
    /** Per device and seen value, the keys of the items served. */
    private final Map<String, Set<String>> served = new HashMap<>();

    /** json: the data file's text, an object of collections. */
    public NewsApiServer(String json) {
        data = new JsonParser().parse(json).getAsJsonObject();
    }

    public NewsApiServer start() throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getLoopbackAddress(), 0);
        return this;
    }

    /** The server's base URL, ending with a slash: the value for portal.api.url. */
    public String url() {
        return server.url("/").toString();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** A collection of the data, as it stands now (created empty when missing). */
    public synchronized JsonArray collection(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        JsonObject in = params(request);
        JsonElement body = in.remove("");
        JsonObject user = find(collection("accounts"), "accessToken", request.getHeader("Authorization"));
        if (path.equals("/") && data.has("ipCountry")) {
            return new MockResponse().addHeader("current-country", data.get("ipCountry").getAsString());
        } else if (path.endsWith("/quanzi/postInfo")) {
            return postInfo(in, user);
        } else if (path.endsWith("/quanzi/replyPosts")) {
            return reply(in, user);
        } else if (path.endsWith("/quanzi/matchVote")) {
            return circle(vote(in));
        } else if (path.endsWith("/contentQuery/vote")) {
            return base(10000, "success", poll(body != null && body.isJsonObject() ? body.getAsJsonObject() : in));
        } else if (path.endsWith("/quanzi/like")) {
            like(in);
            return circle(null);
        } else if (path.endsWith("/quanzi/user/message/noticecount")) {
            JsonObject count = new JsonObject();
            count.addProperty("result", 100);
            count.addProperty("msgCount", select(collection("messages"), new JsonObject(), "read", "true", false).size());
            return json(count);
        } else if (path.endsWith("/quanzi/user/login")) {
            if (user != null) {
                user.addProperty("nickname", str(in, "nickName"));
                user.addProperty("avatar", str(in, "avatarUrl"));
            }
            return circle(null);
        } else if (path.contains("/patron/") && !path.contains("avorite")) {
            return account(path, in, user);
        }
        for (String line : ROUTES) {
            String[] t = line.split(" ");
            if (t[0].equals(request.getMethod()) && path.endsWith("/" + t[1])) {
                return route(t, in, body, String.valueOf(request.getHeader("User-Agent")).replaceAll(".*deviceId/(\\S*).*", "$1"));
            }
        }
        return new MockResponse().setResponseCode("GET".equals(request.getMethod()) ? 404 : 200);
    }

    private MockResponse route(String[] t, JsonObject in, JsonElement body, String device) {
        JsonArray items = t[2].contains(",") ? new JsonArray() : collection(t[2]);
        for (String c : t[2].contains(",") ? t[2].split(",") : new String[0]) {
            items.addAll(collection(c));
        }
        String mode = t[3], key = "id", env = "base", wrap = null;
        String[] from = {};
        String seen = null;
        boolean reversed = false;
        JsonObject fixed = new JsonObject(), renamed = new JsonObject();
        String lastId = str(in, "lastId"), count = str(in, "count");
        in.remove("lastId");
        in.remove("count");
        for (int i = 4; i < t.length; i++) {
            String o = t[i];
            if (o.startsWith("-")) {
                in.remove(o.substring(1));
            } else if (o.contains(">")) {
                JsonElement v = in.remove(o.substring(0, o.indexOf('>')));
                if (v != null) {
                    renamed.add(o.substring(o.indexOf('>') + 1), v);
                }
            } else if (o.startsWith("key=")) {
                key = o.substring(4);
            } else if (o.startsWith("env=")) {
                env = o.substring(4);
            } else if (o.startsWith("wrap=")) {
                wrap = o.substring(5);
            } else if (o.startsWith("order=")) {
                reversed = "1".equals(str(in, o.substring(6)));
            } else if (o.startsWith("seen=")) {
                seen = o.substring(5);
            } else if (o.startsWith("from=")) {
                from = o.substring(5).split(",");
            } else {
                String v = o.substring(o.indexOf('=') + 1);
                fixed.add(o.substring(0, o.indexOf('=')), v.matches("true|false") ? new JsonPrimitive(Boolean.valueOf(v)) : value(v));
            }
        }
        List<JsonObject> asks = new ArrayList<>();
        if (body != null && body.isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray()) {
                asks.add(e.isJsonObject() ? e.getAsJsonObject() : single(key, e));
            }
        } else {
            if (body != null && body.isJsonObject()) {
                merge(in, body.getAsJsonObject());
            }
            asks.add(in);
        }
        JsonElement out;
        if ("list".equals(mode) || "ids".equals(mode) || "one".equals(mode)) {
            JsonArray found = new JsonArray();
            for (JsonElement e : items) {
                JsonObject item = e.getAsJsonObject();
                for (JsonObject ask : asks) {
                    if (matches(item, ask, false) && matches(item, renamed, true) && matches(item, fixed, true)) {
                        found.add(item);
                        break;
                    }
                }
            }
            if ("one".equals(mode)) {
                out = found.size() == 0 ? null : found.get(0);
            } else {
                for (int i = 0; reversed && i < found.size() / 2; i++) {
                    JsonElement first = found.get(i);
                    found.set(i, found.get(found.size() - 1 - i));
                    found.set(found.size() - 1 - i, first);
                }
                String reader = device;
                for (String p : seen == null ? new String[0] : seen.split(",")) {
                    reader += " " + str(in, p);
                }
                Set<String> had = seen == null ? null : served.computeIfAbsent(reader, k -> new HashSet<>());
                for (int i = found.size() - 1; had != null && i >= 0; i--) {
                    if (had.contains(str(found.get(i).getAsJsonObject(), key))) {
                        found.remove(i);
                    }
                }
                JsonArray page = page(found, key, lastId, count);
                for (int i = 0; had != null && i < page.size(); i++) {
                    had.add(str(page.get(i).getAsJsonObject(), key));
                }
                out = page;
                if ("ids".equals(mode)) {
                    out = new JsonArray();
                    for (JsonElement e : page) {
                        ((JsonArray) out).add(e.getAsJsonObject().get(key));
                    }
                } else if (wrap != null) {
                    String[] w = wrap.split(",");
                    JsonObject o = new JsonObject();
                    o.add(w[0], page);
                    if (w.length > 1) {
                        o.addProperty(w[1], found.size());
                    }
                    out = o;
                }
                if ("messages".equals(t[2])) {
                    for (JsonElement e : page) {
                        e.getAsJsonObject().addProperty("read", true);
                    }
                }
            }
        } else if ("set".equals(mode)) {
            if (items.size() == 0) {
                items.add(new JsonObject());
            }
            JsonObject item = items.get(0).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : in.entrySet()) {
                JsonElement old = item.get(e.getKey());
                boolean flag = old != null && old.isJsonPrimitive() && old.getAsJsonPrimitive().isBoolean();
                item.add(e.getKey(), flag ? new JsonPrimitive(!"0".equals(e.getValue().getAsString())) : e.getValue());
            }
            out = item;
        } else {
            JsonArray done = new JsonArray();
            for (JsonObject ask : asks) {
                JsonObject item = new JsonObject();
                for (String c : from) {
                    JsonObject source = find(collection(c), key.equals("contentId") ? "id" : key, str(ask, key));
                    if (source != null) {
                        merge(item, source);
                        break;
                    }
                }
                merge(item, ask);
                merge(item, fixed);
                JsonObject old = find(items, key, str(ask, key));
                if (old != null) {
                    items.remove(old);
                }
                if ("add".equals(mode)) {
                    items.add(item);
                }
                done.add(item);
            }
            out = body != null && body.isJsonArray() ? done : done.get(0);
        }
        return "circle".equals(env) ? circle(out) : "top".equals(env) ? top(out) : base(10000, "success", out);
    }

    /** Comments of a post, or the replies to one comment, with the post's counts and like. */
    private MockResponse postInfo(JsonObject in, JsonObject user) {
        JsonArray comments = collection("comments");
        String postId = str(in, "postId"), commentId = str(in, "commentId");
        JsonObject filter = new JsonObject();
        filter.addProperty("postId", postId);
        JsonArray top = select(comments, filter, "replyTo", "", true);
        JsonArray list = commentId == null ? top : select(comments, filter, "replyTo", commentId, true);
        JsonObject post = new JsonObject();
        post.add("comments", page(list, "commentId", str(in, "lastId"), null));
        post.addProperty("commentCount", String.valueOf(top.size()));
        JsonObject content = null;
        for (String c : new String[] {"articles", "videos", "vskits", "microblogs", "listening", "audios"}) {
            content = content != null ? content : find(collection(c), "topicId", postId);
        }
        post.addProperty("like", content == null ? "0" : str(content, "like"));
        post.addProperty("likeCount", content == null ? "0" : str(content, "likeNum"));
        JsonObject out = new JsonObject();
        out.addProperty("result", 100);
        out.add("post", post);
        out.add("comment", commentId == null ? null : find(comments, "commentId", commentId));
        out.addProperty("currentUserId", user == null ? null : str(user, "userId"));
        JsonObject votes = find(collection("votes"), "postId", postId);
        out.add("matchStatistics", votes);
        out.addProperty("selectType", votes == null ? null : str(votes, "selectType"));
        return json(out);
    }

    /** A vote for the home ("3") or away ("0") side of a match's post, counted once: the post's counts and the side chosen. */
    private JsonObject vote(JsonObject in) {
        JsonObject votes = find(collection("votes"), "postId", str(in, "postId"));
        if (votes == null) {
            votes = new JsonObject();
            votes.addProperty("postId", str(in, "postId"));
            votes.addProperty("winSupp", 0);
            votes.addProperty("loseSupp", 0);
            collection("votes").add(votes);
        }
        if (!votes.has("selectType")) {
            String side = "3".equals(str(in, "selectType")) ? "winSupp" : "loseSupp";
            votes.addProperty(side, votes.get(side).getAsInt() + 1);
            votes.addProperty("selectType", str(in, "selectType"));
        }
        return votes;
    }

    /** A poll (a vote card's voteVO in "articles") by its id; with an option, a vote for it counted once: its count, isVoted and selectId. */
    private JsonObject poll(JsonObject in) {
        for (JsonElement e : collection("articles")) {
            JsonElement vote = e.getAsJsonObject().get("voteVO");
            if (vote != null && vote.isJsonObject() && String.valueOf(str(in, "id")).equals(str(vote.getAsJsonObject(), "id"))) {
                JsonObject poll = vote.getAsJsonObject();
                JsonObject option = find(poll.getAsJsonArray("options"), "optionId", str(in, "optionId"));
                if (option != null && !"true".equals(str(poll, "isVoted"))) {
                    option.addProperty("count", (option.has("count") ? option.get("count").getAsInt() : 0) + 1);
                    poll.addProperty("isVoted", true);
                    poll.addProperty("selectId", str(in, "optionId"));
                }
                return poll;
            }
        }
        return null;
    }

    /** A new comment, or a reply when it names the comment it answers (the text comes Base64). */
    private MockResponse reply(JsonObject in, JsonObject user) {
        JsonObject c = new JsonObject();
        c.addProperty("commentId", UUID.randomUUID().toString());
        c.addProperty("postId", str(in, "postId"));
        c.addProperty("text", new String(Base64.getMimeDecoder().decode(str(in, "text")), StandardCharsets.UTF_8));
        c.addProperty("createTimestamp", System.currentTimeMillis());
        c.addProperty("like", "0");
        c.addProperty("likeCount", "0");
        c.addProperty("replyCnt", 0);
        c.addProperty("replyerUserId", user == null ? null : str(user, "userId"));
        c.addProperty("replyerNickName", user == null ? null : str(user, "nickname"));
        c.addProperty("replyerAvatarUrl", user == null ? null : str(user, "avatar"));
        JsonArray comments = collection("comments");
        String parent = str(in, "commentId");
        if (parent != null) {
            c.addProperty("replyTo", parent);
            JsonObject to = find(comments, "commentId", str(in, "toCommentId") != null ? str(in, "toCommentId") : parent);
            c.addProperty("toNickName", to == null ? null : str(to, "replyerNickName"));
            JsonObject p = find(comments, "commentId", parent);
            if (p != null) {
                p.addProperty("replyCnt", p.has("replyCnt") ? p.get("replyCnt").getAsInt() + 1 : 1);
                JsonArray replies = p.has("replies") ? p.getAsJsonArray("replies") : new JsonArray();
                replies.add(c);
                p.add("replies", replies);
            }
        }
        comments.add(c);
        return circle(null);
    }

    /** Likes ("1") or unlikes a comment, or the content whose topic id is the post id. */
    private void like(JsonObject in) {
        boolean like = "1".equals(str(in, "like"));
        String commentId = str(in, "commentId");
        List<JsonObject> hits = new ArrayList<>();
        if (commentId != null) {
            hits.add(find(collection("comments"), "commentId", commentId));
        } else {
            for (Map.Entry<String, JsonElement> c : data.entrySet()) {
                if (c.getValue().isJsonArray()) {
                    hits.add(find(c.getValue().getAsJsonArray(), "topicId", str(in, "postId")));
                }
            }
        }
        String count = commentId != null ? "likeCount" : "likeNum";
        for (JsonObject o : hits) {
            if (o != null && like != "1".equals(str(o, "like"))) {
                o.addProperty("like", like ? "1" : "0");
                o.addProperty(count, (o.has(count) ? o.get(count).getAsInt() : 0) + (like ? 1 : -1));
            }
        }
    }

    /** Sign-up (phone and password, then a code), login, the signed-in account and its fields. */
    private MockResponse account(String path, JsonObject in, JsonObject user) {
        JsonArray accounts = collection("accounts");
        String phone = str(in, "phone") != null ? str(in, "phone") : str(in, "email") != null ? str(in, "email") : str(in, "username");
        JsonObject known = phone == null ? null : find(accounts, "phone", phone);
        if (known == null && phone != null) {
            known = find(accounts, "email", phone);
        }
        if (path.endsWith("/checkStatus")) {
            return base(known != null ? 11600 : 11601, known != null ? "registered" : "not registered", null);
        } else if (path.endsWith("/patron/account")) {
            if (known != null) {
                return base(11600, "registered", null);
            }
            JsonObject a = new JsonObject();
            a.addProperty("userId", UUID.randomUUID().toString());
            a.addProperty("phone", phone);
            a.addProperty("password", str(in, "password"));
            a.addProperty("token", UUID.randomUUID().toString());
            accounts.add(a);
            JsonObject out = new JsonObject();
            out.addProperty("token", str(a, "token"));
            out.addProperty("remainMsgNum", 5);
            return base(10000, "success", out);
        } else if (path.endsWith("/complete") || path.endsWith("/completeBySms")) {
            JsonObject a = find(accounts, "token", str(in, "token"));
            return a == null ? base(11000, "invalid token", null) : session(a);
        } else if (path.endsWith("/patron/accessToken")) {
            if (known == null) {
                return base(11601, "not registered", null);
            }
            return str(in, "password") != null && str(in, "password").equals(str(known, "password"))
                    ? session(known) : base(11603, "wrong password", null);
        } else if (path.endsWith("/patron/refreshToken")) {
            JsonObject a = find(accounts, "refreshToken", str(in, "refreshToken"));
            return a == null ? base(11000, "invalid token", null) : session(a);
        } else if (path.contains("/patron/verifyCode/")) {
            JsonObject a = known != null ? known : find(accounts, "token", str(in, "token"));
            if (a == null) {
                return base(11601, "not registered", null);
            }
            JsonObject out = new JsonObject();
            out.add("token", a.get("token"));
            out.addProperty("remainMsgNum", 5);
            return base(10000, "success", out);
        } else if (path.contains("/patron/password/")) {
            JsonObject a = path.endsWith("/check") ? user : find(accounts, "token", str(in, "token"));
            if (a == null) {
                return base(11000, "invalid token", null);
            } else if (path.endsWith("/check") && !String.valueOf(str(in, "oldPassword")).equals(str(a, "password"))) {
                return base(11603, "wrong password", null);
            } else if (path.endsWith("/reset")) {
                a.addProperty("password", str(in, "password"));
                a.addProperty("token", UUID.randomUUID().toString());
                return session(a);
            }
            return base(10000, "success", single("token", a.get("token")));
        } else if (path.contains("/patron/account/info")) {
            if (user == null) {
                return new MockResponse().setResponseCode(401);
            } else if (!path.endsWith("/info")) {
                String field = path.substring(path.lastIndexOf('/') + 1);
                user.add(field, in.has("value") ? in.get("value") : in.get("avatarUrl"));
                return base(10000, "success", user.get(field)); // the value kept, as ApiService reads it (BaseResponse<String>)
            }
            JsonObject info = user.deepCopy();
            for (String secret : new String[] {"password", "token", "accessToken", "refreshToken"}) {
                info.remove(secret);
            }
            return base(10000, "success", info);
        }
        return new MockResponse().setResponseCode(404);
    }

    private MockResponse session(JsonObject a) {
        a.addProperty("accessToken", UUID.randomUUID().toString());
        a.addProperty("refreshToken", UUID.randomUUID().toString());
        JsonObject out = new JsonObject();
        for (String f : new String[] {"accessToken", "refreshToken", "userId", "phone"}) {
            out.add(f, a.get(f));
        }
        return base(10000, "success", out);
    }

    /** The request's query parameters and form fields; a JSON body under the key "". */
    private static JsonObject params(RecordedRequest request) {
        JsonObject in = new JsonObject();
        HttpUrl url = request.getRequestUrl();
        for (String name : url.queryParameterNames()) {
            in.add(name, value(url.queryParameter(name)));
        }
        String body = request.getBody().readUtf8();
        String type = String.valueOf(request.getHeader("Content-Type"));
        if (type.contains("json") && !body.isEmpty()) {
            in.add("", new JsonParser().parse(body));
        } else if (type.contains("form")) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    in.add(decode(pair.substring(0, eq)), value(decode(pair.substring(eq + 1))));
                }
            }
        }
        return in;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A whole number stays a number, so a 0 or 1 reads as a boolean too; the text is kept. */
    private static JsonPrimitive value(String s) {
        return s.matches("0|-?[1-9][0-9]{0,17}") ? new JsonPrimitive(Long.parseLong(s)) : new JsonPrimitive(s);
    }

    /** Whether the item's fields hold every asked value that it has a field for (strict: all). */
    private static boolean matches(JsonObject item, JsonObject ask, boolean strict) {
        for (Map.Entry<String, JsonElement> e : ask.entrySet()) {
            JsonElement have = item.get(e.getKey()), want = e.getValue();
            if (want.isJsonPrimitive() && want.getAsString().isEmpty()) {
                continue;
            }
            if ("excludedIds".equals(e.getKey()) && want.isJsonArray()) {
                if (want.getAsJsonArray().contains(item.get("id"))) {
                    return false;
                }
                continue;
            }
            if (have == null || have.isJsonNull() || !want.isJsonPrimitive()) {
                if (strict) {
                    return false;
                }
                continue;
            }
            boolean hit = false;
            for (String w : want.getAsString().split(",")) {
                if (have.isJsonArray()) {
                    for (JsonElement h : have.getAsJsonArray()) {
                        hit |= h.isJsonPrimitive() && h.getAsString().equals(w);
                    }
                } else {
                    hit |= have.isJsonPrimitive() && have.getAsString().equals(w);
                }
            }
            if (!hit) {
                return false;
            }
        }
        return true;
    }

    /** The items after the one whose key is lastId, count of them (20 when not given). */
    private static JsonArray page(JsonArray items, String key, String lastId, String count) {
        int start = 0;
        for (int i = 0; lastId != null && i < items.size(); i++) {
            if (lastId.equals(str(items.get(i).getAsJsonObject(), key))) {
                start = i + 1;
            }
        }
        int n = count == null ? 20 : Integer.parseInt(count);
        JsonArray page = new JsonArray();
        for (int i = start; i < items.size() && page.size() < n; i++) {
            page.add(items.get(i));
        }
        return page;
    }

    /** The items matching filter whose field f is (same) or is not (!same) v; missing counts as "". */
    private static JsonArray select(JsonArray items, JsonObject filter, String f, String v, boolean same) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            String have = str(o, f) == null ? "" : str(o, f);
            if (matches(o, filter, false) && have.equals(v) == same) {
                out.add(o);
            }
        }
        return out;
    }

    private static JsonObject find(JsonArray items, String field, String value) {
        for (JsonElement e : items) {
            if (value != null && e.isJsonObject() && value.equals(str(e.getAsJsonObject(), field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject single(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            into.add(e.getKey(), e.getValue());
        }
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static MockResponse base(int code, String message, JsonElement out) {
        JsonObject o = new JsonObject();
        o.addProperty("bizCode", code);
        o.addProperty("message", message);
        if (out != null) {
            o.add("data", out); // with no data (a refusal) the answer has no data field, as the server sends it
        }
        return json(o);
    }

    private static MockResponse circle(JsonElement out) {
        JsonObject o = new JsonObject();
        o.addProperty("result", 100);
        o.addProperty("resultDesc", "success");
        o.add("data", out);
        return json(o);
    }

    private static MockResponse top(JsonElement out) {
        JsonObject o = new JsonObject();
        if (out != null && out.isJsonObject()) {
            merge(o, out.getAsJsonObject());
        }
        o.addProperty("result", 100);
        return json(o);
    }

    private static MockResponse json(JsonObject o) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(o.toString());
    }
}
