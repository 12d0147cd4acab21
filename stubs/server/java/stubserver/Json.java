package stubserver;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the real IM server: the little JSON it reads and writes (objects of plain values;
 * a nested object or array is kept as its text).
 */
final class Json {
    private Json() {
    }

    /** JSON text that is written as it is. */
    static final class Raw {
        final String text;

        Raw(String text) {
            this.text = text;
        }
    }

    /** {"k1": v1, ...} from alternating keys and values. */
    static String obj(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (i > 0) {
                sb.append(',');
            }
            quote(sb, String.valueOf(kv[i]));
            sb.append(':');
            value(sb, kv[i + 1]);
        }
        return sb.append('}').toString();
    }

    static String arr(Collection<?> items) {
        StringBuilder sb = new StringBuilder("[");
        for (Object o : items) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            value(sb, o);
        }
        return sb.append(']').toString();
    }

    private static void value(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Raw) {
            sb.append(((Raw) v).text);
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Collection) {
            sb.append(arr((Collection<?>) v));
        } else {
            quote(sb, v.toString());
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }

    /** The members of a JSON object as text (strings unquoted); empty when s is no object. */
    static Map<String, String> parse(String s) {
        Map<String, String> out = new LinkedHashMap<>();
        if (s == null) {
            return out;
        }
        int[] p = {s.indexOf('{') + 1};
        if (p[0] == 0) {
            return out;
        }
        while (true) {
            skip(s, p);
            if (p[0] >= s.length() || s.charAt(p[0]) != '"') {
                return out;
            }
            String key = string(s, p);
            skip(s, p);
            p[0]++; // ':'
            skip(s, p);
            out.put(key, p[0] < s.length() && s.charAt(p[0]) == '"' ? string(s, p) : token(s, p));
            skip(s, p);
            if (p[0] < s.length() && s.charAt(p[0]) == ',') {
                p[0]++;
            }
        }
    }

    static int num(Map<String, String> m, String key, int def) {
        try {
            return (int) Double.parseDouble(m.get(key));
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static void skip(String s, int[] p) {
        while (p[0] < s.length() && Character.isWhitespace(s.charAt(p[0]))) {
            p[0]++;
        }
    }

    private static String string(String s, int[] p) {
        StringBuilder sb = new StringBuilder();
        for (p[0]++; p[0] < s.length(); p[0]++) {
            char c = s.charAt(p[0]);
            if (c == '"') {
                p[0]++;
                break;
            }
            if (c == '\\' && p[0] + 1 < s.length()) {
                char e = s.charAt(++p[0]);
                if (e == 'u' && p[0] + 4 < s.length()) {
                    c = (char) Integer.parseInt(s.substring(p[0] + 1, p[0] + 5), 16);
                    p[0] += 4;
                } else {
                    c = e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** A number, literal, or a nested object/array as its text. */
    private static String token(String s, int[] p) {
        int start = p[0];
        int depth = 0;
        boolean inString = false;
        for (; p[0] < s.length(); p[0]++) {
            char c = s.charAt(p[0]);
            if (inString) {
                if (c == '\\') {
                    p[0]++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                if (depth == 0) {
                    break;
                }
                depth--;
            } else if (c == ',' && depth == 0) {
                break;
            }
        }
        String t = s.substring(start, p[0]).trim();
        return "null".equals(t) ? null : t;
    }
}
