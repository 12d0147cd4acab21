package com.taltevan.objmgr.channel;

public class ItemListManager<T> extends ObservableManager {
}
