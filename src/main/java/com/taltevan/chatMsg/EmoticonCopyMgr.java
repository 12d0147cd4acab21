/*
 * Links picture-emoticon tokens such as "[图片表情x]" in chat text to holders that carry the
 * emoticon's image file name, using the shared copy-manager base with the token pattern and
 * message type 6. Each override reads its first argument as the file name. saveEmoticons keeps
 * only the cached entries still shown in an editor and writes them under two fixed storage keys,
 * which loadSavedEmoticons reads back.
 */
package com.taltevan.chatMsg;

import com.taltevan.chatMsg.MsgCopyMgr.BaseCopyMgr;
import com.taltevan.core.MainApp;
import com.taltevan.misc.IndexedMap;

import java.util.List;

/**
 * 表情名称与文件的名的对应关系类
 * 
 * 
 */
public class EmoticonCopyMgr extends BaseCopyMgr<Object> {
	private static final String DATA_HOLDER = "emoticon_data_holder";
	private static final String DISPLAY_MAP = "emoticon_display_map";

	/**
	 * 图片表情msg类型
	 */
	private static final int SEMTICON_MSG = 6;
	/**
	 * The match is reluctant and stops at the first ']', so "[图片表情a][图片表情b]" gives two tokens,
	 * while "[图片表情]", with nothing inside, gives none.
	 */
	private static final String regex = "\\[图片表情[^\\]]+?\\]";

	public EmoticonCopyMgr(MainApp coService) {
		super(coService, regex, SEMTICON_MSG);
	}

	public String loadEmoticon(final String msg, final String msgKey) {
		return loadMsg(msg, msgKey);
	}

	@Override
	protected void countMatch(Object obj, CopyCount count) {
		EmoticonDataHolder dataHolder = (EmoticonDataHolder) obj;
		incrementCount(dataHolder, count);
	}

	@Override
	protected String buildKey(Object... objs) {
		return (String) objs[0];
	}

	@Override
	protected String buildDisplay(Object... objs) {
		return String.format("[图片表情%s]", nextSuffix(true));
	}

	@Override
	protected Object createHolder(Object[] objs) {
		return buildHolder(objs);
	}

	/**
	 * 用图片表情文件名创建数据对象
	 */
	protected EmoticonDataHolder buildHolder(Object... objs) {
		EmoticonDataHolder data = new EmoticonDataHolder();
		data.setImageFileName((String) objs[0]);
		return data;
	}

	/**
	 * 增加复制计数
	 * 
	 * @param dataHolder
	 * @param count
	 */
	protected void incrementCount(EmoticonDataHolder dataHolder, CopyCount count) {
		count.atCount++;
	}

	/**
	 * 保存当前正在编辑界面中所有编辑的emoticon
	 * 
	 * @param editors
	 */
	public void saveEmoticons(List<EditState> editors) {
		IndexedMap<String, String> updatedDisplayMap = new IndexedMap<String, String>();
		IndexedMap updatedDataHolder = new IndexedMap<>();

		for (EditState editState : editors) {
			String content = editState.getContent();
			// A cached entry is kept only if its key text appears in some editor's content. A key
			// found in several editors is written again with the same values, and an empty editor
			// list saves two empty maps.
			for (String phone : displayCache.keys()) {
				if (!content.contains(phone))
					continue;
				String displayId = displayCache.get(phone);
				if (displayId != null) {
					updatedDisplayMap.put(phone, displayId);
					updatedDataHolder.put(displayId, dataCache.get(displayId));
				}
			}
		}
		saveCache(DATA_HOLDER, updatedDataHolder, DISPLAY_MAP,
				updatedDisplayMap);
	}

	public void loadSavedEmoticons() {
		loadCache(DATA_HOLDER, DISPLAY_MAP);
	}

	public static class EmoticonDataHolder extends
			BaseCopyMgr.DataHolder {
		private String m_imageFn = ""; // 显示的小图标文件名

		public EmoticonDataHolder() {

		}

		void setImageFileName(String imageFn) {
			m_imageFn = imageFn;
		}

		public String getImageFileName() {
			return m_imageFn;
		}

		@Override
		protected String[] getRawData() {
			return new String[] { m_imageFn };
		}

		@Override
		protected void setRawData(String[] rawData) {
			int idx = 0;
			// An array of any other length leaves the current name, which starts as the empty
			// string, unchanged.
			if (rawData.length == 1) {
				m_imageFn = rawData[idx++];
			}
		}
	}
}
