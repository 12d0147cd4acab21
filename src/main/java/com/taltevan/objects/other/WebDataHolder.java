package com.taltevan.objects.other;

public class WebDataHolder {
    private boolean type = false;

    public boolean getType() {
        return type;
    }
}
