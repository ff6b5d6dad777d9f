/*
 * When WanSplashActivity's splash stops, opens MainActivity and finishes itself so back does not
 * return here.
 */
package com.zenvivel.hgame;

import android.content.Intent;

import com.sum.wsdk.WanSplashActivity;

public class SplashActivity extends WanSplashActivity
{
    @Override
    public void onSplashStop()
    {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
