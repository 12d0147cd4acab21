/*
 * Builds and reads QR-code process messages, each carrying the command type PM_QR_CODE and a
 * sub-command number, with its fields stored in the inherited m_bundle under keys "1/" to "7/".
 * Sub-command 1 carries one or two strings. Sub-commands 2 to 5 each have a request factory, which
 * puts a text under "3/", and a result factory, which puts a success flag under "6/" and, on
 * failure only, a message under "5/". A receiver rebuilds the message with fromBundle and reads
 * the same keys back.
 */
package com.taltevan.processPM;

import android.os.Bundle;

import com.taltevan.core.CoService;

import im.taltevan.R;

public class QrCodeResultPM extends SubCmdMessage{
	/**
	 * Writes only "1/", so getSecond on a message built here returns null because "2/" is never
	 * written.
	 */
	public static QrCodeResultPM createWithFirst(String first) {
		QrCodeResultPM pm = QrCodeResultPM.createWithSubCmd(1);
		pm.setFirst(first);
		return pm;
	}
	/**
	 * setSecond is private, so this factory is the only shown way to put a value under "2/".
	 */
	public static QrCodeResultPM createWithFirstAndSecond(String first, String second) {
		QrCodeResultPM pm = QrCodeResultPM.createWithSubCmd(1);
		pm.setFirst(first);
		pm.setSecond(second);
		return pm;
	}
	public static QrCodeResultPM createSecondType(String text) {
		QrCodeResultPM res = QrCodeResultPM.createWithSubCmd(2);
		res.setThird(text);
		return res;
	}
	public static QrCodeResultPM createThirdType(String text) {
		QrCodeResultPM res = QrCodeResultPM.createWithSubCmd(3);
		res.setThird(text);
		return res;
	}
	public static QrCodeResultPM createSecondTypeResult(boolean success, String msg) {
		QrCodeResultPM res = QrCodeResultPM.createWithSubCmd(2);
		res.setSixth(success);
		if (!success) {
			// TextUtils.isEmpty treats null and "" alike, so an empty msg is replaced by the
			// localized qr_code_invalid text and a failed result always carries a message. A
			// successful result has no "5/" entry, and its getFifth returns null. The fallback
			// needs CoService.getInstance() to be available.
			res.setFifth(android.text.TextUtils.isEmpty(msg) ? CoService.getInstance().getStringRes(R.string.qr_code_invalid) : msg);
		}

		return res;
	}
	public static QrCodeResultPM createThirdTypeResult(boolean success, String msg) {
		QrCodeResultPM res = QrCodeResultPM.createWithSubCmd(3);
		res.setSixth(success);
		if (!success) {
			res.setFifth(android.text.TextUtils.isEmpty(msg) ? CoService.getInstance().getStringRes(R.string.qr_code_invalid) : msg);
		}

		return res;
	}
	public static QrCodeResultPM createFourthType(String text) {
		QrCodeResultPM res = QrCodeResultPM.createWithSubCmd(4);
		res.setThird(text);
		return res;
	}
	public static QrCodeResultPM createFifthType(String itemId) {
		QrCodeResultPM res = QrCodeResultPM.createWithSubCmd(5);
		res.setThird(itemId);
		return res;
	}
	public static QrCodeResultPM createFourthTypeResult(boolean success, String msg) {
		QrCodeResultPM res = QrCodeResultPM.createWithSubCmd(4);
		res.setSixth(success);
		if (!success) {
			res.setFifth(android.text.TextUtils.isEmpty(msg) ? CoService.getInstance().getStringRes(R.string.qr_code_invalid) : msg);
		}

		return res;
	}
	public static QrCodeResultPM createFifthTypeResult(boolean success, String msg) {
		QrCodeResultPM res = QrCodeResultPM.createWithSubCmd(5);
		res.setSixth(success);
		if (!success) {
			res.setFifth(android.text.TextUtils.isEmpty(msg) ? CoService.getInstance().getStringRes(R.string.qr_code_invalid) : msg);
		}

		return res;
	}

	/**
	 * Each factory above goes through here, which pairs PM_QR_CODE with the given sub-command
	 * before any field is set.
	 */
	public static QrCodeResultPM createWithSubCmd(int subcmd) {
		QrCodeResultPM cmd = new QrCodeResultPM(PM_QR_CODE);
		cmd.setSubCMD(subcmd);
		return cmd;
	}
    /**
     * Wraps a received bundle so the getters read whatever keys the sender wrote.
     */
    public static QrCodeResultPM fromBundle(Bundle bundle) {
        return new QrCodeResultPM(bundle);
    }
    
	private QrCodeResultPM(int cmdType) {
		super(cmdType);
	}
    private QrCodeResultPM(Bundle bundle) {
        super(bundle);
    }
    private void setSecond(String second) {
    	m_bundle.putString("2/", second);
    }
    public String getSecond() {
    	return m_bundle.getString("2/");
    }
    public void setFirst(String first) {
    	m_bundle.putString("1/", first);
    }
    public String getFirst() {
    	return m_bundle.getString("1/");
    }

    private void setThird(String second) {
    	m_bundle.putString("3/", second);
    }
    public String getThird() {
    	return m_bundle.getString("3/");
    }

	public void setFourth(byte fourth) {
		m_bundle.putByte("4/", fourth);
	}

	public void setFifth(String fifth) {
		m_bundle.putString("5/", fifth);
	}

	public String getFifth() {
		return m_bundle.getString("5/");
	}

	private void setSixth(boolean success) {
		m_bundle.putBoolean("6/", success);
	}

	/**
	 * Bundle.getBoolean yields false when "6/" is absent, so a message from a request factory
	 * reads as a failure.
	 */
	public boolean getSixth() {
		return m_bundle.getBoolean("6/");
	}

	public void setSeventh(String from) {
		m_bundle.putString("7/", from);
	}

	public String getSeventh() {
		return m_bundle.getString("7/");
	}
}
