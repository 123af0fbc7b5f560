package com.galtaren.androscan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows how the app is used. Scan's menu item item_help opens it.
 */
public class HelpActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}
}
