/*
 * Decodes a location segment's JSON into a LocationSpan and shows a short place name for it in the
 * display text. The JSON string is read through a shared static PacketReader. If parsing fails,
 * the coordinates stay at zero and the text fields stay empty. The span covers the shown name,
 * while the plain text gets "[位置]" plus the name, added once plain mode is off.
 */
package com.taltevan.chatMsg.parse;

import android.text.TextUtils;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.SpanData.LocationSpan;
import com.taltevan.net.PacketReader;

import org.json.JSONObject;

class LocationSegParser extends BaseSegParser {

	private static PacketReader reader = null;

	public static void parse( RawSegment seg, ParseMsgData data, int start, ChatMessage msg ) {
		data.setPlainMode( true );
		if( reader == null ) {
			reader = new PacketReader( null );
		}
		reader.setBuffer( seg.getData() );
		String str = reader.readJsonString();
		double latitude = 0.0d;
		double longitude = 0.0d;
		String country = "";
		String province = "";
		String city = "";
		String district = "";
		String street = "";
		String place = "";
		try {
			JSONObject js = new JSONObject( str );
			latitude = js.optDouble("latitude");
			longitude = js.optDouble("longitude");
			country = js.optString("country");
			province = js.optString("province");
			city = js.optString("city");
			district = js.optString("district");
			street = js.optString("street");
			place = js.optString("placeName");
		} catch( Exception e ) {
			e.printStackTrace();
		}
		// Each text field is forced to a non-null string before it is stored and joined, so
		// pickPlaceName and the span always get strings.
		if( country == null ) {
			country = "";
		}
		if( province == null ) {
			province = "";
		}
		if( city == null ) {
			city = "";
		}
		if( district == null ) {
			district = "";
		}
		if( street == null ) {
			street = "";
		}
		if( place == null ) {
			place = "";
		}

		LocationSpan span = new LocationSpan();
		span.setLongitude( longitude );
		span.setLatitude( latitude );
		span.setCountry( country );
		span.setProvince( province );
		span.setCity( city );
		span.setDistrict( district );
		span.setStreet( street );
		span.setPlaceName( place );

		String placeName = pickPlaceName( district, street, place );
		span.setRange( start, start + placeName.length() );
		data.addSpan( span );

		start = start + placeName.length();
		appendText( placeName, data );

		// Plain mode kept appendText away from the plain text, so the plain form is written once
		// here with its own prefix.
		data.setPlainMode( false );
		data.setPlainText( data.getPlainText() + "[位置]" + placeName );
	}

	/**
	 * Picks the shown name: district plus place when both are set, otherwise district plus street
	 * when the district is set, otherwise the place alone, otherwise the street. For example,
	 * district "Haidian" with an empty place and street "Main St" gives "HaidianMain St".
	 */
	private static String pickPlaceName( String district, String street, String place ) {
		if (!TextUtils.isEmpty(district)) if (!TextUtils.isEmpty(place)) street = district + place;
		else street = district + street;
		else if (!TextUtils.isEmpty(place)) street = place;
		return street;
	}
}
