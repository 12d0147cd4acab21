package com.taltevan.misc;

public class AvatarLoader<T0> {
}
