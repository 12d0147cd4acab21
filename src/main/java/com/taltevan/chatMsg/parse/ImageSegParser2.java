package com.taltevan.chatMsg.parse;

import android.util.Log;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.SpanData.FaceSpan;
import com.taltevan.chatMsg.SpanData.FaceSpanData;
import com.taltevan.chatMsg.tag.EmojiTagBuilder;
import com.taltevan.misc.EmoticonUtils;
import com.taltevan.misc.TaltevanLog;

import java.io.UnsupportedEncodingException;

/**
 * 图片分段
 */
class ImageSegParser2 extends BaseSegParser {

	public static void parse( RawSegment seg, ParseMsgData data, int start, ChatMessage msg, boolean lastInMsg ) {
		try {
			String text = new String( seg.getData(), "GBK" );
			String[] frags = text.split( "\u0000" );
			String disp = text;
			for( int i = 0; i < frags.length; ++i ) {
				String frag = frags[i];
				if( frag.startsWith( "image\\EMOTION\\" ) ) {
					int pos = frag.lastIndexOf( '\\' );
					if( pos != -1 ) {
						frag = frag.substring( pos + 1 );
					}
					disp = EmojiTagBuilder.build(1, frag);
					FaceSpanData span = new FaceSpanData( false );
					span.setRange( start, start + disp.length() );
					span.setName( frag );
					data.addSpan( span );
				} else if( frag.startsWith( "image-emotion-" ) ) {
					if( EmoticonUtils.isFaceExist( frag ) ) {
						disp = EmojiTagBuilder.build(1, frag);
						FaceSpanData span = new FaceSpanData( false );
						span.setRange( start, start + disp.length() );
						span.setName( frag );
						data.addSpan( span );
					} else {
						TaltevanLog.verbose("ysz ImageSegParser(parse) : face not exist fn=" + frag);
						int pos = frag.lastIndexOf( "." );
						if( pos != -1 ) {
							frag = frag.substring( 0, pos );
							disp = EmojiTagBuilder.build(2, frag);
							FaceSpan span = new FaceSpan();
							span.setFileName( frags[i] );
							span.setExtraCount( msg.getExtraCount() );
							span.setTargetKey( msg.getTargetKey() );
							span.setRange( start, start + disp.length() );
							data.addSpan( span );
							data.putExtra( frag, frags[i].substring( pos ) );
						} else {
							disp = "[图片]";
						}
					}
					data.addImageName( frag );
				} else {
					if(frag.endsWith("_impic"))
					{
						frag = frag.substring(0,frag.length()-6);
					}
					int pos = frag.lastIndexOf( "." );
					if( pos != -1 ) {
						String suf = frag.substring( 0, pos );
						disp = EmojiTagBuilder.build(2, suf);
						FaceSpan span = new FaceSpan();
						span.setFileName( frag );
						span.setExtraCount( msg.getExtraCount() );
						span.setTargetKey( msg.getTargetKey() );
						span.setRange( start, start + disp.length() );
						data.addSpan( span );
						data.addImageName( suf );
						data.putExtra( suf, frag.substring( pos ) );
					} else {
						disp = "[图片]";
					}

				}
				start += disp.length();
				appendText( disp, data );
				if( i != frags.length - 1 || !lastInMsg ) {
					appendText( " ", data );
					start++;
				}
			}
		} catch( UnsupportedEncodingException e ) {
			Log.e( "ImageSegParser", "parse UnsupportedEncodingException" );
		}
	}

}
