// Stand-in for the account picker that play-services-auth shows through the Play services app: the
// player types a name and taps OK, which signs that name in; Back cancels. The system property
// "player" (e.g. -Dplayer=Ann) fills in the name.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText name = new EditText(this);
        name.setId(android.R.id.edit);
        name.setText(System.getProperty("player", ""));
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            String typed = name.getText().toString().trim();
            if (!typed.isEmpty()) {
                GoogleSignIn.setSignedIn(this, typed);
                setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_NAME, typed));
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(name);
        layout.addView(ok);
        setContentView(layout);
    }
}
