/*
 * Shows the campaign detail layout when the activity is created and adds no other behaviour.
 */
package com.dorvarel.turkpetrol;

import android.os.Bundle;

import com.dorvarel.turkpetrol.utils.cAppCompatActivity;

public class CampaignDetailActivity extends cAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign_detail);
    }
}
