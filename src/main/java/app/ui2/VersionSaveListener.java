/*
 * When the dialog's checkbox is ticked, stores the app's versionCode as a string under the
 * versao_app preference. The dialog is dismissed in every case.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;

import app.util.AppUtils;

public final class VersionSaveListener implements DialogInterface.OnClickListener {

        public final CheckBox mCheckView;
        public final Activity mContext;

        public VersionSaveListener(CheckBox mCheckView, Activity mContext) {
            this.mCheckView = mCheckView;
            this.mContext = mContext;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            CheckBox checkView = this.mCheckView;
            if (checkView.isChecked()) {

                Context context = this.mContext;

                String version = null;
                PackageInfo pinfo = null;
                try {
                    // A failed lookup is swallowed and leaves pinfo null, so nothing is stored.
                    pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                } catch (Exception e) {
                    // ignored
                }

                if (pinfo != null) {
                    // The integer is stored as text; for example, versionCode 42 is saved as "42".
                    version = String.valueOf(pinfo.versionCode);
                    AppUtils.putStringPref("versao_app", version);
                }

            }

            // Runs whether or not the box was ticked or the version was saved.
            dialog.dismiss();
        }

    }
