/*
 * Builds, but does not show, the About dialog. It reads the app version, inflates the about layout
 * under a dialog theme, and fills and wires each optional view the layout holds. It returns an
 * AlertDialog with a title, an icon and an OK button. Every view lookup is null-checked, so the
 * layout may leave any of them out.
 */
package com.mivorio.dev94242.app96775;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory 
{
    
    
    static final AlertDialog createAboutDialog(Context c) 
            throws PackageManager.NameNotFoundException
    {
        // Throws NameNotFoundException, which the method declares, if the package manager has no
        // record of this package; only versionName is read from the result.
        PackageInfo pkginfo = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_META_DATA);
        String appTitle = String.format("About %s", c.getString(R.string.app_name));

        // The view is inflated through this themed wrapper and the dialog is built on it too, so
        // both get the AboutDialog style instead of the caller's theme.
        final Context wrapper = new ContextThemeWrapper(c, R.style.AboutDialog);
        
        View view = View.inflate(wrapper, R.layout.about_dialog, null);

        TextView txtVersion = (TextView) view.findViewById(R.id.app_version);

        if (null != txtVersion)
            txtVersion.setText(Html.fromHtml(c.getString(R.string.about_dialog_app_version, pkginfo.versionName)));

        TextView txtDeveloper = (TextView) view.findViewById(R.id.app_developer);
        if (null != txtDeveloper)
        {
            // LinkMovementMethod makes the links produced by Html.fromHtml respond to taps.
            txtDeveloper.setMovementMethod(LinkMovementMethod.getInstance());
            txtDeveloper.setText(Html.fromHtml(c.getString(R.string.about_dialog_developed_by_as_link)));
            txtDeveloper.setVisibility(View.VISIBLE);
        }

        AboutLinkClickListener linkListener = new AboutLinkClickListener(c);
        
        View separatorView = view.findViewById(R.id.about_separator);
        if (null != separatorView)
            separatorView.setVisibility(View.GONE);
        
        TextView mivorioText = (TextView) view.findViewById(R.id.about_mivorio);
        if (null != mivorioText)
        {
            mivorioText.setMovementMethod(LinkMovementMethod.getInstance());
            mivorioText.setText(Html.fromHtml(c.getString(R.string.about_dialog_mivorio_blurb)));
        }

        // these are clickable so let's attach listeners.
        View logoView = view.findViewById(R.id.mivorio_logo);
        if (null != logoView)
            logoView.setOnClickListener(linkListener);
        View bannerView = view.findViewById(R.id.mivorio_banner);
        if (null != bannerView)
            bannerView.setOnClickListener(linkListener);

        // The OK button has a null listener but still dismisses the dialog, which is AlertDialog's
        // default behaviour.
        AlertDialog.Builder aboutDialogBuilder = new AlertDialog.Builder(wrapper)
                .setTitle(appTitle)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_launcher_icon);

        return aboutDialogBuilder.create();
    }
}
