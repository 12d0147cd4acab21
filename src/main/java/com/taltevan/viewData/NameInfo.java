/*
 * Bundles one entry's names. The primary name is set once by the constructor and has no setter.
 * The display name, alias and full name start null and are set separately.
 */
package com.taltevan.viewData;

public class NameInfo {
    private String alias;
    private String displayName;
    private String fullName;
    private String primaryName;

    public NameInfo(String primaryName2) {
        this.primaryName = primaryName2;
    }

    public String getPrimaryName() {
        return this.primaryName;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName2) {
        this.displayName = displayName2;
    }

    public String getAlias() {
        return this.alias;
    }

    public void setAlias(String alias2) {
        this.alias = alias2;
    }

    public String getFullName() {
        return this.fullName;
    }

    public void setFullName(String value) {
        this.fullName = value;
    }
}
