/*
 * One operation_list entry; Gson maps JSON keys to fields by exact name, and every value,
 * including counts and price, stays a string.
 */
package com.dalvario.smartboarding.net.model;

/** 운항편 (operation_list). */
public class Operation {
    public String operation_id, date, ship_id, ship_name, harbor_name, address;
    public String fishing_type, fish_species, sido;
    public String sailing_start_time, sailing_end_time;
    /** "|" 로 구분한 편의시설. */
    public String convenient_facilities;
    public String fixed_number, person_count, boarding_count, price, ship_image_url;
}
