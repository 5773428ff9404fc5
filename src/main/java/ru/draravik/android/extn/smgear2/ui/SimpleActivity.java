/*
 * Starts the accessory provider service when the screen is created and offers one button that
 * stops it.
 */
package ru.draravik.android.extn.smgear2.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ru.draravik.android.extn.smgear2.R;
import ru.draravik.android.extn.smgear2.svc.DoraAccessoryProviderService;

public class SimpleActivity extends Activity {
@Override
protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.simple_activity );
	// Runs again on each recreation, such as a rotation; repeated starts reach the one running
	// service rather than creating another.
	startService( new Intent( this, DoraAccessoryProviderService.class ) );
    Button stopServiceBtn = findViewById( R.id.llid_stopService );
    stopServiceBtn.setOnClickListener( new View.OnClickListener() {
        public void onClick( View v ) {
            // A single stop ends the service however often it was started.
            stopService( new Intent( SimpleActivity.this, DoraAccessoryProviderService.class ) );
        }
    } );
}
}
