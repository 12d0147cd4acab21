package com.taltevan.objmgr;

public class ChannelBoard {
}
