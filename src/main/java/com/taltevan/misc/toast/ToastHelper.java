package com.taltevan.misc.toast;

public class ToastHelper {
}
