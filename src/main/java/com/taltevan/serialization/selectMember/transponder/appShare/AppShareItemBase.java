package com.taltevan.serialization.selectMember.transponder.appShare;

import com.taltevan.serialization.selectMember.transponder.TransponderItemBase;

/**
 * Content a web app shares into chats: the main screen opens the conversation picker with it,
 * and each kind of shared content sends itself to the chosen conversations.
 */
public abstract class AppShareItemBase extends TransponderItemBase {
}
