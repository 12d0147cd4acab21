package com.taltevan.misc;

public class ToolbarMgr {
}
