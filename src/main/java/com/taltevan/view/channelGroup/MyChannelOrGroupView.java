/*
 * Declares an empty BaseView subclass with no behaviour of its own.
 */
package com.taltevan.view.channelGroup;

import com.taltevan.view.BaseView;

public class MyChannelOrGroupView extends BaseView {
}
