package com.taltevan.objmgr.channel;

public class FileDataSource extends ObservableManager {
}
