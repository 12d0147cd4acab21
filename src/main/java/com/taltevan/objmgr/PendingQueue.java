/*
 * Declares a class with no fields, constructors or methods of its own.
 */
package com.taltevan.objmgr;

public class PendingQueue {
}
