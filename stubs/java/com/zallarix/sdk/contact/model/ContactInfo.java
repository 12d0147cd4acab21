package com.zallarix.sdk.contact.model;

/**
 * Stand-in for a contact of the maker's contact SDK (no artifact of it exists; see ContactSDK).
 * The code only passes contacts on; it reads nothing from them.
 */
public class ContactInfo {
}
