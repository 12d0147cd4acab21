/*
 * Detail item for locations shown from the web; it keeps every default behaviour of the base.
 */
package com.taltevan.serialization.location;

import com.taltevan.objects.AddressData;

public class WebDetailLocationItem extends DetailLocationItemBase {
    public WebDetailLocationItem(AddressData addressData) {
        super(addressData);
    }
}
