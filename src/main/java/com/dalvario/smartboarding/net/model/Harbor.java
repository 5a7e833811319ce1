/*
 * Harbor row that Gson fills from harbor_search data by field name.
 */
package com.dalvario.smartboarding.net.model;

/** 출조점(항구) (harbor_search). */
public class Harbor {
    public String harbor_id, name, address;
}
