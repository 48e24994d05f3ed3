/*
 * The pi and si buttons build a new fragment on every click and hand it to show, which replaces
 * whatever sits in R.id.container, so switching back never reuses the earlier instance.
 */
package com.ixnolin.myapplication;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Holds the two sizing screens, imperial (PI) first, one at a time; the menu opens the profile.
 */
public class Ductulator extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ductulator);

        findViewById(R.id.pi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new PI_Fragment());
            }
        });
        findViewById(R.id.si).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new SI_Fragment());
            }
        });
        // This runs only on a first start; after recreation the fragment manager restores the
        // fragment that was showing, and adding PI here would replace it.
        if (savedInstanceState == null) {
            show(new PI_Fragment());
        }
    }

    private void show(Fragment fragment) {
        // commit is asynchronous, so the new fragment is in the container only after the main
        // looper runs; the tests idle the looper before looking.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Profile");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item opens the profile, and the menu holds only the one item added above.
        startActivity(new Intent(Ductulator.this, ProfileActivity.class));
        return true;
    }
}
