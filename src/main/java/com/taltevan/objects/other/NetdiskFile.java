package com.taltevan.objects.other;

/**
 * A file of the net disk: its id, and the personal disk (pdl) it lies in. Its key is
 * "id_pdlUid_pdlRoot", e.g. "42_7_1" for file 42 at the root of user 7's personal disk.
 */
public class NetdiskFile {
    private long id = 0;
    private int pdlUid = 0;
    private boolean pdlRoot = false;
    private String name = "";

    public NetdiskFile(long id, int pdlUid, boolean pdlRoot) {
        this.id = id;
        this.pdlUid = pdlUid;
        this.pdlRoot = pdlRoot;
    }

    public String getKey() {
        return id + "_" + pdlUid + "_" + (pdlRoot ? 1 : 0);
    }

    public static long parseId(String key) {
        return Long.parseLong(part(key, 0));
    }

    public static int parsePdlUid(String key) {
        return Integer.parseInt(part(key, 1));
    }

    public static int parsePdlRoot(String key) {
        return Integer.parseInt(part(key, 2));
    }

    private static String part(String key, int index) {
        String[] parts = key.split("_");
        return index < parts.length ? parts[index] : "0";
    }

    public long getId() {
        return id;
    }

    public int getPdlUid() {
        return pdlUid;
    }

    public boolean isPdlRoot() {
        return pdlRoot;
    }

    /** The file's name on the net disk (its key in the local table). */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }
}
