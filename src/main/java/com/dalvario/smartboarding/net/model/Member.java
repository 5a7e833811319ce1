/*
 * Gson fills these fields by matching JSON keys to their exact snake_case names.
 */
package com.dalvario.smartboarding.net.model;

/** 회원 (mobile_search, fingerprint_check). */
public class Member {
    public String reference_id, name, gender, birthday, mobile, emergency_mobile, address, address_detail, postcode;
}
