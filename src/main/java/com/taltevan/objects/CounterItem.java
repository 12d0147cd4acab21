package com.taltevan.objects;

/**
 * A conference record (or one of its members) in the conference list: its id and names, and
 * whether its info is loaded or being loaded.
 */
public class CounterItem {
    public CounterItem(int id) {
        this.id = id;
        this.idString = HashKeys.makeKey(0, id);
    }

    /** Shows the item's icon: the letter of its name on the view. */
    public void showIcon(android.content.Context context, android.widget.ImageView view) {
        view.setContentDescription(name);
    }

    public void setInfoLoading() {
        infoLoading = true;
    }

    /** A member without a user behind it; its info is never asked for. */
    public boolean isDisabled() {
        return id <= 0;
    }

    private String lastUpdate = "";
    private String uidKey = "";
    private String shortName = "";
    private String nickname = "";
    private boolean loaded = false;
    private String name = "";
    private int total = 0;
    private boolean loading = false;
    private int id = 0;
    private boolean infoLoading = false;
    private String idString = "";

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    /** The member's state in the conference, as the server sent it. */
    private byte status = 0;

    public void setStatus(byte status) {
        this.status = status;
    }

    public byte getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public int getTotal() {
        return total;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public int getId() {
        return id;
    }

    /** The member's state (setStatus): 2 was in the call. */
    public int getState() {
        return status;
    }

    public boolean isInfoLoading() {
        return infoLoading;
    }

    public String getIdString() {
        return idString;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setUidKey(String uidKey) {
        this.uidKey = uidKey;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
