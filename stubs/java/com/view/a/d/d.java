package com.view.a.d;

import android.view.View;

/**
 * Stand-in for the options picker's select listener (see com.view.a.f.b), under its obfuscated
 * name: a(option1, option2, option3, view) is told the indexes chosen in the three columns.
 */
public interface d {
    void a(int option1, int option2, int option3, View view);
}
