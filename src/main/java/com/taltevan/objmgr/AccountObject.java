package com.taltevan.objmgr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.taltevan.core.FileUtils;
import com.taltevan.core.MainApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * A login account as the device remembers it (the "MISC" history file, or a user's "U_MISC"):
 * account name, uid, digit id, account key, password and the login options. Stored as JSON.
 */
public class AccountObject {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private String account = "";
    private String userName = "";
    private String uid = "";
    private String digitId = "";
    private String accountKey = "";
    private String password = "";
    private String phone = "";
    private String email = "";
    private String headFile = "";
    private int loginType = 0;
    private int existState = 0;
    private boolean savePassword = false;
    private boolean autoLogin = false;
    private boolean loggedIn = false;
    private boolean dynaPass = false;
    private boolean vip = false;
    private boolean jumpEnabled = false;
    private boolean emailVerified = false;
    private boolean emailBound = false;
    private String filePath = null;

    /** The key a user's settings and files are kept under. */
    public static String toUserKey(String digitId) {
        return digitId == null ? "" : digitId.trim();
    }

    /** The file an account is kept in: path, or history.bin in it when path is a directory. */
    private static File fileOf(String path) {
        File file = new File(path);
        return file.isDirectory() || path.endsWith(File.separator) ? new File(file, "history.bin") : file;
    }

    /** Reads the account stored at path; null when there is none or it can't be read. */
    public static AccountObject load(String path) {
        if (path == null) {
            return null;
        }
        File file = fileOf(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            AccountObject obj = fromData(data);
            if (obj != null) {
                obj.filePath = path;
            }
            return obj;
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static AccountObject fromData(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(new String(data, UTF8));
            AccountObject obj = new AccountObject();
            obj.account = json.optString("account");
            obj.userName = json.optString("userName");
            obj.uid = json.optString("uid");
            obj.digitId = json.optString("digitId");
            obj.accountKey = json.optString("accountKey");
            obj.password = json.optString("password");
            obj.phone = json.optString("phone");
            obj.email = json.optString("email");
            obj.headFile = json.optString("headFile");
            obj.loginType = json.optInt("loginType");
            obj.existState = json.optInt("existState");
            obj.savePassword = json.optBoolean("savePassword");
            obj.autoLogin = json.optBoolean("autoLogin");
            obj.loggedIn = json.optBoolean("loggedIn");
            obj.dynaPass = json.optBoolean("dynaPass");
            obj.vip = json.optBoolean("vip");
            obj.jumpEnabled = json.optBoolean("jumpEnabled");
            obj.emailVerified = json.optBoolean("emailVerified");
            obj.emailBound = json.optBoolean("emailBound");
            return obj;
        } catch (JSONException e) {
            return null;
        }
    }

    private byte[] toData() {
        JSONObject json = new JSONObject();
        try {
            json.put("account", account);
            json.put("userName", userName);
            json.put("uid", uid);
            json.put("digitId", digitId);
            json.put("accountKey", accountKey);
            // Without "save password" the password is not written.
            json.put("password", savePassword ? password : "");
            json.put("phone", phone);
            json.put("email", email);
            json.put("headFile", headFile);
            json.put("loginType", loginType);
            json.put("existState", existState);
            json.put("savePassword", savePassword);
            json.put("autoLogin", autoLogin);
            json.put("loggedIn", loggedIn);
            json.put("dynaPass", dynaPass);
            json.put("vip", vip);
            json.put("jumpEnabled", jumpEnabled);
            json.put("emailVerified", emailVerified);
            json.put("emailBound", emailBound);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString().getBytes(UTF8);
    }

    /** Writes the account to path and remembers it as this account's file. */
    public boolean save(String path) {
        if (path == null) {
            return false;
        }
        File file = fileOf(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(toData());
            filePath = path;
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Writes to the history file ("MISC"), the account the app starts with, and to the user's own
     * "U_MISC" once the digit id is known; an account listed from its own file other than the app's
     * current one (MainApp's history user, the last login's) is written back to its own file only.
     * With sync false an account that has a file of its own is not rewritten.
     */
    public boolean save(FileUtils fu, boolean sync) {
        if (filePath != null && !sync) {
            return false;
        }
        // An emptied account (clear) goes to the history file: the user's own file keeps the account listed.
        String path = filePath != null && !TextUtils.isEmpty(digitId)
                && this != MainApp.getInstance().getHistoryUser() ? filePath : fu.getDirectory("MISC");
        boolean ok = save(path);
        if (ok && !TextUtils.isEmpty(digitId)) {
            // The user's own copy ("U_MISC"), which the login screen lists among the saved accounts.
            String own = fu.getDirectory("USER") + digitId + File.separator + fu.getName("U_MISC");
            if (!own.equals(path)) {
                ok = save(own);
                filePath = path;
            }
        }
        return ok;
    }

    /** Forgets who logged in; the object is saved back empty by its callers. */
    public void clear() {
        account = "";
        userName = "";
        uid = "";
        digitId = "";
        accountKey = "";
        password = "";
        phone = "";
        email = "";
        headFile = "";
        loginType = 0;
        existState = 0;
        savePassword = false;
        autoLogin = false;
        loggedIn = false;
        dynaPass = false;
        vip = false;
        jumpEnabled = false;
        emailVerified = false;
        emailBound = false;
    }

    /** Shows the stored head picture, when there is one. */
    public void loadHead(Context context, ImageView view) {
        if (view == null || TextUtils.isEmpty(headFile) || !new File(headFile).isFile()) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(headFile);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }

    public boolean hasLoginInfo() {
        return !TextUtils.isEmpty(account) || !TextUtils.isEmpty(digitId);
    }

    /** The name shown for the account in lists: its email, else its user name. */
    public String getDisplayName() {
        return TextUtils.isEmpty(email) ? getUserName() : email;
    }

    public boolean isEmailEmpty() {
        return TextUtils.isEmpty(email);
    }

    public void updateEmail(String email, boolean verified, boolean bound) {
        this.email = email;
        this.emailVerified = verified;
        this.emailBound = bound;
    }

    /** Login type 2 is a PC login. */
    public boolean isPcLogin() {
        return loginType == 2;
    }

    /**
     * After a login (MainApp.updateHistoryUser): the password as it was sent, with the
     * remember-password and auto-login options of that login.
     */
    public void setPhone(String password, boolean savePassword, boolean autoLogin) {
        this.password = password;
        this.savePassword = savePassword;
        this.autoLogin = autoLogin;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        // The first one set is what the user logged in as: the digit id (MainApp.updateHistoryUser).
        if (TextUtils.isEmpty(digitId)) {
            digitId = account;
        }
        this.account = account;
    }

    /** The name the user logs in as (an e-mail or the digit id); the account, when none was set. */
    public String getUserName() {
        return TextUtils.isEmpty(userName) ? account : userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** The name an auto-login sends (InitializeActivity): the user name. */
    public String getLoginName() {
        return getUserName();
    }

    /** CoService's name for getUserName. */
    public String getUsername() {
        return getUserName();
    }

    /** PhoneVerifyLoginView's name for setUserName. */
    public void setUsername(String userName) {
        setUserName(userName);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUid(int uid) {
        this.uid = String.valueOf(uid);
    }

    public String getDigitId() {
        return digitId;
    }

    public void setDigitId(String digitId) {
        this.digitId = digitId;
    }

    /** The key the account's settings (ChatSettingPrefs) are kept under: its uid, unless a key was stored. */
    public String getAccountKey() {
        return TextUtils.isEmpty(accountKey) ? uid : accountKey;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHeadFile(String headFile) {
        this.headFile = headFile;
    }

    /** The login (account) type: 2 a PC login, 3 a master (enterprise) account. */
    public int getType() {
        return loginType;
    }

    /** The uid as a number; -1 when none is stored. */
    public int getUserId() {
        try {
            return Integer.parseInt(uid);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getExistState() {
        return existState;
    }

    public void setExistState(int existState) {
        this.existState = existState;
    }

    public boolean isPasswordSaved() {
        return savePassword;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isDynaPass() {
        return dynaPass;
    }

    public boolean isVip() {
        return vip;
    }

    public void setJumpEnabled(boolean jumpEnabled) {
        this.jumpEnabled = jumpEnabled;
    }

    public String getFilePath() {
        return filePath;
    }
}
