package com.taltevan.misc;

public class MediaFolderLoader {
}
