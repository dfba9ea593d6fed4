package com.dravirex.freshimpro;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.widget.TextView;

/**
 * Shows the change-number instructions.
 */
public class ChangeNumberInstructionActivity extends AppCompatActivity {

    private Toolbar toolbar;
    ActionBar actionBar;
    TextView instructionsTextView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_change_number);
        setTitle("Change number");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        instructionsTextView = (TextView) findViewById(R.id.instruction);
        instructionsTextView.setText(Html.fromHtml(getResources().getString(R.string.change_number_intructions)));
    }
}
