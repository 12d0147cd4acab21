package com.taltevan.misc;

public class FolderScanner {
}
