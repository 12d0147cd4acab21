/*
 * Holds a CoService passed in at construction, an IndexedMap cache created alongside it, and an
 * optional Listener set later; Listener declares no methods.
 */
package com.taltevan.misc;

import com.taltevan.core.CoService;

/**
 * service层持有者
 */
public class ServiceHolder
{
    private CoService service = null;
    private IndexedMap<String, Object> cache = null;
    private Listener listener = null;

    public ServiceHolder(CoService service)
    {
        this.service = service;
        cache = new IndexedMap<>();
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    public interface Listener
    {

    }
}
