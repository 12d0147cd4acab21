/*
 * Models the spans a parsed chat message carries, as SpanItem subclasses that keep their values in
 * an ordered field map. A parser fills an item through its setters and setRange, and getBytes
 * writes the type number, range and fields. parse reads them back, choosing the subclass by type
 * number through create. apply clips the range to the text and sets whatever createSpan returns.
 * The drawables cached inside items and the outgoing flag sit outside the map, so they do not
 * travel through the bytes. RecentEmojiStore's recent list is static and shared by every instance.
 */
package com.taltevan.chatMsg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.ReplacementSpan;
import android.util.DisplayMetrics;

import com.taltevan.chatMsg.span.ActionSpan;
import com.taltevan.chatMsg.span.AddFriendSpan;
import com.taltevan.chatMsg.span.ChatTypeSpan;
import com.taltevan.chatMsg.span.EmojiDrawable;
import com.taltevan.chatMsg.span.FileSpan;
import com.taltevan.chatMsg.span.IconSpan;
import com.taltevan.chatMsg.span.ImageActionSpan;
import com.taltevan.chatMsg.span.MessageActionSpan;
import com.taltevan.chatMsg.span.TargetedSpan;
import com.taltevan.core.MainApp;
import com.taltevan.misc.UrlConfig;
import com.taltevan.widget.emoticon.BitmapCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import im.taltevan.R;

/**
 * The spans a parsed chat message carries. Each SpanItem covers a range of the message text,
 * keeps its fields in a small map so that it can be turned into bytes (ParseMsgData.toBytes, read
 * back by SpanItem.parse in the UI) and creates the Android span that draws it.
 * Span types: 0 face, 1 chat image, 2 voice, 3 link, 4 emoji, 5 file, 6 call,
 * 7 name card, 10 group notice, 11 colour/mention, 12 hint, 13 styled link, 14 link card,
 * 15 location, 16 recall, 17 quote, 18 quote background, 19 group card, 20 number, 24 video,
 * 25 text pair, 27 custom emoticon.
 */
public class SpanData {

    /**
     * Base of every span kind. The range is held in plain fields and written apart from the map;
     * every other value a subclass keeps goes into fields, so getBytes and parse carry it without
     * code in each subclass.
     */
    public abstract static class SpanItem {
        /**
         * Start and end are character offsets into the message text, with end exclusive as apply
         * uses it; nothing here checks their order or bounds.
         */
        private int start = 0;
        private int end = 0;
        /**
         * Kept only in memory: getBytes does not write it, so an item rebuilt by parse always
         * reports false.
         */
        private boolean outgoing = false;
        /**
         * A LinkedHashMap keeps the order in which keys were first put, so getBytes writes fields
         * in that order; putting an existing key again replaces the value in its old place. Values
         * are read through str, num, lng, dbl and bool, which fall back to defaults when a key is
         * missing or holds another type.
         */
        protected final Map<String, Object> fields = new LinkedHashMap<>();

        /**
         * The number written first by getBytes and switched on by create. A subclass that
         * overrides it (AudioSpan, GroupCardSpan, ImageSpanItem) needs a matching case in create,
         * or parse returns null for its bytes.
         */
        public abstract int getType();

        /** The Android span that shows this item; null when it can not be shown. */
        public abstract Object createSpan(MainApp app);

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        /**
         * Nothing is checked here. apply clips the range when it sets the span, while the picture
         * and icon steps in FaceSpan and AtSpan skip any range that runs past the text.
         */
        public void setRange(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public void setOutgoing(boolean outgoing) {
            this.outgoing = outgoing;
        }

        public boolean isOutgoing() {
            return outgoing;
        }

        /**
         * Stored as a Boolean field, so isSelf is true only after it was set to true; an item
         * never given the field reads as false.
         */
        public void setSelf(boolean self) {
            fields.put("self", self);
        }

        public boolean isSelf() {
            return bool("self");
        }

        public void setText(String text) {
            fields.put("text", text);
        }

        public String getText() {
            return str("text");
        }

        public void setColor(int color) {
            fields.put("color", color);
        }

        /**
         * Gives Color.BLACK when no colour was stored, or when the "color" key holds something
         * other than a Number.
         */
        public int getColor() {
            return num("color", Color.BLACK);
        }

        public void setExtraCount(int count) {
            fields.put("extraCount", count);
        }

        public void setTargetKey(String key) {
            fields.put("targetKey", key);
        }

        public String getTargetKey() {
            return str("targetKey");
        }

        /** Sets the created span over this item's range, clipped to the text. */
        public void apply(MainApp app, Spannable text) {
            // A null text leaves nothing to span; the call returns before createSpan, so no
            // drawable is loaded either.
            if (text == null) {
                return;
            }
            // Clips both ends into 0..length and keeps e at least s. Example on a 10-char text:
            // range 5..20 gives s = 5, e = 10; range 12..15 gives s = 10, e = 10, and that empty
            // range then sets nothing.
            int s = Math.max(0, Math.min(start, text.length()));
            int e = Math.max(s, Math.min(end, text.length()));
            Object span = createSpan(app);
            // A null span (HintSpan) or an empty clipped range sets nothing, so setSpan only ever
            // gets a non-empty range inside the text.
            if (span != null && e > s) {
                text.setSpan(span, s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        /**
         * Missing keys and null values both read as "", so callers need no null check; any other
         * value comes through toString, so an Integer 5 reads as "5".
         */
        protected String str(String key) {
            Object v = fields.get(key);
            return v == null ? "" : v.toString();
        }

        /**
         * Only a stored Number counts; a key holding the String "5" still yields def.
         */
        protected int num(String key, int def) {
            Object v = fields.get(key);
            return v instanceof Number ? ((Number) v).intValue() : def;
        }

        protected long lng(String key) {
            Object v = fields.get(key);
            return v instanceof Number ? ((Number) v).longValue() : 0L;
        }

        protected double dbl(String key) {
            Object v = fields.get(key);
            return v instanceof Number ? ((Number) v).doubleValue() : 0d;
        }

        /**
         * Boolean.TRUE.equals is false for a missing key, a null value or any non-Boolean value.
         */
        protected boolean bool(String key) {
            return Boolean.TRUE.equals(fields.get(key));
        }

        /** Layout: type, start, end, field count, then per field its name, a kind byte and value. */
        public byte[] getBytes() {
            // DataOutputStream writes ints big-endian and strings as modified UTF-8 behind a
            // two-byte length, which parse reads back with the matching DataInputStream calls.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            try {
                out.writeInt(getType());
                out.writeInt(start);
                out.writeInt(end);
                // The count tells parse how many entries to read, so each branch below must write
                // exactly one kind byte and one value.
                out.writeInt(fields.size());
                for (Map.Entry<String, Object> e : fields.entrySet()) {
                    out.writeUTF(e.getKey());
                    Object v = e.getValue();
                    // The kind byte tells parse how to read the value. A field "self" set to true
                    // is written as the name "self", then the byte 'Z', then one boolean byte.
                    if (v instanceof Boolean) {
                        out.writeByte('Z');
                        out.writeBoolean((Boolean) v);
                    } else if (v instanceof Integer) {
                        out.writeByte('I');
                        out.writeInt((Integer) v);
                    } else if (v instanceof Long) {
                        out.writeByte('J');
                        out.writeLong((Long) v);
                    } else if (v instanceof Double) {
                        out.writeByte('D');
                        out.writeDouble((Double) v);
                    } else if (v instanceof int[]) {
                        int[] a = (int[]) v;
                        out.writeByte('[');
                        out.writeInt(a.length);
                        for (int x : a) {
                            out.writeInt(x);
                        }
                    } else if (v instanceof String[]) {
                        String[] a = (String[]) v;
                        out.writeByte('A');
                        out.writeInt(a.length);
                        for (String x : a) {
                            out.writeUTF(x == null ? "" : x);
                        }
                    } else {
                        // Any other value, including null and a type with no kind of its own such
                        // as Float, is written as its string. parse gives it back as a String, so
                        // num on that key then returns its default.
                        out.writeByte('S');
                        out.writeUTF(v == null ? "" : v.toString());
                    }
                }
            } catch (IOException e) {
                // writeUTF throws UTFDataFormatException, an IOException, for a string over 65535
                // encoded bytes. The whole item then becomes an empty array, which parse turns
                // into null at its first readInt.
                return new byte[0];
            }
            return bos.toByteArray();
        }

        /** Rebuilds a span from getBytes; null for unknown types or broken bytes. */
        public static SpanItem parse(byte[] data) {
            if (data == null) {
                return null;
            }
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                // The type number picks the subclass, whose constructor may already have put
                // fields (FaceSpanData puts "copied", QuoteBackgroundSpan puts "color"); the
                // fields read below replace those values in place.
                SpanItem item = create(in.readInt());
                if (item == null) {
                    return null;
                }
                // Java evaluates arguments left to right, so the first int read is start and the
                // second end, in the order getBytes wrote them.
                item.setRange(in.readInt(), in.readInt());
                int count = in.readInt();
                for (int i = 0; i < count; i++) {
                    String key = in.readUTF();
                    Object v;
                    // The cases mirror the kind bytes written by getBytes; 'S' and any byte not
                    // listed fall to default and are read as a string.
                    switch (in.readByte()) {
                        case 'Z':
                            v = in.readBoolean();
                            break;
                        case 'I':
                            v = in.readInt();
                            break;
                        case 'J':
                            v = in.readLong();
                            break;
                        case 'D':
                            v = in.readDouble();
                            break;
                        case '[': {
                            int[] a = new int[in.readInt()];
                            for (int j = 0; j < a.length; j++) {
                                a[j] = in.readInt();
                            }
                            v = a;
                            break;
                        }
                        case 'A': {
                            String[] a = new String[in.readInt()];
                            for (int j = 0; j < a.length; j++) {
                                a[j] = in.readUTF();
                            }
                            v = a;
                            break;
                        }
                        default:
                            v = in.readUTF();
                    }
                    item.fields.put(key, v);
                }
                return item;
            } catch (IOException e) {
                // Input that is cut short ends in EOFException, which is an IOException, so a
                // short array gives null rather than a half-filled item.
                return null;
            }
        }

        /**
         * Maps each type number written by getBytes to a fresh, empty item; numbers with no case,
         * such as 8, 9, 21 to 23 and 26, give null.
         */
        static SpanItem create(int type) {
            switch (type) {
                // A face rebuilt from bytes starts with copied false; a stored "copied" field then
                // overrides it.
                case 0: return new FaceSpanData(false);
                case 1: return new FaceSpan();
                case 2: return new AudioSpan();
                case 3: return new UrlSpanItem();
                case 4: return new RecentEmojiStore();
                case 5: return new FileSpanItem();
                case 6: return new CallTypes();
                case 7: return new CardSpan();
                case 10: return new ReplySpanData();
                case 11: return new Builder();
                case 12: return new HintSpan();
                case 13: return new StyledSpanItem();
                case 14: return new CardSpanItem();
                case 15: return new LocationSpan();
                case 16: return new RecallSpan();
                case 17: return new QuoteSpan();
                // The colour 0 passed here stays only if the bytes carry no "color" field;
                // otherwise parse replaces it.
                case 18: return new QuoteBackgroundSpan(0);
                case 19: return new GroupCardSpan();
                case 20: return new AtSpan();
                case 24: return new LinkSpanItem();
                case 25: return new TextPairSpan();
                case 27: return new ImageSpanItem();
                default: return null;
            }
        }

        /** How many ideographic spaces fit across about two thirds of the screen at 16sp. */
        public static int getMaxWidth(Context context) {
            // scaledDensity follows the user's font scale, so a larger font setting gives fewer
            // cells.
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float charWidth = 16 * dm.scaledDensity;
            // widthPixels * 2 / 3 is integer arithmetic done before the float division. Example:
            // 1080 px wide at scaledDensity 3 gives 48 px cells, 2160 / 3 = 720, and 720 / 48 =
            // 15. The result never drops below 4.
            return Math.max(4, (int) (dm.widthPixels * 2 / 3 / charWidth));
        }
    }

    /** A tag "@!#kind&name#!@" gives name; other text is returned as it is. */
    static String tagContent(String text) {
        // The text must start and end with the markers and hold an '&'; the end marker is cut off
        // by taking length minus 3. Example: "@!#face&smile#!@" has its first '&' at 7 and length
        // 16, so substring(8, 13) gives "smile".
        if (text != null && text.startsWith("@!#") && text.endsWith("#!@") && text.indexOf('&') > 0) {
            return text.substring(text.indexOf('&') + 1, text.length() - 3);
        }
        return text;
    }

    /** A built-in face, drawn from the png_face assets. */
    public static class FaceSpanData extends SpanItem {
        /**
         * Cached after the first successful load so later apply calls reuse one drawable; release
         * clears it.
         */
        private EmojiDrawable drawable = null;

        /**
         * The copied flag is put first, so it is the first field getBytes writes.
         */
        public FaceSpanData(boolean copied) {
            fields.put("copied", copied);
        }

        public int getType() {
            return 0;
        }

        public void setName(String name) {
            fields.put("name", name);
        }

        public String getName() {
            // A stored "name" wins even when it is ""; without one, the name comes from the text,
            // unwrapped by tagContent when the text is a tag.
            return fields.containsKey("name") ? str("name") : tagContent(getText());
        }

        public Object createSpan(MainApp app) {
            if (drawable == null) {
                // the name is the face's label (its picture's name without the extension)
                String name = getName();
                // Replaces the extension with .png, so "smile.gif" gives "smile.png". A name with
                // no dot, or whose only dot is at index 0, keeps its whole name: ".x" gives
                // ".x.png".
                int dot = name.lastIndexOf('.');
                String file = (dot > 0 ? name.substring(0, dot) : name) + ".png";
                Bitmap bitmap = BitmapCache.getInstance().loadBitmap(app, UrlConfig.getPngFacePath(file));
                // A missing picture gives a grey colour span and leaves drawable null, so the next
                // call tries to load the file again.
                if (bitmap == null) {
                    return new ForegroundColorSpan(Color.GRAY);
                }
                drawable = new EmojiDrawable(app, bitmap, 0);
            }
            return drawable;
        }

        /** Drops the drawable so the next apply loads it again. */
        public void release() {
            // The next createSpan then reads the picture from the assets again.
            drawable = null;
        }
    }

    /** A chat image; the file lives in the user's image folder once downloaded. */
    public static class FaceSpan extends SpanItem {
        /**
         * Set by createSpan once the image file can be read; apply needs it to lay the picture
         * over the action span.
         */
        private Drawable faceDrawable = null;

        public int getType() {
            return 1;
        }

        public void setFileName(String fileName) {
            fields.put("fileName", fileName);
        }

        public String getFileName() {
            return str("fileName");
        }

        public String getPath() {
            return getFileName();
        }

        /** The file name without its extension, the key of the image in the URL tables. */
        public String getKeyId() {
            // Cuts at the last dot only: "a.b.jpg" gives "a.b", and a name with no dot comes back
            // whole.
            String fn = getFileName();
            int dot = fn.lastIndexOf('.');
            return dot == -1 ? fn : fn.substring(0, dot);
        }

        public String getImageKey() {
            return getKeyId();
        }

        public void setImageSize(int size) {
            fields.put("imageSize", size);
        }

        public int getFileSize() {
            return num("imageSize", 0);
        }

        public String getImagePath() {
            MainApp app = MainApp.getInstance();
            // Without a MainApp instance, the bare file name is returned as the path.
            return app == null ? getFileName() : app.getUserImagePath(getFileName());
        }

        public Drawable getFaceDrawable() {
            return faceDrawable;
        }

        public void clearCache() {
            faceDrawable = null;
        }

        public Object createSpan(MainApp app) {
            // Loads the picture once per item. While the file cannot be read, the drawable stays
            // null and each call tries again; the action span is returned either way.
            if (faceDrawable == null) {
                Bitmap bitmap = app.getImageIfFileExists(getImagePath(), 1f);
                if (bitmap != null) {
                    faceDrawable = new BitmapDrawable(app.getResources(), bitmap);
                    faceDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                }
            }
            return new MessageActionSpan(app, getFileName(), 0);
        }

        public void apply(MainApp app, Spannable text) {
            // super.apply calls createSpan first, and that is what loads faceDrawable, so the
            // check below sees a picture loaded in this same call.
            super.apply(app, text);
            // Unlike super.apply, this range is not clipped. An end past the text, or an empty
            // range, skips the picture, though the action span may already be set on the clipped
            // range.
            if (faceDrawable != null && text != null && getEnd() <= text.length() && getEnd() > getStart()) {
                text.setSpan(new ImageSpan(faceDrawable), getStart(), getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /** A user's own emoticon picture, kept in the custom emoticon folder. */
    public static class ImageSpanItem extends FaceSpan {
        public int getType() {
            return 27;
        }

        public String getPicKey() {
            return getKeyId();
        }

        public String getImagePath() {
            MainApp app = MainApp.getInstance();
            return app == null ? getFileName() : app.getCustomEmoticonPath(getFileName());
        }

        public Object createSpan(MainApp app) {
            // Called only for its side effect of loading faceDrawable, now from the custom
            // emoticon folder because getImagePath is overridden; the span it returns is dropped.
            super.createSpan(app);
            // The tap span comes from ImageActionSpan instead of MessageActionSpan, while the
            // inherited apply still lays the picture on top.
            return new ImageActionSpan(app, getFileName());
        }
    }

    /**
     * A number found in the text (20); tapping it offers to dial or copy it. A voice message
     * (AudioSpan) is one too: its target is its file in the audio folder, its content its
     * length ("3''"); it shows as the voice icon and a tap plays it.
     */
    public static class AtSpan extends SpanItem {
        public int getType() {
            return 20;
        }

        /**
         * A voice item is told apart by the presence of a "fileName" field, which
         * AudioSpan.setFileName puts; a type-20 item parsed with that key also counts as voice.
         */
        private boolean isVoice() {
            return fields.containsKey("fileName");
        }

        public String getTargetId() {
            // For voice, the target is the audio folder path joined with the file name; otherwise
            // it is the number text itself.
            return isVoice() ? MainApp.getInstance().getFileUtils().getDirectory("U_AUD") + str("fileName") : getText();
        }

        public String getTargetName() {
            return getText();
        }

        public String getContent() {
            return isVoice() ? str("length") : getText();
        }

        public Object createSpan(MainApp app) {
            // TargetedSpan gets kind 8 for a voice item and 20 for a number, whatever getType
            // returns.
            TargetedSpan span = new TargetedSpan(app, getText(), isVoice() ? 8 : 20);
            span.setTarget(getTargetId());
            return span;
        }

        public void apply(MainApp app, Spannable text) {
            super.apply(app, text);
            // A voice item also gets the icon over the same range, unclipped, laid over the tap
            // span that super.apply set.
            if (isVoice() && text != null && getEnd() <= text.length() && getEnd() > getStart()) {
                text.setSpan(new IconSpan(app, R.drawable.voice_receive_default_3), getStart(), getEnd(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /** A web link found in the text. */
    public static class UrlSpanItem extends SpanItem {
        public int getType() {
            return 3;
        }

        public void setUrl(String url) {
            fields.put("url", url);
        }

        public String getUrl() {
            return str("url");
        }

        public Object createSpan(MainApp app) {
            return new ActionSpan(app, getUrl(), isSelf());
        }
    }

    /**
     * A unicode emoji in the text, drawn from the png_new_emoji assets. It also keeps the
     * recently used emoji, newest first.
     */
    public static class RecentEmojiStore extends SpanItem {
        /**
         * Static, so a single list is shared by every RecentEmojiStore; addRecent guards it by
         * synchronizing on the list itself.
         */
        private static final LinkedList<String> recent = new LinkedList<>();

        public int getType() {
            return 4;
        }

        public void setEmojiCode(String code) {
            fields.put("code", code);
        }

        public String getEmojiCode() {
            return str("code");
        }

        public Object createSpan(MainApp app) {
            // When there is no emoji asset index, or it has no drawable for the code, the emoji
            // falls back to plain colour text, black unless a colour was stored.
            Object span = app.getEmojiAssetIndex() == null ? null : app.getEmojiAssetIndex().getEmojiDrawable(getEmojiCode(), app);
            return span != null ? span : new ForegroundColorSpan(getColor());
        }

        public void addRecent(String emoji) {
            synchronized (recent) {
                // Removing first moves a repeated emoji to the front instead of listing it twice:
                // [a, b, c] plus b gives [b, a, c].
                recent.remove(emoji);
                recent.addFirst(emoji);
                // Trims from the old end, so at most 24 emoji remain.
                while (recent.size() > 24) {
                    recent.removeLast();
                }
            }
        }
    }

    /** A file sent through the file service, known by its key. */
    public static class FileSpanItem extends SpanItem {
        public int getType() {
            return 5;
        }

        public void setFileKey(String key) {
            fields.put("fileKey", key);
        }

        public String getFileKey() {
            return str("fileKey");
        }

        public Object createSpan(MainApp app) {
            return new FileSpan(app, getFileKey());
        }
    }

    /** A call record; callType indexes names and texts. */
    public static class CallTypes extends SpanItem {
        /**
         * Thirty entries, indexes 0 to 29; a callType outside that range has no entry.
         */
        public static final String[] texts = {
                "Missed call", "Call declined", "Call cancelled", "Call declined", "Call cancelled",
                "No answer", "Call duration ", "Call duration ", "Call", "Call", "Call", "Call",
                "Call", "Call", "Call", "Call", "Call", "Call", "Call",
                "Video call duration ", "Video call duration ", "Video call cancelled",
                "Video call cancelled", "Video call declined", "Video call declined",
                "Missed video call", "Video call not answered", "Video call", "Video call", "Video call"};
        /**
         * The same array object as texts, not a copy, so a change made through either name shows
         * in both.
         */
        public static final String[] names = texts;

        public int getType() {
            return 6;
        }

        public void setCallType(int callType) {
            fields.put("callType", callType);
        }

        public int getCallType() {
            // -1 when no call type was stored.
            return num("callType", -1);
        }

        /** The shown text of a call record; a leading space keeps it apart from the icon. */
        public static String formatText(int callType, String text) {
            // The result depends only on text: "Call" becomes " Call".
            return " " + text;
        }

        public Object createSpan(MainApp app) {
            return new ChatTypeSpan(app, getCallType());
        }
    }

    /** A contact's name card. */
    public static class CardSpan extends SpanItem {
        public int getType() {
            return 7;
        }

        public void setCardType(int type) {
            fields.put("cardType", type);
        }

        public int getCardType() {
            return num("cardType", 0);
        }

        public void setId(int id) {
            fields.put("id", id);
        }

        public int getId() {
            return num("id", 0);
        }

        public void setName(String name) {
            fields.put("name", name);
        }

        public String getName() {
            return str("name");
        }

        public void setUid(String uid) {
            fields.put("uid", uid);
        }

        public String getUid() {
            return str("uid");
        }

        public void setCompany(String company) {
            fields.put("company", company);
        }

        public void setTitle(String title) {
            fields.put("title", title);
        }

        public String getJobTitle() {
            return str("title");
        }

        public void setPhone(String phone) {
            fields.put("phone", phone);
        }

        public String getPhone() {
            return str("phone");
        }

        public void setEmail(String email) {
            fields.put("email", email);
        }

        public String getEmail() {
            return str("email");
        }

        public void setExtraValue(int value) {
            fields.put("extraValue", value);
        }

        public String getAvatar() {
            return str("avatar");
        }

        public String getDepartment() {
            return str("department");
        }

        public String getAddress() {
            return str("address");
        }

        public String getSignature() {
            return str("signature");
        }

        /** The range of the card's own label, without the line it stands on. */
        public void setBlockRange(int start, int end) {
            fields.put("cardStart", start);
            fields.put("cardEnd", end);
        }

        public int getCardStart() {
            // Falls back to the item's own range when setBlockRange was never called; getCardEnd
            // does the same with the end.
            return num("cardStart", getStart());
        }

        public int getCardEnd() {
            return num("cardEnd", getEnd());
        }

        public Object createSpan(MainApp app) {
            return new AddFriendSpan(app, getId());
        }
    }

    /** A group's name card. */
    public static class GroupCardSpan extends CardSpan {
        public int getType() {
            return 19;
        }

        /**
         * Uses CardSpan's "name" key, so getName and getGroupName read the same value.
         */
        public void setGroupName(String name) {
            fields.put("name", name);
        }

        public String getGroupName() {
            return getName();
        }

        public void setGid(int gid) {
            // Stored under CardSpan's "id" key; getGroupId, getDetail and the tap target all read
            // it.
            setId(gid);
        }

        public int getGroupId() {
            return getId();
        }

        public void setOwner(String owner) {
            fields.put("owner", owner);
        }

        public String getDetail() {
            return String.valueOf(getGroupId());
        }

        public String getGroupAvatar() {
            return getAvatar();
        }

        public Object createSpan(MainApp app) {
            TargetedSpan span = new TargetedSpan(app, getGroupName(), 19);
            // The target joins 1 and the group id with '&', so group 42 gives "1&42".
            span.setTarget("1&" + getGroupId());
            return span;
        }
    }

    /** A voice message, known by its file name and length; the views read it as an AtSpan of type 2. */
    public static class AudioSpan extends AtSpan {
        public int getType() {
            return 2;
        }

        public void setFileName(String fileName) {
            fields.put("fileName", fileName);
        }

        public String getFileName() {
            return str("fileName");
        }

        /** seconds, "" when not known */
        public void setLength(String seconds) {
            // A non-empty count gets two apostrophes appended, so "3" is stored as "3''";
            // AtSpan.getContent returns this stored string for a voice item.
            fields.put("length", seconds.isEmpty() ? "" : seconds + "''");
        }
    }

    /** A group notice: who did what to which members. */
    public static class ReplySpanData extends SpanItem {
        public int getType() {
            return 10;
        }

        public void setGroupType(int type) {
            fields.put("groupType", type);
        }

        public void setOpType(int type) {
            fields.put("opType", type);
        }

        public int getKind() {
            return num("opType", 0);
        }

        public void setTitle(String title) {
            fields.put("title", title);
        }

        public String getGroupName() {
            return str("title");
        }

        public void setOperatorUid(int uid) {
            fields.put("operatorUid", uid);
        }

        public int getOperatorId() {
            return num("operatorUid", 0);
        }

        public void setOperatorName(String name) {
            fields.put("operatorName", name);
        }

        public String getOperatorName() {
            return str("operatorName");
        }

        public void setMemberUids(int[] uids) {
            fields.put("memberUids", uids);
        }

        public int[] getMemberIds() {
            Object v = fields.get("memberUids");
            // Returns the stored array itself, or a new empty array when none was set or the field
            // holds another type.
            return v instanceof int[] ? (int[]) v : new int[0];
        }

        public void setMemberNames(String[] names) {
            fields.put("memberNames", names);
        }

        public String[] getMemberNames() {
            // Same rule as getMemberIds: the stored array, or an empty one.
            Object v = fields.get("memberNames");
            return v instanceof String[] ? (String[]) v : new String[0];
        }

        public Object createSpan(MainApp app) {
            return new ForegroundColorSpan(Color.GRAY);
        }
    }

    /**
     * A coloured run of text: a user name coloured by ColorSpanParser, or a mention typed in the
     * editor, which is registered with the chat manager under its text.
     */
    public static class Builder extends SpanItem {
        public int getType() {
            return 11;
        }

        public void setKey(String key) {
            fields.put("key", key);
        }

        public String getKey() {
            return str("key");
        }

        public void setMention(boolean mention) {
            fields.put("mention", mention);
        }

        public boolean isMention() {
            return bool("mention");
        }

        public void setUid(String uid) {
            fields.put("uid", uid);
        }

        public String getUid() {
            return str("uid");
        }

        public void setMentionName(String name) {
            fields.put("mentionName", name);
        }

        public String getMentionName() {
            return str("mentionName");
        }

        public void setDisabled(boolean disabled) {
            fields.put("disabled", disabled);
        }

        public boolean isDisabled() {
            return bool("disabled");
        }

        /** What the editor shows for this span: "@name" for a mention, else the text. */
        public String getDisplayText() {
            if (isMention() && !TextUtils.isEmpty(getMentionName())) {
                return "@" + getMentionName();
            }
            return getText();
        }

        public Object createSpan(MainApp app) {
            // A disabled item draws in grey, whatever colour it stored.
            final int color = isDisabled() ? Color.GRAY : getColor();
            // Plain user names, and mentions without a name, get only a colour span over the text
            // already there.
            if (!isMention() || TextUtils.isEmpty(getMentionName())) {
                return new ForegroundColorSpan(color);
            }
            // The trailing space is measured and drawn as part of the token, so a mention of "Ann"
            // takes the width of "@Ann ".
            final String shown = getDisplayText() + " ";
            // A mention token is drawn as "@name" in its colour.
            return new ReplacementSpan() {
                @Override
                public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
                    // The width is the measured width of the shown string, rounded up; fm is left
                    // as given, so the line height follows the normal text.
                    return (int) Math.ceil(paint.measureText(shown));
                }

                @Override
                public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                                 int bottom, Paint paint) {
                    // The paint is shared with the rest of the line, so its colour is put back
                    // after drawing to keep later text in its own colour.
                    int old = paint.getColor();
                    paint.setColor(color);
                    canvas.drawText(shown, x, y, paint);
                    paint.setColor(old);
                }
            };
        }
    }

    /**
     * Hint text beside a voice message, such as "loading…". It draws nothing: the views skip it,
     * so the voice before it stays the message's last span (MsgViewData keeps the last pair).
     */
    public static class HintSpan extends SpanItem {
        public int getType() {
            return 12;
        }

        public void setTextSize(int size) {
            fields.put("textSize", size);
        }

        public Object createSpan(MainApp app) {
            // Returning null makes apply set no span at all over this range.
            return null;
        }
    }

    /** A coloured text that opens a link when it is clickable. */
    public static class StyledSpanItem extends SpanItem {
        public int getType() {
            return 13;
        }

        public void setClickable(boolean clickable) {
            fields.put("clickable", clickable);
        }

        public void setLink(String link) {
            fields.put("link", link);
        }

        public Object createSpan(MainApp app) {
            // A missing or false "clickable" field gives a plain colour span; a clickable item
            // taps through to the stored link, or "" when none was set.
            if (!bool("clickable")) {
                return new ForegroundColorSpan(getColor());
            }
            TargetedSpan span = new TargetedSpan(app, getText(), 13);
            span.setTarget(str("link"));
            return span;
        }
    }

    /** A web page card: title, description, address and picture. */
    public static class CardSpanItem extends SpanItem {
        public int getType() {
            return 14;
        }

        public void setTitle(String title) {
            fields.put("title", title);
        }

        public void setDescription(String description) {
            fields.put("description", description);
        }

        public void setUrl(String url) {
            fields.put("url", url);
        }

        public void setImageUrl(String url) {
            fields.put("imageUrl", url);
        }

        public Object createSpan(MainApp app) {
            return new ActionSpan(app, str("url"), isSelf());
        }
    }

    /** A shared location. */
    public static class LocationSpan extends SpanItem {
        public int getType() {
            return 15;
        }

        public void setLatitude(double v) {
            fields.put("latitude", v);
        }

        public double getLatitude() {
            return dbl("latitude");
        }

        public void setLongitude(double v) {
            fields.put("longitude", v);
        }

        public double getLongitude() {
            return dbl("longitude");
        }

        public void setCountry(String v) {
            fields.put("country", v);
        }

        public String getCountry() {
            return str("country");
        }

        public void setProvince(String v) {
            fields.put("province", v);
        }

        public String getProvince() {
            return str("province");
        }

        public void setCity(String v) {
            fields.put("city", v);
        }

        public String getCity() {
            return str("city");
        }

        public void setDistrict(String v) {
            fields.put("district", v);
        }

        public String getDistrict() {
            return str("district");
        }

        public void setStreet(String v) {
            fields.put("street", v);
        }

        public String getStreet() {
            return str("street");
        }

        public void setPlaceName(String v) {
            fields.put("placeName", v);
        }

        public String getPlaceName() {
            return str("placeName");
        }

        public String getAddress() {
            // Parts are joined without separators, and unset parts add nothing.
            return getCountry() + getProvince() + getCity() + getDistrict() + getStreet();
        }

        public Object createSpan(MainApp app) {
            TargetedSpan span = new TargetedSpan(app, getPlaceName(), 15);
            // The target is the two coordinates joined by a comma as Java prints doubles, such as
            // "31.2,121.5"; unset coordinates give "0.0,0.0".
            span.setTarget(getLatitude() + "," + getLongitude());
            return span;
        }
    }

    /** "x recalled a message". */
    public static class RecallSpan extends SpanItem {
        public int getType() {
            return 16;
        }

        public void setSendId(int id) {
            fields.put("sendId", id);
        }

        public int getUserIndex() {
            return num("sendId", 0);
        }

        public void setRecId(int id) {
            fields.put("recId", id);
        }

        public void setRecType(int type) {
            fields.put("recType", type);
        }

        public void setSendName(String name) {
            fields.put("sendName", name);
        }

        public String getUserName() {
            return str("sendName");
        }

        public Object createSpan(MainApp app) {
            return new ForegroundColorSpan(Color.GRAY);
        }
    }

    /** A quoted message block; the content range holds the quoted text. */
    public static class QuoteSpan extends SpanItem {
        public int getType() {
            return 17;
        }

        public void setLevel(int level) {
            fields.put("level", level);
        }

        public int getQuoteLevel() {
            return num("level", 0);
        }

        public void setId(int id) {
            fields.put("id", id);
        }

        public int getQuoteId() {
            return num("id", 0);
        }

        public void setContentRange(int start, int end) {
            fields.put("textStart", start);
            fields.put("textEnd", end);
        }

        public int getTextStart() {
            return num("textStart", getStart());
        }

        public int getTextEnd() {
            return num("textEnd", getEnd());
        }

        public Object createSpan(MainApp app) {
            // Fully qualified because this class is also named QuoteSpan; the grey stripe covers
            // the item's whole range, not only the content range.
            return new android.text.style.QuoteSpan(Color.LTGRAY);
        }
    }

    /** The shaded header of a quote block. */
    public static class QuoteBackgroundSpan extends SpanItem {
        /**
         * The colour is put at construction, so it is the first field written.
         */
        public QuoteBackgroundSpan(int color) {
            setColor(color);
        }

        public int getType() {
            return 18;
        }

        public Object createSpan(MainApp app) {
            return new BackgroundColorSpan(getColor());
        }
    }

    /** A pair of texts shown together. */
    public static class TextPairSpan extends SpanItem {
        public int getType() {
            return 25;
        }

        public String getFirst() {
            return str("first");
        }

        public String getSecond() {
            return str("second");
        }

        public Object createSpan(MainApp app) {
            return new ForegroundColorSpan(getColor());
        }
    }

    /** A short video; the tag text opens it. */
    public static class LinkSpanItem extends SpanItem {
        public int getType() {
            return 24;
        }

        public void setFileName(String v) {
            fields.put("fileName", v);
        }

        public String getFileName() {
            return str("fileName");
        }

        public void setVideoKey(String v) {
            fields.put("videoKey", v);
        }

        public String getFileKey() {
            return str("videoKey");
        }

        public void setMd5(String v) {
            fields.put("md5", v);
        }

        public void setVideoInfo(int videoId) {
            fields.put("videoId", videoId);
        }

        public int getVideoId() {
            // -1 when no video id was stored.
            return num("videoId", -1);
        }

        public void setLocalPath(String v) {
            fields.put("localPath", v);
        }

        /** The file given with the video, else where its download keeps it (VideoChatMsg's local path). */
        public String getFilePath() {
            MainApp app = MainApp.getInstance();
            // A non-empty local path wins. Without a MainApp instance, the stored local path comes
            // back even when it is ""; otherwise the path is the video folder joined with the file
            // name.
            return app == null || !TextUtils.isEmpty(str("localPath")) ? str("localPath")
                    : app.getFileUtils().getDirectory("U_VIDEO") + getFileName();
        }

        public String getThumbPath() {
            MainApp app = MainApp.getInstance();
            // The thumbnail name adds ".jpg" to the whole file name, so "v1.mp4" gives
            // "v1.mp4.jpg" under the user image folder; without a MainApp instance, the bare file
            // name comes back.
            return app == null ? getFileName() : app.getUserImagePath(getFileName() + ".jpg");
        }

        public void setSize(long v) {
            fields.put("size", v);
        }

        public long getFileSize() {
            return lng("size");
        }

        public void setWidth(int v) {
            fields.put("width", v);
        }

        public void setHeight(int v) {
            fields.put("height", v);
        }

        public void setUploadedSize(long v) {
            fields.put("uploadedSize", v);
        }

        public Object createSpan(MainApp app) {
            return new FileSpan(app, getFileKey());
        }
    }

    /** Who a quote came from: message fingerprint, chat name and index in the quote. */
    public static class BaseQuoteDataInfo {
        /**
         * All three values are set once in the constructor, and the class has no setters.
         */
        private final String fingerprint;
        private final String chatObjName;
        private final int quoteIndex;

        public BaseQuoteDataInfo(String fingerprint, String chatObjName, int quoteIndex) {
            this.fingerprint = fingerprint;
            this.chatObjName = chatObjName;
            this.quoteIndex = quoteIndex;
        }

        public String getFingerprint() {
            return fingerprint;
        }

        public String getChatObjName() {
            return chatObjName;
        }

        public int getQuoteIndex() {
            return quoteIndex;
        }
    }
}
