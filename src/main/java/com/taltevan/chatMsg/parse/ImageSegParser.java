/*
 * Decodes an image segment whose string is a JSON array of image entries. Each entry yields an
 * emoji tag in the text and usually a span over it. The tag is chosen by imageMode and the shape
 * of the file name: custom emoji, built-in face, or ordinary picture. Entries are separated by
 * spaces. currLength is advanced with every append so that each span's range matches its place in
 * info's text.
 */
package com.taltevan.chatMsg.parse;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.SpanData;
import com.taltevan.chatMsg.tag.EmojiTagBuilder;
import com.taltevan.misc.EmoticonUtils;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ImageSegParser extends BaseSegParser
{
	private static PacketReader decoder = null;

	public static void parse(RawSegment segment, ParseMsgData info, int currLength, ChatMessage msg, boolean isLastSegment)
	{
		if(decoder == null)
		{
			decoder = new PacketReader(null);
		}
		decoder.setBuffer (segment.getData());

		String jsonStr = decoder.readString();
		try {
			JSONArray array = new JSONArray(jsonStr);
			String showTxt = "";
			for(int i=0;i<array.length();i++) {
				JSONObject json = array.getJSONObject(i);
				showTxt = "";
				// Version 1 and every other version take the same path.
				switch (json.optInt("version")){
					case 1:
					default:
						int imageSize = json.optInt("imageSize",0);
						// 文件全名
						String fileName = json.optString("name");
						int imageMode = json.optInt("imageMode",0);
						// Mode 1 is a custom emoji. The name up to the last dot becomes the tag
						// name, and the extension with its dot is stored as an extra under that
						// name. A name without a dot adds nothing.
						if(imageMode == 1){
							int idx = fileName.lastIndexOf(".");
							if(idx != -1){
								String imageName = fileName.substring(0,idx);
								showTxt = EmojiTagBuilder.build(21, imageName);

								SpanData.ImageSpanItem ifs = new SpanData.ImageSpanItem();
								ifs.setFileName(fileName);
								ifs.setExtraCount(msg.getExtraCount());
								ifs.setTargetKey(msg.getTargetKey());
								ifs.setImageSize(imageSize);
								ifs.setRange(currLength,currLength + showTxt.length());
								msg.setUserEmoji(true);
								info.addSpan(ifs);
								info.addImageName(imageName);
								info.putExtra(imageName, fileName.substring(idx));
							}
						} else if (imageMode == 0) {
							// Example: "image\EMOTION\abc" becomes "abc" after the last backslash
							// and is built as a type-1 face tag.
							if(fileName.startsWith("image\\EMOTION\\")){
								String name = fileName;
								int idx = name.lastIndexOf('\\')+1;
								if(idx != 0)
									name = name.substring(idx);
								showTxt = EmojiTagBuilder.build(1, name);
								SpanData.FaceSpanData fs = new SpanData.FaceSpanData(false);
								fs.setRange(currLength,currLength + showTxt.length());
								fs.setName(name);
								info.addSpan(fs);
							}else if(fileName.startsWith("image-emotion-")){
								String name = fileName;
								// Known faces keep the whole name. Unknown ones fall back to a
								// picture tag built from the name without its extension.
								if(EmoticonUtils.isFaceExist(name)){
									showTxt = EmojiTagBuilder.build(1, name);
									SpanData.FaceSpanData fs = new SpanData.FaceSpanData(false);
									fs.setRange(currLength,currLength + showTxt.length());
									fs.setName(name);
									info.addSpan(fs);
								}else {
									TaltevanLog.verbose("ExImageSegParser", "face not exist fn=" +fileName);
									int idx = fileName.lastIndexOf(".");
									if(idx != -1){
										String imageName = fileName.substring(0,idx);
										showTxt = EmojiTagBuilder.build(2, imageName);
										SpanData.FaceSpan ifs = new SpanData.FaceSpan();
										ifs.setFileName(fileName);
										ifs.setExtraCount(msg.getExtraCount());
										ifs.setTargetKey(msg.getTargetKey());
										ifs.setRange(currLength,currLength + showTxt.length());
										info.addSpan(ifs);
										info.putExtra(imageName, fileName.substring(idx));
										fileName = imageName;
									}
								}
								// Receives the stem when a dot was found, else the full file name,
								// even when nothing was shown.
								info.addImageName(fileName);
							}else {
								// Example: "pic.jpg_impic" is trimmed to "pic.jpg", giving image
								// name "pic" and extra ".jpg".
								if(fileName.endsWith("_impic")){
									fileName = fileName.substring(0,fileName.length()-"_impic".length());
								}
								int idx = fileName.lastIndexOf(".");
								if(idx != -1){
									String imageName = fileName.substring(0,idx);
									showTxt = EmojiTagBuilder.build(2, imageName);
									SpanData.FaceSpan ifs = new SpanData.FaceSpan();
									ifs.setFileName(fileName);
									ifs.setExtraCount(msg.getExtraCount());
									ifs.setTargetKey(msg.getTargetKey());
									ifs.setImageSize(imageSize);
									ifs.setRange(currLength,currLength + showTxt.length());
									info.addSpan(ifs);
									info.addImageName(imageName);
									info.putExtra(imageName, fileName.substring(idx));
								} else {
									// A picture name without a dot shows the plain placeholder and
									// adds no span.
									showTxt = "[图片]";
								}
							}
						}
						// Any other imageMode leaves showTxt empty, so at most the separating
						// space is added.
						currLength += showTxt.length();
						appendText(showTxt, info);
						// A space follows every entry except the last entry of the message's last
						// segment; e.g. three entries in the last segment give "A B C" with no
						// trailing space.
						if(i != array.length()-1 || !isLastSegment){
							currLength++;
							appendText(" ", info);
						}
						break;
				}

			}

		} catch (JSONException e) {
			TaltevanLog.error("ExImageSegParser parse json error json = " + jsonStr);
		}
	}
}
