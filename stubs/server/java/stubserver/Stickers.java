package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the real IM server: the user's custom emoticons (CustomEmoticonProtocol 1890), each
 * a picture uploaded to the file server with the time it was added or moved to the front.
 */
final class Stickers {
    static final class Sticker {
        final String url;
        int time;

        Sticker(String url, int time) {
            this.url = url;
            this.time = time;
        }
    }

    private Stickers() {
    }

    static void register(StubServer srv) {
        srv.on(1890, (s, seq, in) -> {
            int sub = in.b();
            Map<String, Sticker> kept = srv.store.user(s.uid).stickers;
            Wire.Out o = new Wire.Out().b(sub);
            List<String> names = new ArrayList<>();
            int n = in.s16();
            if (sub == 0) {
                int time = nextTime(kept);
                Wire.Out added = new Wire.Out();
                for (int i = 0; i < n; i++) {
                    String name = in.str();
                    String url = in.str();
                    if (!kept.containsKey(name)) {
                        kept.put(name, new Sticker(url, time));
                        names.add(name);
                        added.str(name).str(url);
                    }
                }
                o.b(0).i(time).s16(names.size()).raw(added.bytes());
            } else if (sub == 1 || sub == 2) {
                Map<String, Integer> theirs = new HashMap<>();
                for (int i = 0; i < n; i++) {
                    theirs.put(in.str(), in.i());
                }
                Wire.Out items = new Wire.Out();
                for (Map.Entry<String, Sticker> e : kept.entrySet()) {
                    if (sub == 1 || !Integer.valueOf(e.getValue().time).equals(theirs.get(e.getKey()))) {
                        names.add(e.getKey());
                        items.str(e.getKey()).str(e.getValue().url).i(e.getValue().time);
                    }
                }
                for (String gone : theirs.keySet()) {
                    if (!kept.containsKey(gone)) {
                        names.add(gone);
                        items.str(gone).str("").i(0);
                    }
                }
                o.s16(names.size()).raw(items.bytes());
            } else {
                int time = nextTime(kept);
                for (int i = 0; i < n; i++) {
                    String name = in.str();
                    Sticker st = sub == 3 ? kept.remove(name) : kept.get(name);
                    if (st != null) {
                        st.time = time;
                        names.add(name);
                    }
                }
                if (sub == 4) {
                    o.i(time);
                }
                o.s16(names.size());
                for (String name : names) {
                    o.str(name);
                }
            }
            s.reply(1890, seq, o);
        });
    }

    /** Now, but later than every kept one, so the newest comes first even within a second. */
    private static int nextTime(Map<String, Sticker> kept) {
        int time = Store.now();
        for (Sticker st : kept.values()) {
            time = Math.max(time, st.time + 1);
        }
        return time;
    }

    /** The user's emoticons, newest first, comma separated. */
    static String names(Store.User u) {
        List<Map.Entry<String, Sticker>> list = new ArrayList<>(u.stickers.entrySet());
        list.sort((a, b) -> Integer.compare(b.getValue().time, a.getValue().time));
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, Sticker> e : list) {
            out.append(out.length() > 0 ? "," : "").append(e.getKey());
        }
        return out.toString();
    }
}
