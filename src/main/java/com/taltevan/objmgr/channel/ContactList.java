package com.taltevan.objmgr.channel;

public class ContactList extends ObservableManager {
}
