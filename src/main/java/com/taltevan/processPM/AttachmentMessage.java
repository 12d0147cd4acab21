package com.taltevan.processPM;

import android.os.Bundle;
import com.taltevan.objects.other.WebAttachment;
import java.util.List;
import com.taltevan.objects.other.WebDataHolder;

public class AttachmentMessage extends SubCmdMessage {

    private AttachmentMessage(int cmd) {
        super(cmd);
    }

    private AttachmentMessage(Bundle bundle) {
        super(bundle);
    }

    public static AttachmentMessage create(int sub) {
        AttachmentMessage pm = new AttachmentMessage(PM_WEB_ATTACH);
        pm.setSubCMD(sub);
        return pm;
    }

    /** Sub 1: download the attachment the holder describes. */
    public static AttachmentMessage fromDataHolder(WebDataHolder holder) {
        AttachmentMessage pm = create(1);
        pm.setHolder(holder);
        return pm;
    }

    /** The file page's tag-0 button, as fromDataHolder: the download the service handles (sub 1). */
    public static AttachmentMessage createForward(WebDataHolder holder) {
        return fromDataHolder(holder);
    }

    /** Sub 0 back to the screens: the paths queued for upload. */
    public static AttachmentMessage create(List<String> paths) {
        AttachmentMessage pm = create(0);
        pm.putObject("s/paths", paths);
        return pm;
    }

    /** Sub 0 back to the screens: the upload of fileId ended (result code, holder, progress). */
    public static AttachmentMessage create(String fileId) {
        AttachmentMessage pm = create(0);
        pm.setFileId(fileId);
        return pm;
    }

    public static AttachmentMessage fromBundle(Bundle bundle) {
        return new AttachmentMessage(bundle);
    }

    // ---- accessors used by the callers, one bundle key each ("s/" + field + "/" + index...)

    public void setAttachment(WebAttachment value) {
        putObject("s/attachment", value);
    }

    public void setCount(int value) {
        m_bundle.putInt("s/count", value);
    }

    public void setDataHolder(WebDataHolder value) {
        setHolder(value);
    }

    public void setFileId(String value) {
        m_bundle.putString("s/fileId", value);
    }

    public void setFileId(int value) {
        setFileId(String.valueOf(value));
    }

    public void setFileIdAt(int index, int value) {
        m_bundle.putString("s/fileId" + "/" + index, String.valueOf(value));
    }

    public void setHolder(WebDataHolder value) {
        putObject("s/holder", value);
    }

    public void setMax(int value) {
        m_bundle.putInt("s/max", value);
    }

    public void setPath(String value) {
        m_bundle.putString("s/path", value);
    }

    public void setPathAt(int index, String value) {
        m_bundle.putString("s/path" + "/" + index, value);
    }

    public void setProgress(int value) {
        m_bundle.putInt("s/progress", value);
    }

    public void setResultCode(int value) {
        m_bundle.putInt("s/resultCode", value);
    }

    /** The attachment's file id (setFileId), as the detail page compares it. */
    public String getAttachId() {
        return getFileId();
    }

    public WebAttachment getAttachment() {
        return (WebAttachment) getObject("s/attachment");
    }

    public int getResultCode() {
        return m_bundle.getInt("s/resultCode");
    }

    public int getCount() {
        return m_bundle.getInt("s/count");
    }

    /** The attachment's file id, kept as text whichever setter wrote it. */
    public String getFileId() {
        return m_bundle.getString("s/fileId");
    }

    public String getFileIdAt(int index) {
        return m_bundle.getString("s/fileId" + "/" + index);
    }

    public WebDataHolder getHolder() {
        return (WebDataHolder) getObject("s/holder");
    }

    /** Sub 9: the preview path (setPath) shown as the file's label. */
    public String getLabel() {
        return m_bundle.getString("s/path");
    }

    public String getPathAt(int index) {
        return m_bundle.getString("s/path" + "/" + index);
    }

    public List<String> getPaths() {
        return (List<String>) getObject("s/paths");
    }
}
