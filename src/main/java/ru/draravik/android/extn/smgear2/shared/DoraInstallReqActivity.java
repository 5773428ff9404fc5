/*
 * Screen asking the user to install the companion package: its info text gets clickable links, and
 * its button opens the package's store page.
 */
package ru.draravik.android.extn.smgear2.shared;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import ru.draravik.android.extn.smgear2.R;

public class DoraInstallReqActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dora_install_req_activity);
        TextView v = findViewById(R.id.InstallReqAct_llid_moreInfo);
        // LinkMovementMethod makes links inside the text view respond to taps; without it they
        // would render but do nothing.
        v.setMovementMethod(LinkMovementMethod.getInstance());

        ImageButton installBtn = findViewById(R.id.InstallReqAct_llid_installBtn);
        installBtn.setOnClickListener(new View.OnClickListener()
        {
           @Override
           public void onClick(View view)
           {
               try
               {
                   // The market URI opens an installed store app; if no activity handles it,
                   // ActivityNotFoundException falls through to the web URL, and if that also
                   // fails the user sees a long toast instead of a crash.
                   DoraInstallReqActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + DoraBroadcastContract.PACKAGE_NAME)));
               }
               catch (ActivityNotFoundException anfe)
               {
                   // Если Google Play не установлен
                   try
                   {
                       DoraInstallReqActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + DoraBroadcastContract.PACKAGE_NAME)));
                   }
                   catch (Exception e)
                   {
                       // Passes a null handler because onClick already runs on the UI thread.
                       Utils.toast(DoraInstallReqActivity.this, null, R.string.DoraInstallReq_ErrorMarketOpen, Toast.LENGTH_LONG);
                   }
               }
           }
        });
    }
}
