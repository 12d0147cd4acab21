package com.taltevan.misc;

public class OperationLog {
}
