package com.dalvario.smartboarding.net.model;

/** 승선 등록 (boarding_check, boarding_add). */
public class BoardingRow {
    public String boarding_id;
}
