/*
 * Keeps the results of a chat message search for the search screen and keeps them in step with
 * server commands. Result pages arrive through the command 9 listener that registerHandlers
 * registers. Each result becomes a DateHeaderViewData row with the keyword highlighted, stored in
 * two maps keyed by message fingerprint: one for lookup and duplicate checks, one ordered for the
 * list view. The command 7 listener drops rows whose messages were removed in the searched
 * conversation, and the command 2 listener fills names and details into rows already shown. reset
 * empties the rows for a new search; after release the command 9 and 2 listeners return without
 * doing anything.
 */
package com.taltevan.objmgr.channel;

import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.SearchChatMsgActivity;
import com.taltevan.chatMsg.ChatMsgManager;
import com.taltevan.core.MainApp;
import com.taltevan.core.MessageHandlers.MessageHandler;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.StringUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.processPM.SearchRequest;
import com.taltevan.view.BaseView;
import com.taltevan.view.SearchChatMsgView;
import com.taltevan.viewData.DateHeaderViewData;
import com.taltevan.viewData.MsgViewData;
import com.taltevan.viewData.UserViewData;

import im.taltevan.R;

import java.util.ArrayList;
import java.util.Hashtable;

public class SearchResultManager extends ObservableManager {

	/**
	 * Every row created for this search, keyed by fingerprint. Being present here is what makes a
	 * repeated result in a later page get skipped.
	 */
	private Hashtable<String, DateHeaderViewData> itemsByFingerprint = null;
	/**
	 * Rows in display order, keyed by fingerprint. getCount and getItem index into it, and release
	 * sets it to null, which the handlers test for.
	 */
	private IndexedMap<String, DateHeaderViewData> resultList = null;
	
	/**
	 * Text to highlight in message and name spans; null turns highlighting off.
	 */
	private String keyword = null;
	/**
	 * Sequence number from the last search page that carried one (not -1). It is Integer.MAX_VALUE
	 * until then and again after reset.
	 */
	private int startSeq = Integer.MAX_VALUE;
	/**
	 * Hash key of the conversation being searched. Command 7 removals apply only to entries whose
	 * hash key equals it, and nothing is removed while it is null or empty.
	 */
	private String searchKey = null;
	
	
	public SearchResultManager() {
		itemsByFingerprint = new Hashtable<>();
		resultList = new IndexedMap<>();
	}

	public String getSearchKey() {
		return searchKey;
	}
	
	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}
	
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	public String getKeyword() {
		return keyword;
	}
	
	public int getCount() {
		return resultList.size();
	}
	
	public DateHeaderViewData getItem(int index) {
		return resultList.valueAt(index);
	}
	
	public int getStartSeq() {
		return startSeq;
	}
	
	/**
	 * Returns the text with one keyword match coloured. It returns the plain text when there is no
	 * keyword, no match, or a match that would run past the end.
	 */
	private SpannableStringBuilder highlight(String text, int color) {
		if(keyword == null) {
			return new SpannableStringBuilder(text);
		}

		int start = keywordOffset(text);
		int count = keyword.length();

		if (start < 0 || start + count > text.length())
			return new SpannableStringBuilder(text);
		
		return StringUtil.highlightRange(text, start, start + count, color);
	}

	/**
	 * Offset of the keyword in the text; a match inside a bracketed segment is searched again with that segment removed.
	 */
	private int keywordOffset(String text) {
		// Fast path.
		if (text == null || text.equals(""))
			return -1;
		// Find target offset.
		int offset = StringUtil.findKeyword(text, keyword);
		// Find the bracketed segment.
		int start = text.indexOf("\u202c[");
		int end = text.indexOf("]\u202c");
		if (start < 0 || offset < start)
			return offset;
		int position = offset;
		// Each pass cuts out the text from the opening marker through ']' and searches again, then
		// maps the new position back by adding the cut length end - start + 1. Example: keyword
		// "ab" in x, marker, [ab], marker, ab gives start 1 and end 5. If the first match is at 3,
		// the cut leaves x, marker, ab and the match is at 2. That maps back to 5 + 2 - 1 + 1 = 7,
		// and the loop ends because no markers are left.
		while (!"".equals(text) && position > start && position < end) {
			// Erase it, continue find target word.
			text = text.substring(0, start) + text.substring(end + 1);
			position = StringUtil.findKeyword(text, keyword);
			if (position < 0)
				return -1;
			offset = end + position - start + 1;

			start = text.indexOf("\u202c[");
			end = text.indexOf("]\u202c");
		}
		return offset;
	}
	
	/**
	 * Reuses the row cached for this fingerprint, or creates and caches one whose id is built from
	 * the speaker: type 99 for the signed-in user, 8 for uid 24, otherwise 0. The type is also 0
	 * when no user is signed in. Either way the row is enabled again.
	 */
	private DateHeaderViewData getOrCreateItem(int uid, String key) {
		DateHeaderViewData item = itemsByFingerprint.get(key);
		UserViewData currentUser = MainApp.getInstance().getUserViewData();
		if(item == null) {
			String id = HashKeys.makeKey(currentUser != null ? uid == currentUser.getUserId() ? 99 : uid == 24 ? 8 : 0 : 0, uid);
			item = new DateHeaderViewData(id, key);
			itemsByFingerprint.put(key, item);
		}
		
		item.setDisabled(false);
		return item;
	}
	
	/**
	 * Scans the displayed rows in order and returns every one whose key equals the given key; the
	 * list is empty when none match.
	 */
	private ArrayList<DateHeaderViewData> findByKey(String key) {
		ArrayList<DateHeaderViewData> items = new ArrayList<>();
		for (int i = 0; i < getCount(); i++) {
			DateHeaderViewData item = resultList.valueAt(i);
			if (item.getKey().equals(key)) {
				items.add(item);
			}
		}
		return items;
	}
	
	/**
	 * Clears the rows and the page sequence before the superclass reset, but leaves keyword and
	 * searchKey as they are.
	 */
	@Override
	public void reset() {
		itemsByFingerprint.clear();
		resultList.clear();
		startSeq = Integer.MAX_VALUE;
		super.reset();
	}
	
	public void registerHandlers(final BaseActivity activity) {
		// Handles search result pages, but only while the manager is not released and the activity
		// is the search screen.
		activity.registerCmdListener(9, new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				if (resultList == null)
			        return;
				if (!(activity instanceof SearchChatMsgActivity))
			        return;
				
				SearchChatMsgView baseView = (SearchChatMsgView)activity.getBaseView();
				SearchRequest process = SearchRequest.fromBundle(msg.getData());
				StringBuilder sb = new StringBuilder();
				sb.append("MsgRecordSearchFG, subCmd= ").append(process.getSubCMD());
				switch (process.getSubCMD()) {
					case 9: {
						int searchType = process.getSearchType();
						int allCount = process.getTotalNum();
						int option = process.getResultCount();
						sb.append(", searchType= ").append(searchType)
								.append(", totalNum= ").append(allCount)
								.append(", len= ").append(option);
						
						// -1 means the page carries no sequence, so the previous value is kept.
						if(process.getStartSeq() != -1)
							startSeq = process.getStartSeq();
						
						for (int i = 0; i < option; i++) {
							String fp = process.getFingerPrint(i);
							sb.append(", _i= ").append(i).append(", fingerPrint= ").append(fp);

							// Fingerprints seen in an earlier page are skipped, so getOrCreateItem
							// always creates a new row on this path.
							if (itemsByFingerprint.containsKey(fp))
								continue;

							int uid = process.getSpeakerId(i);
							sb.append(", speakerId= ").append(uid);

							DateHeaderViewData item = getOrCreateItem(uid, fp);
							item.setTimeSpan(highlight(process.getMsgText(i).trim(), activity.getColorCompat(R.color.search_key)));
							item.formatDate(activity, process.getTime(i));
							
							MsgViewData msgData = new MsgViewData(activity.getMainApp());
							msgData.setMsgId(fp);
							msgData.setPlainText(process.getPlainText(i));
							msgData.parseSpans(process.getSpans(i));
							msgData.setSeqNo(process.getSeqNo(i));

							sb.append(", chatSeq= ").append(msgData.getSeqNo()).append(", name= ").append(item.getText());
							
							item.setTarget(msgData);
							// A row joins the displayed list only after its text, date and target
							// message are filled in.
							resultList.put(fp, item);
						}
						baseView.refreshList();
						
						// An empty page after earlier results means the search has run out, so the
						// user is told it finished. An empty first page shows no toast.
						if(option == 0 && resultList.size() != 0)
							activity.showToast(activity.getString2(R.string.finish_search_result));
						
						TaltevanLog.verbose(sb.toString());
						break;
					}
					default:
						break;
				}
				
				TaltevanLog.wtf("SearchChatMsg", sb.toString() + ", startSeq= " + startSeq);
			}
		});
		
		// Handles message removal notices for the searched conversation.
		activity.registerCmdListener(7, new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				ProcessMessage process = ProcessMessage.fromBundle(msg.getData());
				StringBuilder sb = new StringBuilder();
				int subCMD = process.getSubCMD();
				sb.append("SearchChatMsgFG subCMD= ").append(subCMD);
				switch (subCMD) {
					case 46:
					{
						if(!TextUtils.isEmpty(searchKey)) {
							boolean update = false;
							for (int i = 0; i < process.getCount(); i++) {
								String hashKey = process.getHashKeyAt(i);
								if(!searchKey.equals(hashKey))
									continue;
								
								String fingerprint = process.getFingerprint(i);
								sb.append(", i").append(i).append(", hashKey= ").append(hashKey).append(", fp= ").append(fingerprint);

								itemsByFingerprint.remove(fingerprint);
								// remove is evaluated before the ||, so every matching fingerprint
								// is removed. With update first, the short circuit would skip
								// later removals once one had succeeded.
								update = resultList.remove(fingerprint) != null || update;
							}

							//更新页面
							TaltevanLog.verbose(sb.append(", needRefresh= ").append(update).toString());
							if (update) {
								BaseView view = activity.getBaseView();
								if(view instanceof SearchChatMsgView) {
									((SearchChatMsgView) view).refreshList();
								}
							}
						}
						break;
					}
					default:
						break;
				}
			}
		});

		// Handles info updates: fills display details into rows whose key matches an entry, then
		// marks those rows disabled.
		activity.registerCmdListener(2, new MessageHandler() {
			@Override
			public void handleMessage(Message one) {
				if (resultList == null)
					return;
				if (!(activity instanceof SearchChatMsgActivity))
					return;

				SearchChatMsgView baseView = (SearchChatMsgView)activity.getBaseView();
				GroupInfoProcess process = GroupInfoProcess.fromBundle(one.getData());
				int option = process.getOption();
				switch (process.getSubCMD()) {
					case 3:
						boolean isItemInSearchResult = false;
						ChatMsgManager m_chat_msg = activity.getMainApp().getChatMsgManager();
						for (int i = 0; i < option; i++) {
							String hash_key = process.getEntryText(i);

							ArrayList<DateHeaderViewData> dateHeaderViews = findByKey(hash_key);
							if (dateHeaderViews.size() < 1)
								continue;

							isItemInSearchResult = true;
							// The chat manager's view data is updated only for entries that match
							// a shown row.
							m_chat_msg.updateViewData(process, i, true);
							int chatType = process.getSecondNumber(i);
							String dateStr = m_chat_msg.getDisplayName(activity, chatType, false, false);
							String ma7Key = process.getDigitId(i);
							String ma5Key = process.getTextA9(i);
							String ma2TargetKey = process.getIconUrl(i);

							for (DateHeaderViewData dateHeaderViewData: dateHeaderViews) {
								dateHeaderViewData.setDateSpan(highlight(dateStr, activity.getColorCompat(R.color.search_key)));
								dateHeaderViewData.setSubtitle(ma7Key);
								dateHeaderViewData.setExtra(ma5Key);
								dateHeaderViewData.setTitle(ma2TargetKey);
								dateHeaderViewData.setDisabled(true);
							}
						}
						// Redraws only when at least one entry matched a shown row.
						if (isItemInSearchResult) {
							baseView.refreshItems();
						}
						break;
					default:
						break;
				}
			}
		});
	}
	
	/**
	 * Drops both maps and both search strings. Afterwards the command 9 and 2 listeners return at
	 * once because resultList is null, and startSeq keeps its value.
	 */
	public void release() {
		if (itemsByFingerprint != null) {
			itemsByFingerprint.clear();
			itemsByFingerprint = null;
		}
		if (resultList != null) {
			resultList.clear();
			resultList = null;
		}
		keyword = null;
		searchKey = null;
	}
}
