package com.taltevan.processPM;

import android.os.Bundle;

/**
 * Command type 42. Speaker uids are keyed "speaking_uid"+index, and their count is stored
 * separately in "speaking_number".
 */
public class SpeakingPM extends SubCmdMessage {
    public static SpeakingPM createWithSubCmd(int subCmd) {
        SpeakingPM cmd = new SpeakingPM(42);
        cmd.setSubCMD(subCmd);
        return cmd;
    }
    
    public void setSpeakingUid(int index, int uid) {
    	m_bundle.putInt("speaking_uid"+index, uid);
    }
    public void setSpeakingNumber(int number) {
    	m_bundle.putInt("speaking_number", number);
    }
    
    public int getSpeakingUid(int index) {
    	return m_bundle.getInt("speaking_uid"+index);
    }
    public int getSpeakingNumber() {
    	return m_bundle.getInt("speaking_number");
    }

	public void setSecond(int second) {
		m_bundle.putInt("2", second);
	}
	public void setThird(int third) {
		m_bundle.putInt("3", third);
	}
	public int getSecond() {
		// The explicit default 0 matches what an unset int would return anyway.
		return m_bundle.getInt("2", 0);
	}
	public int getThird() {
		return m_bundle.getInt("3", 0);
	}

	public void setLabel(String label) {
		m_bundle.putString("0", label);
	}

	public String getLabel() {
		return m_bundle.getString("0");
	}

    public static SpeakingPM fromBundle(Bundle bundle) {
        return new SpeakingPM(bundle);
    }
    
	private SpeakingPM(int cmdType) {
		super(cmdType);
	}
    private SpeakingPM(Bundle bundle) {
        super(bundle);
    }

    // ---- accessors used by the callers: the volumes and the signal on keys of their own ("s/" + field), the
    // speakers (sub 2, from the engine to the conference screen) on the keys above (speaking_uid+i, speaking_number)

    public void setRecvVolume(int value) {
        m_bundle.putInt("s/recvVolume", value);
    }

    public void setSendVolume(int value) {
        m_bundle.putInt("s/sendVolume", value);
    }

    public void setUid(int index, int value) {
        m_bundle.putInt("speaking_uid" + index, value);
    }

    public void setUidCount(int value) {
        m_bundle.putInt("speaking_number", value);
    }

    /**
     * The conference screen's name for sub 1's label (setLabel): the call's elapsed time, which the
     * call timer sends each second and the screen shows in its hint line.
     */
    public String getPeerName() {
        return m_bundle.getString("0");
    }

    public int getSignalLevel() {
        return m_bundle.getInt("s/signalLevel");
    }

    public int getSpeakerCount() {
        return m_bundle.getInt("speaking_number");
    }

    public String getSpeakerId(int index) {
        return String.valueOf(m_bundle.getInt("speaking_uid" + index));
    }
}
