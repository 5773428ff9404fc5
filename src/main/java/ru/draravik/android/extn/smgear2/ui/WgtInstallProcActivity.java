/*
 * Shows a screen whose OK button dismisses the notification posted under the service's shared id
 * and then closes the screen.
 */
package ru.draravik.android.extn.smgear2.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ru.draravik.android.extn.smgear2.R;
import ru.draravik.android.extn.smgear2.svc.DoraAccessoryProviderService;

public class WgtInstallProcActivity extends Activity {

@Override
protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.wgt_install_proc_activity );
    Button okBtn = findViewById( R.id.WgtInstallProcAct_llid_okBtn );
    okBtn.setOnClickListener( new View.OnClickListener() {
        public void onClick( View v ) {
            NotificationManager ntfSvc = (NotificationManager)getSystemService( Context.NOTIFICATION_SERVICE );
            // Cancel matches by this id alone, so it must equal the id the notification was posted
            // with; an id not currently showing is ignored.
            ntfSvc.cancel( DoraAccessoryProviderService.NOTIF_ID_WIDGET_INSTALL_PROCESS );
            finish();
        }
    } );
}
}
