/*
 * Shows account-deletion instructions, rendered as HTML from a string resource, and opens
 * ChangeNumberInstructionActivity when the change-number text is tapped.
 */
package com.dravirex.freshimpro;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

public class DeleteAccountActivity extends AppCompatActivity implements View.OnClickListener{

    private Toolbar toolbar;
    ActionBar actionBar;
    TextView change_number_textview,instructionsTextView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_delete_account);
        setTitle("Delete my account");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        change_number_textview = (TextView) findViewById(R.id.change_number);
        change_number_textview.setOnClickListener(this);

        instructionsTextView = (TextView) findViewById(R.id.instruction);
        // Html.fromHtml turns the markup in the resource into styled text, so tags in the string
        // show as formatting rather than raw text.
        instructionsTextView.setText(Html.fromHtml(getResources().getString(R.string.delete_intructions)));

    }

    @Override
    public void onClick(View view) {
        // Only the change_number view is registered with this listener, so other ids fall through
        // without action.
        switch (view.getId())
        {
            case R.id.change_number:
                // This screen stays on the back stack, so returning from the instructions comes
                // back here.
                Intent intent = new Intent(getApplicationContext(),ChangeNumberInstructionActivity.class);
                startActivity(intent);
                break;
        }
    }
}
