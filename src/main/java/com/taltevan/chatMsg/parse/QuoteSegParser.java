/*
 * Renders a quote segment as a framed block with three parts. First a header with a background
 * span, then the quoted content decoded by SegmentDecoder at level+1, then a closing line. When
 * level is 1 or more, quotes inside the content are replaced by a "[引用]" text segment before
 * decoding, which caps the nesting. Plain mode stays on for the whole block, so the inner plain
 * text is not joined and only "[引用]" is added at the end. The QuoteSpan's ranges are set last,
 * once the final text length is known.
 */
package com.taltevan.chatMsg.parse;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.SpanData.QuoteBackgroundSpan;
import com.taltevan.chatMsg.SpanData.QuoteSpan;
import com.taltevan.chatMsg.SpanData.SpanItem;
import com.taltevan.chatMsg.format.RichTextBuilder;
import com.taltevan.misc.ByteArrayBuilder;
import com.taltevan.misc.StringUtil;
import com.taltevan.misc.TaltevanLog;

import java.util.ArrayList;

public class QuoteSegParser extends BaseSegParser {

	/**
	 * Replacement happens once level + 1 reaches this value, that is, at level 1 and deeper.
	 */
	private static int minQuoteLevel = 2;

	public static void parse( RawSegment seg, ParseMsgData data, int start, ChatMessage msg, boolean lastInMsg,
			int level ) {
		data.setPlainMode( true );

		QuoteSpan span = new QuoteSpan();
		span.setLevel( level );
		span.setId( data.getIdCounter().next() );
		//颜色逐渐变灰
		int color = getQuoteColor( level );
		span.setColor( color );
		data.addSpan( span );

		Context context = msg.getService().getApplicationContext();
		String str = data.getText();
		String prefix = "";
		// A newline is added only if there is earlier text that does not end a line. After it come
		// a full-width-space line, the "引用: " label, and a run of full-width spaces that gets
		// shorter as the level rises.
		if( !TextUtils.isEmpty( str ) && !str.endsWith( "\n" ) ) {
			prefix = "\n"; //换行
		}
		prefix += "\u3000" + "\n" + "引用: ";
		//计算max width
		prefix += StringUtil.repeat( "\u3000", SpanItem.getMaxWidth( context ) - level - 3 ) + "\n";
		QuoteBackgroundSpan back = new QuoteBackgroundSpan(color);
		// The background span covers only the header, from start to contentStart.
		int contentStart = start + prefix.length();
		back.setRange( start, contentStart );
		data.addSpan( back );
		appendText( prefix, data );

		byte[] bytes = seg.data;
		int actualLevel = level + 1;
		if( actualLevel >= minQuoteLevel ) {
			ArrayList<RawSegment> list = SegmentDecoder.splitSegments( seg.data );
			ByteArrayBuilder builder = new ByteArrayBuilder();
			byte[] temp = null;
			if( list != null && list.size() != 0 ) {
				for( int i = 0; i < list.size(); ++i ) {
					//嵌套的引用替换为文字
					if( list.get( i ).type == 16 ) {
						if( temp == null ) {
							ByteArrayBuilder builder2 = new ByteArrayBuilder();
							RichTextBuilder.write( "[引用]", builder2 );
							temp = builder2.toByteArray();
						}
						builder.writeBytes( temp );
					} else {
						builder.writeByte( (byte)list.get( i ).getType() );
						builder.writeBytes( list.get( i ).getLengthField() );
						builder.writeBytes( list.get( i ).getData() );
					}
				}
			}
			bytes = builder.toByteArray();
		}
		// The inner data is decoded on its own, and append then shifts its spans past the header.
		ParseMsgData innerData = SegmentDecoder.decode( bytes, msg, actualLevel );
		data.append( innerData );
		prefix = "\n" + "\u3000";
		appendText( prefix, data );

		if( !lastInMsg ) {
			appendText( "\n", data );
		}
		data.setPlainMode( false );
		data.setPlainText( data.getPlainText() + "[引用]" );
		// end is taken after the closing line and the optional newline, so both fall inside the
		// span and its content range.
		int end = data.getText().length();
		span.setRange( start, end );
		span.setContentRange( contentStart, end );
		TaltevanLog.info( "QuoteSegParser, parse, contentRange=" + contentStart + "," + end );
	}

	/**
	 * Subtracts 15 per level from each channel, with 0 as the floor. For example, at level 2 red
	 * goes from 0xf6 (246) to 216.
	 */
	private static int getQuoteColor( int level ) {
		int color = 0xfff6f8f7;
		int red = Color.red( color );
		int green = Color.green( color );
		int blue = Color.blue( color );
		for( int i = 0; i < level; ++i ) {
			red = red > 15 ? red - 15 : 0;
			green = green > 15 ? green - 15 : 0;
			blue = blue > 15 ? blue - 15 : 0;
		}
		color = Color.rgb( red, green, blue );
		return color;
	}
}
