/*
 * Links image tokens such as "[图片x]" in chat text to holders that carry the image's file name,
 * using the shared copy-manager base with the token pattern and message type 1. loadImage and
 * buildCopyText both go through the base's loadMsg, and each override reads its first argument as
 * the file name. saveImages keeps only the cached entries still shown in an editor and writes them
 * under two fixed storage keys, which loadSavedImages reads back.
 */
package com.taltevan.chatMsg;

import com.taltevan.chatMsg.MsgCopyMgr.BaseCopyMgr;
import com.taltevan.core.MainApp;
import com.taltevan.misc.IndexedMap;

import java.util.List;

/**
 * 图片名称与文件的名的对应关系类
 * 
 * 
 */
public class ImgCopyMgr extends BaseCopyMgr<Object> {
	private static final String DATA_HOLDER = "image_data_holder";
	private static final String DISPLAY_MAP = "image_display_map";

	/**
	 * msg类型
	 */
	private static final int IMAGE_MSG = 1;
	private static final String regex = "\\[图片[^\\]]+?\\]";

	public ImgCopyMgr(MainApp coService) {
		super(coService, regex, IMAGE_MSG);
	}

	public String loadImage(final String msg, final String msgKey) {
		return loadMsg(msg, msgKey);
	}

	/** The copy text standing for the image imageKey copied from the chat ownerKey. */
	public String buildCopyText(String ownerKey, String imageKey) {
		// imageKey goes in the message position and ownerKey in the key position, the same order
		// loadImage uses.
		return loadMsg(imageKey, ownerKey);
	}

	@Override
	protected void countMatch(Object obj, CopyCount count) {
		ImageDataHolder dataHolder = (ImageDataHolder) obj;
		incrementCount(dataHolder, count);
	}

	@Override
	protected String buildKey(Object... objs) {
		return (String) objs[0];
	}

	@Override
	protected String buildDisplay(Object... objs) {
		return String.format("[图片%s]", nextSuffix(true));
	}

	@Override
	protected Object createHolder(Object[] objs) {
		return buildHolder(objs);
	}

	/**
	 * 用图片文件名创建数据对象
	 */
	protected ImageDataHolder buildHolder(Object... objs) {
		ImageDataHolder data = new ImageDataHolder();
		data.setImageFileName((String) objs[0]);
		return data;
	}

	/**
	 * 增加复制计数
	 * 
	 * @param dataHolder
	 * @param count
	 */
	protected void incrementCount(ImageDataHolder dataHolder, CopyCount count) {
		// Only the count's at-count field is raised; the holder argument is not read.
		count.atCount++;
	}

	/**
	 * 保存当前正在编辑界面中所有编辑的图片
	 * 
	 * @param editors
	 */
	public void saveImages(List<EditState> editors) {
		IndexedMap<String, String> updatedDisplayMap = new IndexedMap<String, String>();
		IndexedMap updatedDataHolder = new IndexedMap<>();

		for (EditState editState : editors) {
			String content = editState.getContent();
			// A display-cache key is kept only if it appears in some editor's content, together
			// with the data holder stored under its display id. Keys whose display id is null are
			// skipped.
			for (String phone : displayCache.keys()) {

				if (!content.contains(phone))
					continue;
				String displayId = displayCache.get(phone);
				if (displayId != null) {
					updatedDisplayMap.put(phone, displayId);
					updatedDataHolder.put(displayId, dataCache
							.get(displayId));
				}
			}
		}
		saveCache(DATA_HOLDER, updatedDataHolder, DISPLAY_MAP, updatedDisplayMap);
	}

	public void loadSavedImages() {
		loadCache(DATA_HOLDER, DISPLAY_MAP);
	}

	public static class ImageDataHolder extends
			BaseCopyMgr.DataHolder {
		private String m_imageFn = ""; // 显示的图片地址

		public ImageDataHolder() {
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
			// Any other array length leaves the current name, which starts empty, unchanged.
			if (rawData.length == 1) {
				m_imageFn = rawData[idx++];
			}
		}
	}
}
