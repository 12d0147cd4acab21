package com.taltevan.misc;

public class MersenneTwisterFast {
}
