/*
 * Ship row Gson fills from ship_search data, matched by field name.
 */
package com.dalvario.smartboarding.net.model;

/** 선박 (ship_search). */
public class Ship {
    public String ship_id, ship_name, address;
}
