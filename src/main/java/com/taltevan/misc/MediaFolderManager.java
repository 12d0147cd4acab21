package com.taltevan.misc;

public class MediaFolderManager {
}
