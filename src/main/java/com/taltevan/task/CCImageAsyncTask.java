package com.taltevan.task;

public class CCImageAsyncTask<T0, T1, T2> {
}
