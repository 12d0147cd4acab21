package com.taltevan.misc;

public class DeviceIdUtil {
}
