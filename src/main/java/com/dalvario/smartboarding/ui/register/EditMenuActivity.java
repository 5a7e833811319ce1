/*
 * Entry screen of edit mode: it marks Session as editing and greets the member by name. Three
 * buttons open the contact, face and fingerprint screens, and the done button calls goHome.
 */
package com.dalvario.smartboarding.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.dalvario.smartboarding.R;
import com.dalvario.smartboarding.Session;
import com.dalvario.smartboarding.net.model.Member;
import com.dalvario.smartboarding.ui.BaseActivity;

/**
 * Edit-mode entry: links to contact, face and fingerprint editing.
 */
public class EditMenuActivity extends BaseActivity {
    @Override protected void onCreate(Bundle s) {
        super.onCreate(s);
        setContentView(R.layout.activity_edit_menu);
        setupHeader();

        // The flag is set each time the menu is created, before any button can start another
        // screen.
        Session.get().editMode = true;
        Member m = Session.get().member;
        TextView tvMember = findViewById(R.id.tv_member);
        // The greeting is set only when a member with a non-empty name is in Session; otherwise
        // the layout's own text stays.
        if (m != null && !TextUtils.isEmpty(m.name)) {
            tvMember.setText(m.name + "님 · 수정할 항목을 골라주세요");
        }

        findViewById(R.id.btn_contact).setOnClickListener(v ->
            startActivity(new Intent(this, EditContactActivity.class)));
        findViewById(R.id.btn_face).setOnClickListener(v ->
            startActivity(new Intent(this, FaceCaptureActivity.class)));
        findViewById(R.id.btn_finger).setOnClickListener(v ->
            startActivity(new Intent(this, FingerSelectActivity.class)));

        // done returns to the home screen
        findViewById(R.id.btn_done).setOnClickListener(v -> goHome());
    }
}
