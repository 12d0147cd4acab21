package com.taltevan.operation;

import android.text.TextUtils;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.UrlConfig;
import com.taltevan.net.CCProtocolHandler;
import com.taltevan.objmgr.AccountObject;
import com.taltevan.objmgr.CipherConfig;
import com.taltevan.objects.UserCategory;
import com.taltevan.processPM.LoginMessage;
import com.taltevan.protocol.LoginProtocol;
import com.taltevan.protocol.LoginVerifyProtocol;
import com.taltevan.task.UpdateTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import im.taltevan.R;

/**
 * One login, run off the main thread (one at a time): the login server's check_update (a newer
 * version that must be installed stops the login, see UpdateTask), its check_login over HTTP
 * gives the NS address and a session key, then the TCP connection, LoginVerify (515) and
 * Login (0x201). The process state goes 1 while logging in, 2 once the NS accepts the login, 0
 * on failure; a failure reaches the UI as LoginMessage 2 (return type and text). The NS then
 * pushes the user's own info (517), which tells the UI the login is done.
 *
 * check_login: HTTP POST (form, UTF-8) to UrlConfig.getCheckLoginUrl() (AppConfig server type 5
 * points it at a custom address) with the fields
 *   account, password (as the login screen sent it: the MD5 hex of a typed password, an SMS code
 *   as typed), key (account key, may be empty),
 *   pass_type, verify_code (a picture's code, see image_str), device_id
 * and a JSON reply:
 *   result       int, 0 = accepted; otherwise the login fails with this code as the return type
 *                (negative codes as LoginView knows them, e.g. -17 set a new password)
 *   message      text shown when the login fails
 *   image_str    with a failure: the URL of a picture whose code the next try must send as
 *                verify_code (the login screen asks for it, LoginMessage 29)
 *   ns_host      NS server host
 *   ns_port      NS server TCP port
 *   session_key  sent to the NS in Login (0x201)
 *   uid          the user's id
 *   account      the user's account name   } kept on the user's own record
 *   digit_id     the user's digit id       }
 */
public class LoginCallback extends Operation {
    private static final int TIMEOUT = 15000;
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    /** What a login request carries. */
    public static class LoginParams {
        public String account;
        public String password;
        public String key;
        public int passType;
        public String className;
        public boolean flagB;
        public boolean autoLogin;
        public boolean inCall;
        public boolean rememberPassword;
        public String verifyCode;
        public byte loginMode;
        public byte clientFlag;
        public byte onlineState;
        public boolean forceRefresh;

        public LoginParams(String account, String password, String key, int passType) {
            this.account = account;
            this.password = password;
            this.key = key;
            this.passType = passType;
        }
    }

    private final LoginParams params;
    private volatile String salt;

    private LoginCallback(CoService service, LoginParams params) {
        super("login", service);
        this.params = params;
    }

    /** Queues a login with these parameters. */
    public static void login(final CoService service, LoginParams params) {
        final LoginCallback op = new LoginCallback(service, params);
        service.getProcessStateManager().setState(1);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                op.execute();
            }
        });
    }

    /** LoginVerify accepted what it was sent (the account, or for a code login the texted code); salt is derived from the server's challenge. */
    public void onSuccess(String salt) {
        this.salt = salt;
    }

    /** The server closed the session because the account is invalid: drop its stored login. */
    public static void onAccountInvalid(CoService service, String account) {
        String path = service.getStorageManager().getDirectory("MISC");
        AccountObject stored = AccountObject.load(path);
        if (stored != null && account != null && account.equals(stored.getAccount())) {
            stored.clear();
            stored.save(path);
        }
    }

    @Override
    protected int doExecute() {
        CipherConfig session = service.getUserSession();
        service.getProcessStateManager().setState(1);
        UpdateTask.Builder update = new UpdateTask.Builder(service);
        new UpdateTask(service, update).doInBackground();
        if (update.isForce()) {
            // this version may not log in: the screens show the download of the one to install
            service.getProcessStateManager().setState(0);
            return -1;
        }
        JSONObject reply = checkLogin();
        if (reply == null) {
            return fail(-1, service.getStringRes(R.string.net_error_please_check));
        }
        int result = reply.optInt("result", -1);
        if (result != 0) {
            fail(result, reply.optString("message"));
            if (!TextUtils.isEmpty(reply.optString("image_str"))) {
                // the login server wants the code of this picture with the next try
                LoginMessage ask = LoginMessage.create(29);
                ask.setImageCode(reply.optString("image_str"));
                ask.setClassName(params.className);
                service.sendPM(ask);
            }
            return result;
        }
        session.setUid(reply.optInt("uid", session.userId));
        UserCategory me = service.getObjectManager().getUser(session.userId);
        me.setUsername(reply.optString("account"));
        me.setDigitId(reply.optString("digit_id"));
        session.digitId = me.getDigitId();
        session.account = params.account;
        session.accountKey = params.key == null ? "" : params.key;
        session.password = params.password;
        session.isSmsLogin = params.loginMode == 1;
        // The login packet's first keys clear the new user's own private table (LoginProtocol.initRsaKey):
        // another user's database, still open after a logout, gives way to the new user's first.
        String openUser = service.getDataManager().getUserId();
        if (!TextUtils.isEmpty(openUser) && !openUser.equals(session.digitId)) {
            service.getStorageManager().openDatabase(session.digitId);
        }

        if (!service.getConnectionManager().connect(reply.optString("ns_host"), reply.optInt("ns_port"))) {
            return fail(-1, service.getStringRes(R.string.net_error_please_check));
        }
        CCProtocolHandler handler = service.getProtocolHandler();
        session.alarmCode = 0;
        session.errorString = "";
        salt = null;
        LoginVerifyProtocol.setRequestSent(false);
        // A code login verifies its code: the reply's password for it reaches the screen (LoginMessage 24).
        if (!LoginVerifyProtocol.sendVerify(handler, session.isSmsLogin ? params.password : reply.optString("account", params.account), this) || salt == null) {
            return fail(session.alarmCode != 0 ? session.alarmCode : -1, session.errorString);
        }
        if (session.isSmsLogin) {
            // the code counts once: from now on the account logs in with the password given for it
            session.password = salt;
        }
        boolean replied = LoginProtocol.login(handler, reply.optString("session_key"), params.inCall,
                !params.autoLogin, false);
        if (!replied || handler.getCurState() != 1) {
            return fail(session.alarmCode != 0 ? session.alarmCode : -6, session.errorString);
        }
        service.getProcessStateManager().setState(2);
        return 0;
    }

    private int fail(int code, String text) {
        TaltevanLog.warn("login failed: " + code + " " + text);
        service.getConnectionManager().close();
        service.getProcessStateManager().setState(0);
        LoginMessage pm = LoginMessage.create(2);
        pm.setLoginReturnType(code);
        pm.setLoginFailReason(text);
        if (code == -24) {
            // a new device: the phone that the verification code goes to
            pm.setPhone(service.getUserSession().cellPhone);
        }
        if (params.className != null) {
            pm.setClassName(params.className);
        }
        service.sendPM(pm);
        return code;
    }

    private static String field(String name, String value) throws UnsupportedEncodingException {
        return name + "=" + URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    /** The login server's reply, or null when it cannot be reached or read. */
    private JSONObject checkLogin() {
        HttpURLConnection connection = null;
        try {
            String body = field("account", params.account)
                    + "&" + field("password", params.password)
                    + "&" + field("key", params.key)
                    + "&" + field("pass_type", String.valueOf(params.passType))
                    + "&" + field("verify_code", params.verifyCode)
                    + "&" + field("device_id", service.getUserSession().getDeviceId());
            connection = (HttpURLConnection) new URL(UrlConfig.getCheckLoginUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                data.write(buffer, 0, n);
            }
            in.close();
            String text = data.toString("UTF-8");
            return TextUtils.isEmpty(text) ? null : new JSONObject(text);
        } catch (IOException | JSONException e) {
            TaltevanLog.error("check_login failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
