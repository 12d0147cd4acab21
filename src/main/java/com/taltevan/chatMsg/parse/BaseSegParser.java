/*
 * Appends text to display text, and to plain text outside plain mode.
 */
package com.taltevan.chatMsg.parse;

class BaseSegParser {

	static void appendText( String text, ParseMsgData data ) {
		data.setText( data.getText() + text );
		if( !data.isPlainMode() ) {
			data.setPlainText( data.getPlainText() + text );
		}
	}

}
