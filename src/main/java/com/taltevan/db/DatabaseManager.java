/*
 * Opens one SQLite file per data directory and owns every table object built on it. open closes
 * any earlier helper, derives the file name and user id from the directory and opens a writable
 * and a readable handle. It then builds the fixed tables and creates their schemas in one
 * transaction through initTables. Per-chat tables are made on demand by the keyed getters and
 * cached in maps that exist only after open. Table classes run their SQL through the shared
 * beginTransaction/endTransaction pair, which keeps a single flag for which handle is in use.
 */
package com.taltevan.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.core.FileUtils;
import com.taltevan.db.group.SafeGroupDb;
import com.taltevan.db.safe.DraftTable;
import com.taltevan.db.safe.ImageCacheTable;
import com.taltevan.db.safe.KeyPairTable;
import com.taltevan.db.safe.MessageTable;
import com.taltevan.db.safe.SafeRecentlyListDb;
import com.taltevan.db.safe.SafeSendFailMsgInfoDb;
import com.taltevan.db.safe.SafeSendMsgDb;
import com.taltevan.db.safe.SendingImageTable;
import com.taltevan.db.safe.UnreadCountTable;
import com.taltevan.misc.AppLog;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TimeUtil;
import com.taltevan.objects.HashKeys;
import com.taltevan.prefs.DbVersionPrefs;

import java.util.ArrayList;
import java.util.Hashtable;

public class DatabaseManager
{
	private Context _context = null;
	private String _userId="";
	private OpenHelper _openHelper = null;
	private SQLiteDatabase _writeableDb = null;
	private SQLiteDatabase _readableDb = null;
	/**
	 * Every beginTransaction sets this flag and the next endTransaction reads it. Begin and end
	 * must therefore pair up with no begin of the other kind in between; otherwise the end acts on
	 * the wrong handle.
	 */
	private boolean _isWriteTrans;
	
	private UserDB _userDb = null;
	private FriendDb _friendDb = null;
	private GroupDb _groupDb = null;
	private SessionDb _sessionDb = null;
	private SafeRecentlyListDb _recentlyDb = null;
	private CogroupDb _cogroupDb = null;
	private ContactDb _contactDb = null;
	private ExtDb	_extDb = null;
	private FileInfoCache _fileInfoCache = null;
	private ContactPhoneVersionDb _contactPhoneVersionDb = null;
	private SafeSendMsgDb _sendMsgDb = null;
	private TagDb _tagDb = null;
	private SendingImageTable _sendImageDb = null;
	private KeyPairTable _keyPairTable;
	private ContentDb _contentDb = null;
	private UploadDb _uploadDb = null;
	private EmojiDb _emojiDb = null;
	private ReadRecordDb _readDb = null;
	private UploadFileRegistingDB _uploadRegisterDb = null;
	
	/**
	 * Per-chat tables built on demand. These maps stay null until open succeeds, which is what the
	 * null checks in the keyed getters detect.
	 */
	private Hashtable<String,MsgDb> _servDomainTableList = null;
	private Hashtable<String,MessageTable> _servBackTableList = null;
	private UnreadCountTable _unreadcountTable = null;
	
	private Hashtable<String,SnapchatInfoDB> _snapchatTableList = null;
	private Hashtable<Integer,ResUrlDB > _domainTableList = null;
	
	private StickerDb _stickerDb = null;
	private SafeSendFailMsgInfoDb _sendFailDb = null;
	private GroupChatDb _groupChatDb = null;
	private SafeGroupDb _safeGroupDb = null;
	private ChannelDb _channelDb = null;
	private NoticeDb _noticeDb = null;
	
	private Hashtable<Integer, ChatImageDb> _chatImgTbList = null;
	private Hashtable<Integer, ImageCacheTable> _imgCacheDbList = null;
	private GroupRelDb _groupRelDb;
	private IndexedMap<Integer, AccessChecker> _chatImgTableList = null;
	private ChatMessageDb _chatDb = null;
	private MsgStateDb _msgStateDb = null;
	private TimeDb _timeDb = null;
	private GroupInfoDb _groupInfoDb = null;
	private ExtraInfoDb _extraInfoDb = null;
	private SessionListDb _sessionListDb = null;
	private FileDb _fileDb = null;
	private DraftTable _draftDb = null;
	private VersionDb _versionDb = null;
	private UpdateTimeDB _updateTimeDb = null;
	private ChatCacheDb _chatCacheDb = null;
	private NetdiskDirDownDb _netdiskDirDown = null;
	private ShortVideoDb _shortVideoFileDb = null;

	private PinDb _pinDb = null;
	private SettingDb _settingDb = null;
	private ShareDb _shareDb = null;
	private ShortVideoFileDB _shortVideoFileDB = null;
	private ShortVideoFileIdDB _shortVideoFileIdDB = null;

	private SnapchatInfoDB _snapchatInfoDB = null;

	private ExpireDb _expireDb = null;

	private AccountDb _accountDb = null;

	private FriendSpDb _friendSpDb = null;
	private EnterpriseInfoDb _enterpriseInfoDb = null;
	private EnterpriseTable _enterpriseTable = null;
	private NetdiskDb _netdiskDb = null;
	private CallRecordDb _callRecordDb = null;
	private Hashtable<String, MediaRefTable> _mediaRefTables = null;

	public DatabaseManager()
	{
	}
	
	/**
	 * Returns 0 once every fixed table exists; the nonzero codes below show which handle failed to
	 * open.
	 */
	public int open(Context context, String dir, boolean isTest)
	{
		_context = context;
		// Closing first lets open run again without leaving the previous helper open.
		closeDb();
		// For dir "/a/user/42/data/" this gives "/a/user/42/data/cc_data53.bin", or
		// "cc_data_test53.bin" in test mode.
		String file = dir + "cc_data" + (isTest ? "_test" : "") + 53 + ".bin";
		
		
		// Runs before the directory is ensured and before the helper touches the file.
		DbMigration.prepare(dir);

		FileUtils.ensureDirectory(dir);
		_userId = "";
		try
		{
			// For "/a/user/42/data/" the id is the text between "/user/" and "/data/", here "42".
			// If substring throws, _userId stays empty.
			int index1 = dir.indexOf("/user/");			// ~/user/$uid/data/
			int index2 = dir.indexOf("/data/");
			_userId = dir.substring(index1+6, index2);
		}
		catch (Exception ex)
		{
		}

		// This check runs before the helper creates the file, so the stored time is reset only
		// when the database file is new.
		if (!FileUtils.fileExists(file))
		{
			AppLog.info("database", "createOrOpenDatabase, db file is not found, reset SP.");
			DbVersionPrefs.getInstance(context, _userId).setQueryDelChatTime(TimeUtil.getServerSeconds());
		}

		// error code when the writable database cannot be opened
		int ret = 7;

		// The helper is given version 1. A file at another version goes through onUpgrade or
		// onDowngrade, which hand off to DbMigration.
		_openHelper = new OpenHelper(context, file, null, 1);
		try
		{

			_writeableDb = _openHelper.getWritableDatabase();
			// error code when the readable database cannot be opened
			ret = 3;

			_readableDb = _openHelper.getReadableDatabase();
		}
		catch (SQLiteException ex)
		{
			// On failure, open returns before any table object or lazy map is built in this call.
			return ret;
		}

		_userDb = new UserDB(this);
		_friendDb = new FriendDb(this);
		_groupDb = new GroupDb(this);
		_sessionDb = new SessionDb(this);
		_recentlyDb = new SafeRecentlyListDb(this);
		_unreadcountTable = new UnreadCountTable(this);
		_cogroupDb = new CogroupDb(this);
		_contactDb = new ContactDb(this);
		_extDb = new ExtDb(this);
		_fileInfoCache = new FileInfoCache(this);
		_contactPhoneVersionDb = new ContactPhoneVersionDb(this);
		_sendMsgDb = new SafeSendMsgDb(this);
		_tagDb = new TagDb(this);
		_sendImageDb = new SendingImageTable(this);
		_keyPairTable = new KeyPairTable(this);
		_contentDb = new ContentDb(this);
		_uploadDb = new UploadDb(this);
		_emojiDb = new EmojiDb(this);
		_readDb = new ReadRecordDb(this);
		_uploadRegisterDb = new UploadFileRegistingDB(this);
		_stickerDb = new StickerDb(this);
		_sendFailDb = new SafeSendFailMsgInfoDb(this);
		_groupChatDb = new GroupChatDb(this);
		_safeGroupDb = new SafeGroupDb(this);
		_channelDb = new ChannelDb(this);
		_noticeDb = new NoticeDb(this);

		_chatImgTableList = new IndexedMap<Integer, AccessChecker>();
		_servDomainTableList = new Hashtable<String, MsgDb>();
		_servBackTableList = new Hashtable<String, MessageTable>();
		_snapchatTableList = new Hashtable<String, SnapchatInfoDB>();
		_domainTableList = new Hashtable<Integer, ResUrlDB>();

		_chatImgTbList = new Hashtable<Integer, ChatImageDb>();
		_imgCacheDbList = new Hashtable<Integer, ImageCacheTable>();
		_groupRelDb = new GroupRelDb(this);
		_chatDb = new ChatMessageDb(this);
		_msgStateDb = new MsgStateDb(this);
		_timeDb = new TimeDb(this);
		_groupInfoDb = new GroupInfoDb(this);
		_extraInfoDb = new ExtraInfoDb(this);
		_sessionListDb = new SessionListDb(this);
		_fileDb = new FileDb(this);
		_draftDb = new DraftTable(this);
		_versionDb = new VersionDb(this);
		_updateTimeDb = new UpdateTimeDB(this);
		_chatCacheDb = new ChatCacheDb(this);
		_netdiskDirDown = new NetdiskDirDownDb(this);
		_shortVideoFileDb = new ShortVideoDb(this);

		_pinDb = new PinDb(this);
		_settingDb = new SettingDb(this);
		_shareDb = new ShareDb(this);
		_shortVideoFileDB = new ShortVideoFileDB(this);
		_shortVideoFileIdDB = new ShortVideoFileIdDB(this);

		_snapchatInfoDB = new SnapchatInfoDB(this);

		_expireDb = new ExpireDb(this);

		_accountDb = new AccountDb(this);

		_friendSpDb = new FriendSpDb(this);
		_enterpriseInfoDb = new EnterpriseInfoDb(this);
		_enterpriseTable = new EnterpriseTable(this);
		_netdiskDb = new NetdiskDb(this);
		_callRecordDb = new CallRecordDb(this);
		_mediaRefTables = new Hashtable<String, MediaRefTable>();

		// Schemas are created only after every fixed table object exists.
		initTables();

		return 0; // OK
	}
	
	private void initTables()
	{
		// All schema creation runs in one writable transaction, committed only after the last init
		// returns.
		_writeableDb.beginTransaction();
		_userDb.init();
		_friendDb.init();
		_groupDb.init();
		_sessionDb.init();
		_recentlyDb.init();
		_unreadcountTable.init();
		_cogroupDb.init();
		_contactDb.init();
		_extDb.init();
		_fileInfoCache.init();
		_contactPhoneVersionDb.init();
		_sendMsgDb.init();
		_tagDb.init();
		_sendImageDb.init();
		_keyPairTable.init();
		_contentDb.init();
		_uploadDb.init();
		_emojiDb.init();
		_readDb.init();
		_uploadRegisterDb.init();
		
		_stickerDb.init();
		_sendFailDb.init();
		_groupChatDb.init();
		_safeGroupDb.init();
		_channelDb.init();
		_noticeDb.init();

		_groupRelDb.init();
		_chatDb.init();
		_msgStateDb.init();
		_timeDb.init();
		_groupInfoDb.init();
		_extraInfoDb.init();
		_sessionListDb.init();
		_fileDb.init();
		_draftDb.init();
		_versionDb.init();
		_updateTimeDb.init();
		_chatCacheDb.init();
		_netdiskDirDown.init();
		_shortVideoFileDb.init();

		_pinDb.init();
		_settingDb.init();
		_shareDb.init();
		_shortVideoFileDB.init();
		_shortVideoFileIdDB.init();

		_snapchatInfoDB.init();

		_expireDb.init();

		_accountDb.init();

		_friendSpDb.init();
		_enterpriseInfoDb.init();
		_enterpriseTable.init();
		_netdiskDb.init();
		_callRecordDb.init();

		_writeableDb.setTransactionSuccessful();
		_writeableDb.endTransaction();
	}
	
	private boolean isOpen()
	{
		// Both handles must exist and be open; closeDb uses this to decide whether the helper
		// needs closing.
		return (_writeableDb != null) && (_readableDb != null)
				&& _writeableDb.isOpen() && _readableDb.isOpen();
	}
	
	private void closeDb()
	{
		if (isOpen())
		{
			_openHelper.close();
		}
		_openHelper = null;
	}
	
	/**
	 * Both handles come from the same helper and are set only by open.
	 */
	public SQLiteDatabase getWritableDb()
	{
		return _writeableDb;
	}
	
	public SQLiteDatabase getReadableDb()
	{
		return _readableDb;
	}
	
	/**
	 * False selects the readable handle and true the writable one. Failures are logged and
	 * swallowed, so the caller goes on without a transaction.
	 */
	public void beginTransaction(boolean isWriteable)
	{
		_isWriteTrans = isWriteable;
		try
		{
			if (_isWriteTrans)
			{
				_writeableDb.beginTransaction();
			}
			else
			{
				_readableDb.beginTransaction();
			}
		}
		catch (Exception exc)
		{
			AppLog.error("beginTransaction exception:" + exc.getMessage());
		}
	}
	
	/**
	 * Both branches mark the transaction successful before ending it. Work done between begin and
	 * end is therefore always committed, and this pair has no rollback path.
	 */
	public void endTransaction()
	{
		try
		{
			if (_isWriteTrans)
			{
				_writeableDb.setTransactionSuccessful();
				_writeableDb.endTransaction();
			}
			else
			{
				_readableDb.setTransactionSuccessful();
				_readableDb.endTransaction();
			}
		}
		catch (Exception exc)
		{
			AppLog.error("endTransaction exception:" + exc.getMessage());
		}
	}
	
	public Context getContext()
	{
		return _context;
	}
	public void setContext(Context ctx)
	{
		_context = ctx;
	}
	
	public String getUserId()
	{
		return _userId;
	}
	
	public UserDB getUserDb()
	{
		return _userDb;
	}
	public FriendDb getFriendDb()
	{
		return _friendDb;
	}
	public GroupDb getGroupDb()
	{
		return _groupDb;
	}
	public SessionDb getSessionDb()
	{
		return _sessionDb;
	}
	public SafeRecentlyListDb getSafeRecentlyDb() {
		return _recentlyDb;
	}

	/**
	 * Builds the table here when open has not set it.
	 */
	public UnreadCountTable getUnreadCountTable(){
		if(_unreadcountTable == null){
			_unreadcountTable = new UnreadCountTable(this);
		}
		return _unreadcountTable;
	}
	public CogroupDb getCogroupDb() {
		return _cogroupDb;
	}
	public ContactDb getContactDb()
	{
		return _contactDb;
	}
	public ContentDb getContentDb()
	{
		return _contentDb;
	}
	public ShortVideoFileDB getShortVideoFileDb(){return _shortVideoFileDB;}
	public UploadDb getUploadDb()
	{
		return _uploadDb;
	}
	public EmojiDb getEmojiDb()
	{
		return _emojiDb;
	}
	
	public ReadRecordDb getReadRecordDb()
	{
		return _readDb;
	}
	public UploadFileRegistingDB getUploadRegisterDb()
	{
		return _uploadRegisterDb;
	}
	
	public ChatMessageDb getChatMessageDb() {
		return _chatDb;
	}
	public MsgStateDb getMsgStateDb(){
		return _msgStateDb;
	}
	public TimeDb getTimeDb(){
		return _timeDb;
	}
	public GroupInfoDb getGroupInfoDb(){
		return _groupInfoDb;
	}
	public ExtraInfoDb getExtraInfoDb(){
		return _extraInfoDb;
	}
	public SessionListDb getSessionListDb(){
		return _sessionListDb;
	}
	public FileDb getFileDb(){
		return _fileDb;
	}
	public DraftTable getDraftTable(){
		return _draftDb;
	}

	public VersionDb getVersionDb() {
		return _versionDb;
	}

	public UpdateTimeDB getUpdateTimeDb(){
		return _updateTimeDb;
	}

	public ChatCacheDb getChatCacheDb() {
		return _chatCacheDb;
	}
	public NetdiskDirDownDb getNetdiskDirDownDb(){ return _netdiskDirDown; }

	public PinDb getPinDb()
	{
		return _pinDb;
	}
	public SettingDb getSettingDb()
	{
		return _settingDb;
	}
	public ShareDb getShareDb()
	{
		return _shareDb;
	}

	public ShortVideoFileIdDB getShortVideoFileIdDb()
	{
		return _shortVideoFileIdDB;
	}

	public SnapchatInfoDB getSnapchatInfoDb(){return _snapchatInfoDB;}

	public ExpireDb getExpireDb(){return _expireDb;}


	public AccountDb getAccountDb()
	{
		return _accountDb;
	}

	public FriendSpDb getFriendSpDb()
	{
		return _friendSpDb;
	}

	public EnterpriseInfoDb getEnterpriseInfoDb()
	{
		return _enterpriseInfoDb;
	}

	public EnterpriseTable getEnterpriseTable()
	{
		return _enterpriseTable;
	}

	public NetdiskDb getNetdiskDb()
	{
		return _netdiskDb;
	}

	public CallRecordDb getCallRecordTable()
	{
		return _callRecordDb;
	}

	public NoticeDb getNoticeDb()
	{
		return _noticeDb;
	}

	/**
	 * The media reference table of the chat hkey, made and initialised on first use like the
	 * message tables.
	 */
	public MediaRefTable getMediaRefTable(String hkey)
	{
		// _mediaRefTables is created only in open, so this needs a successful open() first.
		MediaRefTable table = _mediaRefTables.get(hkey);
		if (table == null)
		{
			table = new MediaRefTable(this, hkey);
			table.init();
			_mediaRefTables.put(hkey, table);
		}
		return table;
	}

	/**
	 * Keyed by the whole hkey string. A new table is initialised before it is cached, and null
	 * comes back only when open has not built the map.
	 */
	public MsgDb getChannelTable(String hkey)
	{
		MsgDb channelTb;
		if (_servDomainTableList == null)
		{
			channelTb = null;
		}
		else if (_servDomainTableList.containsKey(hkey))
		{
			channelTb = _servDomainTableList.get(hkey);
		}
		else
		{
			channelTb = new MsgDb(this,hkey);
			channelTb.init();
			_servDomainTableList.put(hkey, channelTb);
		}

		return channelTb;
	}
	
	/**
	 * Same on-demand pattern as getChannelTable, over the MessageTable map.
	 */
	public MessageTable getCogroupTable(String hkey)
	{
		MessageTable servBkTable;
		if (_servBackTableList == null)
		{
			servBkTable = null;
		}
		else if (_servBackTableList.containsKey(hkey))
		{
			servBkTable = _servBackTableList.get(hkey);
		}
		else
		{
			servBkTable = new MessageTable(this,hkey);
			servBkTable.init();
			_servBackTableList.put(hkey, servBkTable);
		}
		return servBkTable;
	}
		
	/**
	 * Keyed directly by gid, with no HashKeys conversion.
	 */
	public AccessChecker getChatImageTable(int gid)
	{
		AccessChecker chatImgTb = null;
		if (_chatImgTableList == null)
		{
			chatImgTb = null;
		}
		else if (_chatImgTableList.containsKey(gid))
		{
			chatImgTb = _chatImgTableList.get(gid);
		}
		else
		{
			chatImgTb = new AccessChecker(this, gid);
			chatImgTb.init();
			_chatImgTableList.put(gid, chatImgTb);
		}
		return chatImgTb;

	}
	
	/**
	 * Keyed by the id HashKeys.getId derives from hkey, so hkeys that map to the same id share one
	 * table. Requires a successful open(), because this map is not null-checked here, unlike in
	 * getChatTableExist.
	 */
	public ResUrlDB getChatTable(String hkey)
	{
		ResUrlDB dmTable;
		int gid = HashKeys.getId(hkey);
		if (_domainTableList.containsKey(gid))
		{
			dmTable = _domainTableList.get(gid);
		}
		else
		{
             dmTable = new ResUrlDB(this, gid);
             dmTable.init();
             _domainTableList.put(gid, dmTable);
		}
		return dmTable;
	}

	/**
	 * Same as getChatTable, but logs and returns null instead of failing when open has not built
	 * the map.
	 */
	public ResUrlDB getChatTableExist(String hkey)
	{
		ResUrlDB dmTable;
		int gid = HashKeys.getId(hkey);
		if (_domainTableList == null)
		{
			AppLog.error("errorPoint", "getURLDBItExist, hk=" + hkey + ", DB=null");
			dmTable = null;
		}
		else if (_domainTableList.containsKey(gid))
		{
			dmTable = _domainTableList.get(gid);
		}
		else
		{
			dmTable = new ResUrlDB(this, gid);
			dmTable.init();
			_domainTableList.put(gid, dmTable);
		}
		return dmTable;
	}

	@NonNull
	public ArrayList<String> getValidChatObjectIds() {
		ArrayList<String> validChatObjectIds = new ArrayList<String>();
		if (_servDomainTableList == null) {
			AppLog.error("msgInfo", "CCDatabaseManager(deleteValidChatObjectMsg) :msg db map error");
			return validChatObjectIds;
		}
		// Cache clearing, table drops and the scan all run inside one writable transaction.
		beginTransaction(true);

		_fileDb.clearCache();
		_stickerDb.clearCache();

		_extDb.clearCache();
		_fileInfoCache.clearCache();
		_contactPhoneVersionDb.clearCache();
		_tagDb.clearCache();
		String sql = "select name from sqlite_master where type='table' order by name";
		Cursor dbc = _writeableDb.rawQuery(sql, null);
		while (dbc.moveToNext()) {
			String dbTableName = dbc.getString(0);
			if (dbTableName == null) {
				continue;
			}
			// Only names of the form msg_<type>_<id> with numeric parts pass. "msg_1_500" gives
			// type 1 and id 500, while "msg_1_2_3" splits into four parts and "msg_a_5" fails to
			// parse, so both of those are skipped.
			String[] strings = dbTableName.split("_");
			if (strings.length != 3 || !"msg".equals(strings[0])) {
				continue;
			}

			int chatObjectType = 0;
			int chatObjectId = 0;
			try {
				chatObjectType = Integer.parseInt(strings[1]);
				chatObjectId = Integer.parseInt(strings[2]);
			} catch (NumberFormatException e) {
				continue;
			}
			// Tables of types 2 and 3 are dropped during the scan and never returned.
			if(chatObjectType == 2 || chatObjectType == 3){
				deleteExpiredTable(dbTableName);
				AppLog.debug("xyz -- delete expired table :"+dbTableName);
				continue;
			}
			String key = HashKeys.makeKey(chatObjectType, chatObjectId);
			// Only keys that ChatMessage.isSpecialType accepts are kept, and each one's channel
			// table cache is cleared. getChannelTable builds and initialises that table if it is
			// not cached yet.
			if (ChatMessage.isSpecialType(key)){
				getChannelTable(key).clearCache();
				validChatObjectIds.add(key);
			}

		}
		dbc.close();
		endTransaction();
		return validChatObjectIds;
	}

	private void deleteExpiredTable(String tableName){
		// A throwaway DbTable carrying only the table name is enough to drop it.
		new DbTable(this,tableName,null,null,0,null).drop();
	}

	/**
	 * Same scan as getValidChatObjectIds, but nothing is dropped, and only the private chats'
	 * tables (type 10, see MessageTable) count, each under its chat's key "0/<id>". For each
	 * returned key, the cogroup table and unread-count caches are cleared instead.
	 */
	@NonNull
	public ArrayList<String> getValidSafeChatObjectIds() {
		ArrayList<String> validChatObjectIds = new ArrayList<String>();
		if (_servBackTableList == null) {
			AppLog.error("msgInfo", "CCDatabaseManager(deleteValidSafeChatObjectMsg) :msg db map error");
			return validChatObjectIds;
		}
		beginTransaction(true);

		// The draft, send-fail, pending-send and sending-image caches are cleared before the scan.
		_draftDb.clearCache();
		_sendFailDb.clearCache();

		_sendMsgDb.clearCache();
		_sendImageDb.clearCache();

		String sql = "select name from sqlite_master where type='table' order by name";
		Cursor dbc = _writeableDb.rawQuery(sql, null);
		while (dbc.moveToNext()) {
			String dbTableName = dbc.getString(0);
			if (dbTableName == null) {
				continue;
			}
			String[] strings = dbTableName.split("_");
			if (strings.length != 3 || !"msg".equals(strings[0])) {
				continue;
			}

			int chatObjectType = 0;
			int chatObjectId = 0;
			try {
				chatObjectType = Integer.parseInt(strings[1]);
				chatObjectId = Integer.parseInt(strings[2]);
			} catch (NumberFormatException e) {
				continue;
			}

			String key = HashKeys.makeKey(0, chatObjectId);
			if (chatObjectType == 10 && ChatMessage.isSpecialType(key)) {
				// getCogroupTable builds the table if it is not cached, which is safe because the
				// map was checked for null above.
				getCogroupTable(key).clearCache();
				getUnreadCountTable().clearCache();
				validChatObjectIds.add(key);
			}
		}
		dbc.close();
		endTransaction();
		return validChatObjectIds;
	}

	/**
	 * The keys of every chat's message table ("msg_<type>_<id>"), the system accounts' chats
	 * that getValidChatObjectIds leaves out among them; nothing is dropped.
	 */
	@NonNull
	public ArrayList<String> getChatObjectIds() {
		ArrayList<String> chatObjectIds = new ArrayList<String>();
		// In LIKE, "_" matches any single character, so "msg_%" also matches names such as
		// "msgX1"; the split check below filters those out. No transaction is opened and no cache
		// is cleared here.
		Cursor dbc = _writeableDb.rawQuery("select name from sqlite_master where type = ? and name like ?",
				new String[]{"table", "msg_%"});
		while (dbc.moveToNext()) {
			String[] strings = dbc.getString(0).split("_");
			try {
				if (strings.length == 3 && "msg".equals(strings[0])) {
					// Unlike getValidChatObjectIds, this includes types 2 and 3 and applies no
					// isSpecialType filter.
					chatObjectIds.add(HashKeys.makeKey(Integer.parseInt(strings[1]), Integer.parseInt(strings[2])));
				}
			} catch (NumberFormatException e) {
				// another table whose name starts so
			}
		}
		dbc.close();
		return chatObjectIds;
	}

	public ExtDb getExtDb()
	{
		return _extDb;
	}

	public FileInfoCache getFileInfoCache()
	{
		return _fileInfoCache;
	}

	public ContactPhoneVersionDb getContactPhoneVersions()
	{
		return _contactPhoneVersionDb;
	}
	
	public SafeSendMsgDb getSafeSendMsgDb()
	{
		return _sendMsgDb;
	}
	
	public TagDb getTagDb()
	{
		return _tagDb;
	}
	public SendingImageTable getSendingImageTable() {
		return _sendImageDb;
	}
	public StickerDb getStickerDb()
	{
		return _stickerDb;
	}
	
	public SafeSendFailMsgInfoDb getSafeSendFailDb() {
		return _sendFailDb;
	}

	public GroupChatDb getGroupChatDb(){
		return _groupChatDb;
	}
	
	public SafeGroupDb getSafeGroupDb(){
		return _safeGroupDb;
	}
	
	public ChannelDb getChannelDb(){
		return _channelDb;
	}

	public GroupRelDb getGroupRelDb()
	{
		return _groupRelDb;
	}
	/**
	 * Per-chat image table, cached by the id from HashKeys.getId(hk) and initialised on first use.
	 * Requires a successful open().
	 */
	public ChatImageDb getChatImageDb(String hk)
	{
		int gid = HashKeys.getId(hk);
		ChatImageDb chatImgTb = null;
		if (_chatImgTbList.containsKey(gid))
		{
			chatImgTb = _chatImgTbList.get(gid);
		}
		else
		{
			chatImgTb = new ChatImageDb(this,gid);
			chatImgTb.init();
			_chatImgTbList.put(gid, chatImgTb);
		}
		return chatImgTb;
	}
	/**
	 * Same on-demand pattern as getChatImageDb, keyed by HashKeys.getId(hk), and it also needs a
	 * successful open().
	 */
	public ImageCacheTable getImageCacheTable(String hk)
	{
		int gid = HashKeys.getId(hk);
		ImageCacheTable chatImgTb = null;
		if (_imgCacheDbList.containsKey(gid))
		{
			chatImgTb = _imgCacheDbList.get(gid);
		}
		else
		{
			chatImgTb = new ImageCacheTable(this,gid);
			chatImgTb.init();
			_imgCacheDbList.put(gid, chatImgTb);
		}
		return chatImgTb;
	}

	class OpenHelper extends SQLiteOpenHelper
	{

		OpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version)
		{
			super(context, name, factory, version);
		}
		
		/**
		 * Left empty because each table is created by its own init in initTables after the helper
		 * opens the file.
		 */
		@Override
		public void onCreate(SQLiteDatabase sqLiteDatabase) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Version changes are handled entirely by DbMigration.
			DbMigration.upgrade(db, oldVersion, newVersion);
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion,
				int newVersion)
		{
			DbMigration.downgrade(db, oldVersion, newVersion);
		}
	}
}
