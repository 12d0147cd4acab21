package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the real IM server: its data (accounts, friends in friend groups, groups,
 * channels, messages, files), seeded from stubs/server/seed.txt and then kept in memory.
 */
final class Store {
    static final class User {
        final int uid;
        String account;
        String password;
        String digitId;
        String nick;
        String signature = "";
        String phone = "";
        String mail = "";
        String avatarUrl = "";
        int gender = 0;
        /** 0: anyone may add me, 1: a request must be accepted, 2: nobody. */
        int verifyMode = 1;
        /** The "who may find or add me" switches (add types 1..6) and the message-forwarding source (7). */
        final int[] findSwitches = {1, 1, 1, 1, 1, 1, 1};
        final List<FriendGroup> friendGroups = new ArrayList<>();
        final Map<Integer, String> remarks = new HashMap<>();
        final Set<Integer> shielded = new LinkedHashSet<>();
        /** Free-form settings kept for the user's devices. */
        final Map<String, String> settings = new HashMap<>();
        /** deviceId -> RSA public key (private chat). */
        final Map<String, String> deviceKeys = new LinkedHashMap<>();
        /** The private-chat key number its app sent at the last login (Base64), relayed with its device keys. */
        String sameKey = "";
        /** The name the user's last login gave the login server (an e-mail, the digit id, ...). */
        String loginAsked = "";
        /** Devices that logged in before (and were not logged out as untrusted): no SMS check for them. */
        final Set<String> trustedDevices = new LinkedHashSet<>();
        /** Passwords LoginVerify gave for texted codes: each one's MD5 hex logs in as the password's does. */
        final Set<String> codePasswords = new LinkedHashSet<>();
        /** Pinned recent chats as "type/id". */
        final List<String> pinned = new ArrayList<>();
        /** Chats removed from the recent list ("type/id" -> when); a newer message brings one back. */
        final Map<String, Integer> removed = new HashMap<>();
        /** Reminders by item id, each in the wire form of RemindListProtocol. */
        final Map<Integer, byte[]> reminders = new LinkedHashMap<>();
        /** Reminders already announced as due. */
        final Set<Integer> remindersDone = new LinkedHashSet<>();
        /** Custom emoticons by name. */
        final Map<String, Stickers.Sticker> stickers = new LinkedHashMap<>();
        /** UserLimitCheck answers by sub-command, as the seed sets them (see limit()). */
        final Map<Integer, Integer> limits = new HashMap<>();

        User(int uid) {
            this.uid = uid;
        }

        /** The account as the app shows and takes it (an e-mail or the 7-digit id), not the seed's name. */
        String loginName() {
            return mail.isEmpty() ? digitId : mail;
        }

        FriendGroup friendGroupOf(int friend) {
            for (FriendGroup g : friendGroups) {
                if (g.members.contains(friend)) {
                    return g;
                }
            }
            return null;
        }

        FriendGroup friendGroup(int id) {
            for (FriendGroup g : friendGroups) {
                if (g.id == id) {
                    return g;
                }
            }
            FriendGroup g = new FriendGroup(id, friendGroups.isEmpty() ? "Friends" : "Group " + id);
            friendGroups.add(g);
            return g;
        }

        /** The answer to UserLimitCheck sub: snap chat (13) and offline files (101) are allowed unless the seed says not. */
        int limit(int sub) {
            return limits.getOrDefault(sub, sub == 13 || sub == 101 ? 1 : 0);
        }

        List<Integer> friends() {
            List<Integer> out = new ArrayList<>();
            for (FriendGroup g : friendGroups) {
                out.addAll(g.members);
            }
            return out;
        }
    }

    static final class FriendGroup {
        final int id;
        String name;
        final List<Integer> members = new ArrayList<>();

        FriendGroup(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** A group (type 1) or a channel (type 8). */
    static final class Room {
        final int type;
        final int id;
        String name;
        int owner;
        final Set<Integer> members = new LinkedHashSet<>();
        final Set<Integer> admins = new LinkedHashSet<>();
        final Map<Integer, String> remarks = new HashMap<>();
        final Map<Integer, Integer> msgFlags = new HashMap<>();
        final Set<Integer> banned = new LinkedHashSet<>();
        /** Users who asked to join (verification groups). */
        final Set<Integer> applicants = new LinkedHashSet<>();
        final Set<Integer> related = new LinkedHashSet<>();
        String notice = "";
        String intro = "";
        String headUrl = "";
        String link;
        /** 0: anyone may join, 1: join after approval, 2: nobody. */
        int verifyMode = 0;
        int publicType = 1;
        boolean muted;
        boolean locked;
        int topSwitch;
        int topSeq;
        String extra = "";

        Room(int type, int id, String name, int owner) {
            this.type = type;
            this.id = id;
            this.name = name;
            this.owner = owner;
            // a group's link code: letters and digits, 6 to 15 of them, as the app's QR codes take it
            this.link = type == 1 ? "g" + id : String.valueOf(id);
            // a group shows its info to outsiders (3) until its owner says otherwise
            this.publicType = type == 1 ? 3 : 1;
            members.add(owner);
        }

        /** 1 owner, 2 admin, 0 member, -1 not in it. */
        int role(int uid) {
            return uid == owner ? 1 : admins.contains(uid) ? 2 : members.contains(uid) ? 0 : -1;
        }

        boolean manages(int uid) {
            int r = role(uid);
            return r == 1 || r == 2;
        }

        String key() {
            return type + "/" + id;
        }
    }

    /** An enterprise: its admin and its staff, whose cards are kept by uid in seed order. */
    static final class Enterprise {
        final int id;
        final int admin;
        final String name;
        final Map<Integer, Staff> staff = new LinkedHashMap<>();
        /** The board's apps (clubs) each staff member follows, as "uid/club". */
        final Set<String> following = new LinkedHashSet<>();
        /** The version of the staff list (SelfInfo, ContactPhone 1887). */
        int version = 1;

        Enterprise(int id, int admin, String name) {
            this.id = id;
            this.admin = admin;
            this.name = name;
        }

        /** The departments, in the order they first appear; a department's id is its place from 1. */
        List<String> departments() {
            List<String> out = new ArrayList<>();
            for (Staff f : staff.values()) {
                if (!out.contains(f.department)) {
                    out.add(f.department);
                }
            }
            return out;
        }
    }

    /** A staff member's card in an enterprise. */
    static final class Staff {
        String department;
        String phone;
        String mail;
    }

    /** A chat message. chatType 0 friend, 1 group, 8 channel; target is the receiver. */
    static final class Msg {
        int id;
        int chatType;
        int sender;
        int target;
        int time;
        int clientTime;
        byte[] content;
        boolean recalled;
        int recallTime;
        /** Burn after reading (1) and its seconds, as the sender's text (SendChat sub 0) gave them. */
        int readOnly;
        int seconds = -1;
        /** The photos, voices and videos it carries: {name, url}. */
        final List<String[]> media = new ArrayList<>();
        final Set<Integer> readBy = new LinkedHashSet<>();

        /** The wire category (MsgConfirm): 1 friend, 4 group, 8 channel. */
        int category() {
            return chatType == 0 ? 1 : chatType == 1 ? 4 : 8;
        }

        /** The chat as seen by uid: the peer for a friend chat, else the group or channel. */
        int chatIdFor(int uid) {
            return chatType != 0 ? target : sender == uid ? target : sender;
        }

        boolean inChat(int type, int a, int b) {
            if (type != chatType) {
                return false;
            }
            return type != 0 ? target == b : (sender == a && target == b) || (sender == b && target == a);
        }
    }

    /** A private (end-to-end) message waiting for one device. */
    static final class SafeMsg {
        int id;
        int sender;
        int target;
        String deviceId;
        int time;
        byte[] body;
        /** The content as encrypted with the device's key. */
        byte[] cipher;
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Room> rooms = new LinkedHashMap<>();
    final List<Msg> messages = new ArrayList<>();
    final Map<Integer, Msg> messageById = new HashMap<>();
    /** Messages no device of the user has confirmed yet (MsgConfirm 1063): sent again at its next login. */
    final Map<Integer, List<Msg>> offline = new HashMap<>();
    final List<SafeMsg> safeOffline = new ArrayList<>();
    /** Friend requests waiting for an answer: requester -> (asked uid -> requester's friend group). */
    final Map<Integer, Map<Integer, Integer>> friendRequests = new HashMap<>();
    /** Session keys given by check_login -> uid. */
    final Map<String, Integer> sessionKeys = new HashMap<>();
    /** Texted codes check_login took, until LoginVerify answers one with a password: code -> uid. */
    final Map<String, Integer> usedCodes = new HashMap<>();
    /**
     * Login codes PC clients (or an enterprise's admin console) show, waiting for a phone: the
     * enterprise id (0 for a PC client) and 0 while not scanned, else the uid that scanned it.
     */
    final Map<String, int[]> loginCodes = new HashMap<>();
    /** An offline ("web") file offered in a chat. state: 0 offered, 1 taken, 2 refused, 3 withdrawn. */
    static final class OfflineFile {
        int keyId;
        int nsId;
        int from;
        int chatType;
        int chatId;
        int state;
        String name = "";
        String url = "";
        long size;
    }

    final List<OfflineFile> offlineFiles = new ArrayList<>();
    final Map<Integer, Enterprise> enterprises = new LinkedHashMap<>();
    final List<String> sensitiveWords = new ArrayList<>();
    /** The apps of the Apps tab: {id, kind, section} and the name, in board order. */
    final List<int[]> apps = new ArrayList<>();
    final List<String> appNames = new ArrayList<>();
    /** Reports of users, groups and channels (JSON as the app sent them). */
    final List<String> reports = new ArrayList<>();
    /** Media of chat messages: name without extension -> address. */
    final Map<String, String> mediaUrls = new HashMap<>();
    /** Uploaded files by name. */
    final Map<String, byte[]> files = new HashMap<>();
    /** The name of the file uploaded last. */
    String lastUpload = null;
    /** The newest app version and the name of its package among the files (0: none is out). */
    int releaseCode = 0;
    String releaseFile = "";
    /** The newest version must be installed before this app logs in again. */
    boolean releaseForced = false;
    private int nextId = 1000;

    synchronized int nextId() {
        return ++nextId;
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    User user(int uid) {
        return users.get(uid);
    }

    /** By account name, digit id, uid or own e-mail. */
    User findUser(String account) {
        if (account == null) {
            return null;
        }
        String a = account.trim();
        for (User u : users.values()) {
            if (a.equalsIgnoreCase(u.account) || a.equals(u.digitId) || a.equals(String.valueOf(u.uid))
                    || !u.mail.isEmpty() && a.equalsIgnoreCase(u.mail)) {
                return u;
            }
        }
        return null;
    }

    /** The enterprises uid is staff of. */
    List<Enterprise> enterprisesOf(int uid) {
        List<Enterprise> out = new ArrayList<>();
        for (Enterprise e : enterprises.values()) {
            if (e.staff.containsKey(uid)) {
                out.add(e);
            }
        }
        return out;
    }

    Room room(int type, int id) {
        Room r = rooms.get(id);
        return r != null && r.type == type ? r : null;
    }

    List<Room> roomsOf(int type, int uid) {
        List<Room> out = new ArrayList<>();
        for (Room r : rooms.values()) {
            if (r.type == type && r.members.contains(uid)) {
                out.add(r);
            }
        }
        return out;
    }

    boolean isFriend(int uid, int other) {
        User u = user(uid);
        return u != null && u.friendGroupOf(other) != null;
    }

    /** Puts other into uid's friend group (moving it from another one). */
    void addFriend(int uid, int other, int groupId) {
        User u = user(uid);
        if (u == null || user(other) == null || uid == other) {
            return;
        }
        removeFriend(uid, other);
        u.friendGroup(groupId <= 0 ? 1 : groupId).members.add(other);
    }

    void removeFriend(int uid, int other) {
        User u = user(uid);
        if (u != null) {
            for (FriendGroup g : u.friendGroups) {
                g.members.remove(Integer.valueOf(other));
            }
        }
    }

    /** The messages of a chat, oldest first. */
    List<Msg> chat(int type, int uid, int chatId) {
        List<Msg> out = new ArrayList<>();
        for (Msg m : messages) {
            if (!m.recalled && m.inChat(type, uid, chatId)) {
                out.add(m);
            }
        }
        return out;
    }

    /** Reads seed.txt lines (see the file for the format). */
    void load(InputStream in) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(in, Wire.UTF8));
        for (String line; (line = r.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\s+", 6);
            switch (f[0]) {
                case "user": {
                    User u = new User(Integer.parseInt(f[1]));
                    String[] rest = f.length > 5 ? f[5].split("\\s+", 2) : new String[]{f[2]};
                    u.account = f[2];
                    u.password = f[3];
                    u.digitId = f[4];
                    u.nick = rest[0];
                    u.signature = rest.length > 1 ? rest[1] : "";
                    users.put(u.uid, u);
                    break;
                }
                case "friends": {
                    User u = users.get(Integer.parseInt(f[1]));
                    String[] rest = line.split("\\s+", 5);
                    FriendGroup g = new FriendGroup(Integer.parseInt(f[2]), rest.length > 4 ? rest[4] : "Friends");
                    for (String id : f[3].split(",")) {
                        g.members.add(Integer.parseInt(id));
                    }
                    u.friendGroups.add(g);
                    break;
                }
                case "group":
                case "channel": {
                    String[] rest = line.split("\\s+", 5);
                    Room room = new Room("group".equals(f[0]) ? 1 : 8, Integer.parseInt(f[1]), rest[4], Integer.parseInt(f[2]));
                    for (String id : f[3].split(",")) {
                        room.members.add(Integer.parseInt(id));
                    }
                    rooms.put(room.id, room);
                    break;
                }
                case "verify":
                    rooms.get(Integer.parseInt(f[1])).verifyMode = Integer.parseInt(f[2]);
                    break;
                case "public":
                    rooms.get(Integer.parseInt(f[1])).publicType = Integer.parseInt(f[2]);
                    break;
                case "relate":
                    rooms.get(Integer.parseInt(f[1])).related.add(Integer.parseInt(f[2]));
                    rooms.get(Integer.parseInt(f[2])).related.add(Integer.parseInt(f[1]));
                    break;
                case "word":
                    sensitiveWords.add(f[1]);
                    break;
                case "app":
                    apps.add(new int[]{Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3])});
                    appNames.add(line.split("\\s+", 5)[4]);
                    break;
                case "msg": {
                    // sent before the server started (the sender's from another device): waiting for everyone's next login
                    Msg m = new Msg();
                    m.id = nextId();
                    m.sender = Integer.parseInt(f[1]);
                    m.chatType = Integer.parseInt(f[2]);
                    m.target = Integer.parseInt(f[3]);
                    m.time = now();
                    m.clientTime = m.time;
                    m.content = Rooms.text(line.split("\\s+", 5)[4]);
                    m.readBy.add(m.sender);
                    messages.add(m);
                    messageById.put(m.id, m);
                    for (int uid : Chat.participants(this, m)) {
                        offline.computeIfAbsent(uid, k -> new ArrayList<>()).add(m);
                    }
                    break;
                }
                case "phone":
                    users.get(Integer.parseInt(f[1])).phone = f[2];
                    break;
                case "mail":
                    users.get(Integer.parseInt(f[1])).mail = f[2];
                    break;
                case "setting":
                    users.get(Integer.parseInt(f[1])).settings.put(f[2], f[3]);
                    break;
                case "enterprise":
                    enterprises.put(Integer.parseInt(f[1]), new Enterprise(Integer.parseInt(f[1]), Integer.parseInt(f[2]),
                            line.split("\\s+", 4)[3]));
                    break;
                case "staff": {
                    Staff card = new Staff();
                    card.department = f[3];
                    card.phone = f[4];
                    card.mail = f[5];
                    enterprises.get(Integer.parseInt(f[1])).staff.put(Integer.parseInt(f[2]), card);
                    break;
                }
                case "limit":
                    users.get(Integer.parseInt(f[1])).limits.put(Integer.parseInt(f[2]), Integer.parseInt(f[3]));
                    break;
                case "request": {
                    // a friend request waiting for an answer, into the requester's friend group 1
                    String[] rest = line.split("\\s+", 4);
                    friendRequests.computeIfAbsent(Integer.parseInt(f[1]), k -> new HashMap<>()).put(Integer.parseInt(f[2]), 1);
                    users.get(Integer.parseInt(f[2])).settings.put("request." + f[1], rest.length > 3 ? rest[3] : "");
                    break;
                }
                case "release":
                    releaseCode = Integer.parseInt(f[1]);
                    releaseFile = f[2];
                    releaseForced = f.length > 3 && f[3].equals("force");
                    break;
                default:
                    throw new IOException("seed: unknown line " + line);
            }
        }
    }
}
