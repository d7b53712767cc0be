/*
 * Shows an error screen whose content comes entirely from the launching intent, read through
 * CrashIntentHelper. The restart button launches the activity class named in the intent via
 * restartWithIntent, or falls back to restartApp when the intent names none. When the intent
 * carries error details, the more-info button opens a dialog showing them, with a copy action that
 * goes through copyErrorToClipboard; otherwise the button is removed. The image comes from a
 * resource id carried in the same intent.
 */
package com.solrorel.me.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrorel.me.R;
import com.solrorel.me.tools.CrashIntentHelper;
import com.solrorel.me.tools.StatusBarUtils;

public final class CustomCrashActivity extends Activity
{
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because requesting a window feature after content has
        // been set throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Intent intent = getIntent();

        setContentView(R.layout.activity_customcrash);
        StatusBarUtils.applyThemeStatusBar(this);

        Button restartButton = (Button) findViewById(R.id.customactivityoncrash_error_activity_restart_button);

        // Null when the intent names no restart class; that choice decides which of the two click
        // handlers the button gets.
        final Class<? extends Activity> restartActivityClass = CrashIntentHelper.getRestartActivityClass(intent);

        if (restartActivityClass != null)
        {
            restartButton.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    Intent newIntent = new Intent(CustomCrashActivity.this, restartActivityClass);
                    CrashIntentHelper.restartWithIntent(CustomCrashActivity.this, newIntent);
                }
            });
        }
        else
        {
            restartButton.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    CrashIntentHelper.restartApp(CustomCrashActivity.this);
                }
            });
        }

        Button moreInfoButton = (Button) findViewById(R.id.customactivityoncrash_error_activity_more_info_button);
        // Without details there is nothing to show, so the button is set to GONE and takes no
        // space in the layout.
        if (CrashIntentHelper.hasErrorDetails(intent))
        {
            moreInfoButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The message TextView can only be looked up on the dialog returned by show(),
                    // because the dialog builds its views when it is shown. android.R.id.message
                    // is the platform id of that view.
                    TextView textView = (TextView) new AlertDialog.Builder(CustomCrashActivity.this)
                            .setTitle("Crash Detail")
                            .setMessage(
                                    CrashIntentHelper.getErrorDetails(CustomCrashActivity.this, getIntent()))
                            .setPositiveButton("close", null)
                            .setNeutralButton("copy", new DialogInterface.OnClickListener()
                            {
                                @Override public void onClick(DialogInterface dialogInterface, int i)
                                {
                                    // Re-reads the details from the intent rather than taking them
                                    // from the dialog, so the copied text matches what the dialog
                                    // displays.
                                    copyErrorToClipboard();
                                    Toast.makeText(CustomCrashActivity.this,"copied", Toast.LENGTH_SHORT).show();
                                }
                            })
                            .show()
                            .findViewById(android.R.id.message);
                    // Uses sp units, so the user's font-scale setting still applies to the 15
                    // size.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }
            });
        }
        else
        {
            moreInfoButton.setVisibility(View.GONE);
        }

        int errorImageResId = CrashIntentHelper.getErrorImageResId(intent);

        ImageView errorImageView = (ImageView) findViewById(R.id.customactivityoncrash_error_activity_image);
        // The getDrawable overload that takes a Theme exists only from API 21; older devices use
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            errorImageView.setImageDrawable(getResources().getDrawable(errorImageResId, getTheme()));
        }
        else
        {
            errorImageView.setImageDrawable(getResources().getDrawable(errorImageResId));
        }
    }

    private void copyErrorToClipboard() {
        String errorInformation = CrashIntentHelper.getErrorDetails(this,getIntent());

        //Are we using new or old Clipboard manager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // "vshow" is only the clip's label. The copied data is errorInformation.
            android.content.ClipData clip = android.content.ClipData.newPlainText("vshow", errorInformation);
            clipboard.setPrimaryClip(clip);
        } else {
            //noinspection deprecation
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // Before API 11 only this text-only clipboard service exists, so the details go in as
            // a plain string.
            clipboard.setText(errorInformation);
        }
    }
}
