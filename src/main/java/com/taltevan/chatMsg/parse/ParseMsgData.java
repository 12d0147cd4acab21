/*
 * Collects the result of decoding one chat message: display text, a parallel plain text, spans
 * whose ranges index the display text, and side lists of image names, ints, strings and extras.
 * Segment parsers add to it through appendText and addSpan. Plain mode lets a parser write display
 * text without touching plain text, and the parser then adds a short plain form itself. append
 * merges a nested decode by shifting its spans. toBytes serializes the spans, and getDisplayText
 * and getSummaryText build short strings from the audio, call, snapchat or plain-text state.
 */
package com.taltevan.chatMsg.parse;

import android.text.TextUtils;

import com.taltevan.chatMsg.SpanData.CallTypes;
import com.taltevan.chatMsg.SpanData.SpanItem;
import com.taltevan.core.CoService;
import com.taltevan.misc.ArrayUtil;
import com.taltevan.misc.ByteArrayBuilder;
import com.taltevan.misc.CollectionUtil;
import com.taltevan.misc.EmoticonUtils;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.TaltevanLog;

import im.taltevan.R;

import java.util.ArrayList;
import java.util.LinkedList;

public class ParseMsgData {

	private String text = "";
	/**
	 * Created in the constructor and never replaced, so it is never null. The other lists are
	 * created only on their first add, so their getters may return null.
	 */
	private ArrayList<SpanItem> spans = null;
	private ArrayList<String> imageNames = null;
	/**
	 * ImageSegParser2 stores here a file's base name mapped to its suffix, for example "abc" to
	 * ".png".
	 */
	private IndexedMap<String, String> extras = null;
	private String audioPath = null;
	private String mediaUrl = null;
	/**
	 * -1 until setMedia is called.
	 */
	private int mediaType = -1;
	private String mediaKey = "";
	private int subType = 0; //1、2表示通话消息,0表示普通消息
	private ArrayList<Integer> intValues = null;
	private ArrayList<String> stringList = null;
	private int maxDuration = 0;
	private int callDuration = 0;
	/**
	 * -1 means no call type. Any other value is used as an index into CallTypes.names.
	 */
	private int callType = -1;
	private String plainText = ""; //消息的纯文本格式
	private boolean plainMode = false; //为true时不向纯文本追加内容
	private IdCounter idCounter = null; //id计数器
	private boolean extraFlag = false;
	private boolean snapchat = false;
	private boolean snapchatOutgoing = false;
	private boolean audioText = false; //true mean audio show text

	public ParseMsgData() {
		spans = new ArrayList<>();
		idCounter = new IdCounter();
	}

	public void setText( String text ) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	/**
	 * Keeps the largest value seen. For example, 30 followed by 20 leaves 30.
	 */
	public void setMaxDuration( int maxDuration ) {
		if( this.maxDuration < maxDuration ) {
			this.maxDuration = maxDuration;
		}
	}

	public int getMaxDuration() {
		return maxDuration;
	}

	public void setCallDuration( int callDuration ) {
		this.callDuration = callDuration;
	}

	public void setCallType( int callType ) {
		this.callType = callType;
	}

	public int getCallType() {
		return callType;
	}

	public void setSnapchat( boolean b ) {
		snapchat = b;
	}

	public boolean isSnapchat() {
		return snapchat;
	}

	public void setSnapchatOutgoing( boolean b ) {
		snapchatOutgoing = b;
	}

	public void addSpan( SpanItem span ) {
		spans.add( span );
	}

	/**
	 * A null or empty list is ignored.
	 */
	public void addSpans( ArrayList<SpanItem> list ) {
		if( list != null && list.size() > 0 ) {
			spans.addAll( list );
		}
	}

	/**
	 * Span offsets from other are shifted by the current text length, e.g. with 10 chars already,
	 * 0–3 becomes 10–13. The span objects themselves are changed. Outside plain mode other's
	 * plainText is joined to the current one.
	 */
	public void append( ParseMsgData other ) {
		int extra = text.length();
		text += other.getText();
		if( !plainMode ) {
			plainText += other.getPlainText();
		}

		ArrayList<SpanItem> spans = other.spans;
		if( spans != null ) {
			int count = spans.size();
			for( int i = 0; i < count; ++i ) {
				SpanItem span = spans.get( i );
				//这里要计算偏移量
				int start = span.getStart() + extra;
				int end = span.getEnd() + extra;
				span.setRange( start, end );
				addSpan( span );
			}
		}

		// Image names, int values and strings are appended in order. An audio path in other
		// replaces this one, while other's media, extras, call data and flags are not carried
		// over.
		ArrayList<String> list = other.imageNames;
		if( list != null ) {
			int count = list.size();
			for( int i = 0; i < count; ++i ) {
				addImageName( list.get( i ) );
			}
		}

		if( other.audioPath != null ) {
			setAudioPath( other.audioPath );
		}

		ArrayList<Integer> arr = other.intValues;
		if( arr != null ) {
			int count = arr.size();
			for( int i = 0; i < count; ++i ) {
				addIntValue( arr.get( i ) );
			}
		}

		if( !CollectionUtil.isEmpty( other.stringList ) ) {
			for( int i = 0; i < other.stringList.size(); ++i ) {
				addString( other.stringList.get( i ) );
			}
		}
	}

	public void setAudioPath( String audioPath ) {
		this.audioPath = audioPath;
	}

	public void setAudioText( boolean audioText ) {
		this.audioText = audioText;
	}

	public void addImageName( String imageName ) {
		if( imageNames == null ) {
			imageNames = new ArrayList<String>();
		}
		imageNames.add( imageName );
	}

	public void addIntValue( int value ) {
		if( intValues == null ) {
			intValues = new ArrayList<Integer>();
		}
		intValues.add( value );
	}

	public IndexedMap<String, String> getExtras() {
		return extras;
	}

	/**
	 * A null or empty key or value is ignored, so the map is only created on the first usable
	 * pair.
	 */
	public void putExtra( String key, String value ) {
		if( key == null || value == null || key.equals( "" ) || value.equals( "" ) ) {
			return;
		}
		if( extras == null ) {
			extras = new IndexedMap<>();
		}
		extras.put( key, value );
	}

	/**
	 * Returns "" rather than null when there is no map, no key, or no entry for the key.
	 */
	public String getExtra( String key ) {
		String value = "";
		if( extras != null && key != null ) {
			value = extras.get( key );
			if( value == null ) {
				value = "";
			}
		}
		return value;
	}

	public void setMedia( int type, String url, String key ) {
		mediaType = type;
		mediaUrl = url;
		mediaKey = key;
	}

	public String getMediaUrl() {
		return mediaUrl == null ? "" : mediaUrl;
	}

	public int getMediaType() {
		return mediaType;
	}

	public String getMediaKey() {
		return mediaKey;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public void setSubType( int subType ) {
		this.subType = subType;
	}

	public ArrayList<String> getImageNames() {
		return imageNames;
	}

	public ArrayList<Integer> getIntValues() {
		return intValues;
	}

	public ArrayList<String> getStringList() {
		return stringList;
	}

	public void addString( String data ) {
		if( this.stringList == null ) {
			this.stringList = new ArrayList<>();
		}
		stringList.add( data );
	}

	/**
	 * Returns null, not an encoded zero count, when there are no spans.
	 */
	public byte[] toBytes() {
		if( spans == null || spans.size() == 0 ) {
			return null;
		}

		ArrayList<SpanItem> spans = this.spans;
		ByteArrayBuilder builder = new ByteArrayBuilder();
		//先写入数量
		builder.writeInt( spans.size() );
		for( SpanItem span : spans ) {
			byte[] temp = span.getBytes();
			//每个span前写入其长度
			builder.writeInt( temp.length );
			builder.writeBytes( temp );
		}
		return builder.toByteArray();
	}

	/**
	 * Checks in this order: snapchat, then a non-empty audio path, then call subtypes 1 and 2, and
	 * otherwise the plain text with image and face markers replaced by localized labels. The audio
	 * text is appended after the record label only when audioText is set.
	 */
	public String getDisplayText( CoService service )
	{
		String disp = null;
		if( snapchat ) {
			if( snapchatOutgoing ) {
				disp = service.getStringRes(R.string.you_send_a_snapchat);
			} else {
				disp = service.getStringRes(R.string.you_receive_a_snapchat);
			}
		} else if( !TextUtils.isEmpty( audioPath ) ) {
			disp = "[" + service.getResources().getString( R.string.record ) + "]";
			TaltevanLog.trace("mirror_zh", "ParseMsgData:getOriginalStrDisplay:327:mIsAudioText=" + audioText);
			if( audioText) {
				if(!TextUtils.isEmpty(plainText))
				{
					disp += plainText;
				}
			}

		} else if(subType ==1 || subType ==2) {
			disp="";
			// Types 0–18 get the real-time-call label and 19–29 the video-call label. Other values
			// leave disp empty before the name is added.
			if ((callType >= 0 && callType <= 7) || (callType >= 16 && callType <= 18)) {
				disp = "[" + service.getResources().getString(R.string.real_time_call) + "] ";
			} else if (callType >= 8 && callType <= 15) {
				disp = "[" + service.getResources().getString(R.string.real_time_call) + "] ";
			} else if(callType >= 19 && callType <= 29) {
				disp = "[" + service.getResources().getString(R.string.video_call) + "]";
			}
			if(callType!=-1) {
				// The name comes from CallTypes.names[callType]. Types 6, 7, 19 and 20 also get
				// the formatted call duration.
				disp += CallTypes.names[callType];
				if(ArrayUtil.contains(callType, 6, 7, 19, 20))
					disp += TimeUtil.formatHourMinute(callDuration);
			}
		} else {
			String oriString = plainText;
			TaltevanLog.verbose( "ParseMsgData oriString = " + oriString );
			// Three marker forms are replaced. "@!#2&…#!@" with only word characters, $, #, = or -
			// inside is matched first. Then the same prefix with any characters, matched
			// non-greedily. Then "@!#21&…#!@", which also allows %, becomes the face label.
			disp = oriString.replaceAll("@!#[2]&[\\w\\$\\#\\=\\-]+#!@", "[" + service.getResources().getString(R.string.photo)+"]");
			disp = disp.replaceAll("@!#2&[\\w\\W]+?#!@", "[" + service.getStringRes(R.string.photo) + "]");
			disp = disp.replaceAll("@!#21&[\\w\\$\\#\\=\\-\\%]+#!@", "[" + service.getStringRes(R.string.my_face_expression) + "]");
			disp = EmoticonUtils.replaceEmoticons(service,disp,false);
		}
		return disp;
	}

	/**
	 * Like getDisplayText, with these differences: there is no snapchat case, and an audio path
	 * only has to be non-null rather than non-empty. Every label is wrapped in U+202C (pop
	 * directional formatting), all call subtypes use the real-time-call label, only types 6 and 7
	 * get a duration, and the plain-text form is cut to its first 100 characters.
	 */
	public String getSummaryText( CoService service ) {
		String disp;
		if( audioPath != null )
			disp = "\u202C[" + service.getResources().getString( R.string.record ) + "]\u202C";
		else if(subType==1 || subType==2) {
			disp = "\u202C[" + service.getResources().getString(R.string.real_time_call) + "]\u202C";
			if( callType != -1) {
				disp += CallTypes.names[callType];
				if(callType==6 || callType==7)
					disp += TimeUtil.formatHourMinute(callDuration);
			}
		} else {
			disp = plainText.replaceAll("@!#[2]&[\\w\\$\\#\\=\\-]+#!@", "\u202C["+service.getResources().getString(R.string.photo)+"]\u202C");
			disp = disp.replaceAll("@!#21&[\\w\\$\\#\\=\\-\\%]+#!@", "\u202C[" + service.getResources().getString(R.string.my_face_expression) + "]\u202C");
			disp = EmoticonUtils.replaceEmoticons(service, disp,true);
			if( disp.length() > 100 ) {
				disp = disp.substring( 0, 100 );
			}
		}
		return disp;
	}

	/**
	 * Message types 3 and below, including negative ones, count as short.
	 */
	public static boolean isShortType( int msgType ) {
		return msgType <= 3;
	}

	/**
	 * While plain mode is on, appendText changes only the display text, and append skips joining
	 * the plain text.
	 */
	public void setPlainMode( boolean on ) {
		plainMode = on;
	}

	public boolean isPlainMode() {
		return plainMode;
	}

	public String getPlainText() {
		return plainText;
	}

	public void setPlainText( String plainText ) {
		this.plainText = plainText;
	}

	/** The web file id of the message (field 1 of its file info); -1 when it has none. */
	public int getFileId() {
		// Also gives -1 when splitInfo returns null or field 1 is not a number.
		String[] info = WebFileParser.splitInfo( mediaUrl );
		try {
			return info == null ? -1 : Integer.parseInt( info[1] );
		} catch( NumberFormatException e ) {
			return -1;
		}
	}

	/** Nothing could be read from the message: no text, span, picture, voice or file. */
	public boolean isInvalid() {
		// Image names count only by whether the list exists, since it is created on the first add.
		return TextUtils.isEmpty( text ) && spans.isEmpty() && imageNames == null
				&& TextUtils.isEmpty( audioPath ) && TextUtils.isEmpty( mediaUrl );
	}

	public IdCounter getIdCounter() {
		return idCounter;
	}

	public static class IdCounter {
		private int count = 0;
		private LinkedList<Integer> ids = null;

		IdCounter() {
			ids = new LinkedList<Integer>();
		}

		/**
		 * Pre-increment, so the first id is 1.
		 */
		public int next() {
			return ++count;
		}
	}
}
