/*
 * Shows a fixed success screen from its layout and has no logic of its own.
 */
package com.velvafen.rental.activity;

import android.os.Bundle;

import com.velvafen.rental.R;

public class DistributeLeafletsSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dada_distribute_success_layout);
    }
}
