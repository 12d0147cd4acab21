/*
 * Requests URLs, server addresses and group statistics, and passes the results on as messages.
 * Each static request gets the object registered under 1395, sets only the fields its option uses,
 * and sends with option 3, 7, 12, 19 or 21; onSend writes that option's fields. onRespond branches
 * on a leading sub-command byte. For case 7 it reads seq, appId, approvalFlag and extra from this
 * object, so a reply is matched against whatever the last requestApprovalUrl call stored.
 */
package com.taltevan.protocol;

import android.text.TextUtils;

import com.taltevan.core.CoService;
import com.taltevan.misc.AppLog;
import com.taltevan.misc.ObjectList;
import com.taltevan.misc.StringUtil;
import com.taltevan.misc.TimeUtil;
import com.taltevan.net.CCProtocolHandler;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.processPM.BoardMessage;
import com.taltevan.processPM.WebUrlMessage;

import java.util.Arrays;

import org.json.JSONObject;

public class WebUrlProtocol extends BaseProtocol2 {

    /**
     * These fields are only overwritten by the setters a request calls; the others keep whatever
     * this object last held.
     */
    private int corpId = -1;

    private String param = null;

    private int type = 0x0000;
    private int seq = -1;
    private int appId = -1;
    private int approvalFlag = -1;
    private String extra = null;
    private String content = null;
    private int groupId = -1;

    public WebUrlProtocol(CoService service) {
        super(1395, service);
    }

    public static void requestWebUrl(CoService service, String param) {
        CCProtocolHandler pr = service.getProtocolHandler();
        WebUrlProtocol wp = (WebUrlProtocol) pr.getCCProtocol(1395);
        wp.setParam(param);
        wp.send(3);
    }

    public static void requestGroupStatistic( int groupId) {
        CoService service = CoService.getInstance();
        CCProtocolHandler pr = service.getProtocolHandler();
        WebUrlProtocol wp = (WebUrlProtocol) pr.getCCProtocol(1395);
        wp.setGroupId(groupId);
        wp.send(21);
    }

    /**
     * param goes into extra, not param; corpId is assigned directly because it has no setter.
     */
    public static void requestApprovalUrl(int corpId, int type, int seq, int appId, int approvalFlag, String param) {
        CoService service = CoService.getInstance();
        CCProtocolHandler pr = service.getProtocolHandler();
        WebUrlProtocol wp = (WebUrlProtocol) pr.getCCProtocol(1395);
        wp.corpId = corpId;
        wp.setType(type);
        wp.setSeq(seq);
        wp.setAppId(appId);
        wp.setApprovalFlag(approvalFlag);
        wp.setExtra(param);
        // Only corpId, type, seq and an empty string are written; appId, approvalFlag and extra
        // stay on the object for onRespond.
        wp.send(7);
    }

    public static void requestIps(CoService service) {
        CCProtocolHandler pr = service.getProtocolHandler();
        WebUrlProtocol wp = (WebUrlProtocol) pr.getCCProtocol(1395);
        // Writes only the current server time in seconds.
        wp.send(12);
    }

    public static void requestContentUrl(CoService service, int type, String content, int seq) {
        CCProtocolHandler pr = service.getProtocolHandler();
        WebUrlProtocol wp = (WebUrlProtocol) pr.getCCProtocol(1395);
        wp.setType(type);
        wp.setContent(content);
        wp.setSeq(seq);
        wp.send(19);
    }

    private void setParam(String param) {
        this.param = param;
    }

    private void setType(int type) {
        this.type = type;
    }

    private void setSeq(int seq) {
        this.seq = seq;
    }

    private void setAppId(int appId) {
        this.appId = appId;
    }

    private void setApprovalFlag(int approvalFlag) {
        this.approvalFlag = approvalFlag;
    }


    private void setExtra(String extra) {
        this.extra = extra;
    }

    private void setContent(String content) {
        this.content = content;
    }

    private void setGroupId(int groupId){
        this.groupId = groupId;
    }

    @Override
    public boolean onSend(int option, PacketWriter pw) {
        boolean write = true;
        switch (option) {
            case 7:
                pw.writeInt(corpId);
                pw.writeInt(type);
                pw.writeInt(seq);
                pw.writeString("");
                AppLog.wtf("officeAssistant" , "NsGetWebUrl, onSend, 0x573-0x7, getWPUrl, type= " + type +", seq= " + seq);
                break;

            case 3:
                pw.writeText(param);
                // The seq sent is the server time in seconds; the reply's seq is logged for
                // matching.
                int seqNum = TimeUtil.getServerSeconds();
                pw.writeInt(seqNum);
                AppLog.wtf("WebBrowser", "0x573-0x3, getWPUrl, send, seq=" + seqNum + ", param=" + param);
                break;
            case 12:
                int seconds = TimeUtil.getServerSeconds();
                pw.writeInt(seconds);
                break;
            case 19:
                pw.writeInt(type);
                pw.writeString(content);
                pw.writeInt(seq);
                AppLog.verbose("debugTest", "NsGetWebUrl, onSend, " + StringUtil.join(type, content, 0));
                break;
            case 21:
                pw.writeInt(groupId);
                break;
            // Any other option writes nothing and returns false.
            default:
                write = false;
                break;
        }
        return write;
    }

    @Override
    public void onRespond(PacketReader pr) {

        byte subCmd = pr.readByte();
        switch (subCmd) {
            case 3:
                String url = pr.readString();
                int seq = pr.readInt();
                AppLog.info("WebBrowser", "0x573-0x3, getWPUrl, respond, seq=" + seq + ", url=" + url);
                WebUrlMessage pm = WebUrlMessage.create(4);
                pm.setUrl(url);
                m_service.sendPM(pm);
                break;

            case 7:
                byte result = pr.readByte();
                int requestId = pr.readInt();
                int appType = pr.readInt();
                byte number = pr.readByte();
                String[] url2s = new String[number];
                for (int i = 0; i < number; ++i) {
                    url2s[i] = pr.readString();
                }
                int seqNum = pr.readInt();
                String tag = pr.readString();

                // Fields depend on result 0 and the stored seq. With seq 3, app type and id are
                // set, and approvalFlag is kept only for app type 14 (else -1). With seq 4, extra
                // is appended to every URL, e.g. "a" plus "?x=1" gives "a?x=1".
                String suffix = "";
                pm = WebUrlMessage.create(9);
                pm.setRequestId(requestId);
                pm.setSuccess(result == 0);
                pm.setCount(number);
                if (result == 0) {
                    if (this.seq == 3) {
                        pm.setAppType(appType);
                        pm.setAppId(appId);
                        pm.setApprovalFlag(appType == 14 ? approvalFlag : -1);
                    } else if (this.seq == 4) {
                        suffix = !TextUtils.isEmpty(extra) ? extra : "";
                        pm.setAppType(appType);
                        pm.setAppId(appId);
                    }
                }
                for (int i = 0; i < number; ++i) {
                    pm.setUrlAt(i, url2s[i] + suffix);
                    AppLog.wtf("debugTest","XYZ NsGetWebUrl(onRespond) : _pm.getUrl=" + pm.getUrlAt(i));
                }
                pm.setTag(tag);
                AppLog.wtf("officeAssistant" ,"NsGetWebUrl, onRespond, 0x573-0x7, result= " + result + ", appType= " + appType + ", number= " + number + ", seq= " + seqNum + ", requestSeq= " + this.seq +
                        ", appID= " + appId + ", approvalFlag= " + approvalFlag);
                m_service.sendPM(pm);
                break;

            case 12:
                int n = pr.readByte();
                // A count of zero or below is logged and leaves the IP manager unchanged.
                if (n <= 0) {
                    AppLog.error("protocol_info", "0x573-0xc, onRespond, no IP from net");
                    break;
                }
                String[] ips = new String[n];
                for (int i = 0; i < n; i++) {
                    String ip = pr.readString();
                    if (!ip.startsWith("http")) {
                        ip = "https://" + ip;
                    }
                    ips[i] = ip;
                }
                m_service.getOfflineFileManager().getIpManager().setIps(ips);
                AppLog.wtf("protocol_info", "0x573-0xc, onRespond, ips=" + Arrays.toString(ips));
                break;
            case 19:
                // The byte code is replaced by the JSON "result" when present; if content isn't
                // valid JSON the byte code and an empty reason are kept.
                int code = pr.readByte();
                requestId = pr.readInt();
                int targetGroupId = pr.readInt();
                String content = pr.readString();
                String reason = "";
                try {
                    JSONObject obj = new JSONObject(content);
                    code = obj.optInt("result", code);
                    reason = obj.optString("desc", "");
                } catch (Exception e) {
                    // ignore
                }
                boolean success = (code == 0);
                BoardMessage bm = BoardMessage.create(8);
                bm.setSuccess(success);
                bm.setMessage(reason);
                m_service.sendPM(bm);
                if (success && targetGroupId > 0) {
                    ObjectList<Integer> gids = new ObjectList<>();
                    gids.add(targetGroupId);
                }
                AppLog.verbose("debugTest", "NsGetWebUrl, onRespond, " + StringUtil.join(success, requestId, targetGroupId, content));
                break;
            case 21:
                // The message carries the group id from the reply, while the log lines print the
                // groupId stored at request time.
                result = pr.readByte();
                int replyGroupId = pr.readInt();
                byte num = pr.readByte();
                WebUrlMessage pm2 = WebUrlMessage.create(10);
                pm2.setGroupId(replyGroupId);
                pm2.setSuccess( result == 0);
                pm2.setCount(num);
                AppLog.debug("NsGetWebUrl SUB_GROUP_STATISTIC_OPT response : result =" + result + ",groupId = " + groupId + ",num = " + num);
                for (int j = 0; j < num; j++){
                    // Statistic URLs are read as text, while case 7 reads its URLs with
                    // readString.
                    String un = pr.readText();
                    pm2.setUrlAt(j , un);
                    AppLog.debug("NsGetWebUrl SUB_GROUP_STATISTIC_OPT response : result =" + result + ",groupId = " + groupId + ",i = " + j + ",url = " + un);
                }
                m_service.sendPM(pm2);
                break;
        }
    }
}
