/*
 * Carries the server's log-collection requests under protocol 1653 and the client's replies. A
 * request with sub-command 0 brings a task id and a time range text; the client acknowledges the
 * task with sub-command 0 and sets the statistics range from the parsed pair. Sub-command 4 names
 * a file, which the client requests back, and its state byte sets or clears the range.
 * sendLogCommand sends a key and a value under sub-command 2, and the result byte is shown to the
 * user as a text message.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.StatsHelper;
import com.taltevan.misc.TimeRangeParser;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;

public class UploadLogProtocol extends BaseProtocol2 {
    private int taskId = -1;        // 收到的日志查询请求Id
    private String fileName = "";   // 收到的文件名
    private String key = "";
    private String value = "";

    public UploadLogProtocol(CoService service) {
        super(1653, service);
    }

    /**
     * Looks up the registered instance again rather than using this, stores the id in it and
     * sends; requestFile works the same way.
     */
    private void requestLog(int _id) {
        UploadLogProtocol ulp = (UploadLogProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(1653);
        ulp.setTaskId(_id);
        ulp.send(0);
    }

    private void requestFile(String fileName) {
        UploadLogProtocol ulp = (UploadLogProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(1653);
        ulp.setFileName(fileName);
        ulp.send(4);
    }

    public static void sendLogCommand(String key, String v) {
        UploadLogProtocol ulp = (UploadLogProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(1653);
        ulp.setKey(key);
        ulp.setValue(v);
        ulp.send(2);
    }

    private void setTaskId(int _id) {
        taskId = _id;
    }

    private void setFileName(String _name) {
        fileName = _name;
    }

    private void setKey(String _key) {
        key = _key;
    }

    private void setValue(String _v) {
        value = _v;
    }

    @Override
    public boolean onSend(int id, PacketWriter writer) {
        switch (id) {
            case 0:
                writer.writeInt(taskId);
                break;
            case 2:
                writer.writeString(key);
                writer.writeByte((byte) 3);
                writer.writeString(value);
                break;
            case 4:
                writer.writeString(fileName);
                break;
        }
        return true;
    }

    @Override
    public void onRespond(PacketReader reader) {
        int state = -1;
        byte subId = reader.readByte();
        switch(subId){
            case 2:
                // Result 0 means the command was accepted; any other value shows a retry message.
                int resultCode = reader.readByte();
                if(resultCode == 0){
                    CoService.getInstance().sendStringPM("日志指令发送成功，请稍后");
                } else {
                    CoService.getInstance().sendStringPM("日志指令发送失败，请重试");
                }
                break;
            case 0: {
                String queryInfo;
                int _id = reader.readInt();
                queryInfo = reader.readUtfString();
                // The parsed pair holds the start and end of the range, which are applied after
                // the task is acknowledged.
                int[] pair = TimeRangeParser.parse(queryInfo);
                requestLog(_id);
                StatsHelper.setRange(pair[0], pair[1]);
                TaltevanLog.debug("NsCCUploadLog, info=" + queryInfo + " stTime="
                        + pair[0] + " edTime=" + pair[1] + " _taskID=" + _id);
                break;
            }
            case 4: {
                String str = reader.readUtfString();
                // The file is requested whatever the state; state 0 applies the two intervals as
                // the range, state 1 clears it, and other values change nothing.
                state = reader.readByte();
                int interval1 = reader.readInt();
                int interval2 = reader.readInt();

                requestFile(str);
                if(state == 0) {
                    StatsHelper.setRange(interval1, interval2);
                }else if (state==1)
                {
                    StatsHelper.clear();
                }
                break;
            }
        }
    }
}
