/*
 * Launch activity whose whole content is one up1platte view, created with the activity as its
 * context.
 */
package com.example.platte;

import android.app.Activity;
import android.os.Bundle;

/**
 * Startbildschirm: zeigt die Animation up1platte
 **/
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new up1platte(this));
    }
}
