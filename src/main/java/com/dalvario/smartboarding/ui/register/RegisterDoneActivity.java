/*
 * Final registration screen: one button opens ShipListActivity for boarding reservations, while
 * the other button and the back key both call goHome.
 */
package com.dalvario.smartboarding.ui.register;

import android.content.Intent;
import android.os.Bundle;

import com.dalvario.smartboarding.R;
import com.dalvario.smartboarding.ui.BaseActivity;
import com.dalvario.smartboarding.ui.reserve.ShipListActivity;

/**
 * 등록 완료. 승선예약 / 처음으로.
 */
public class RegisterDoneActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_done);
        setupHeader();

        findViewById(R.id.btn_reserve).setOnClickListener(v ->
                startActivity(new Intent(this, ShipListActivity.class)));
        findViewById(R.id.btn_start).setOnClickListener(v -> goHome());
    }

    @Override
    public void onBackPressed() {
        // Back uses goHome instead of the default back navigation into the earlier registration
        // screens.
        goHome();
    }
}
