/*
 * Lists the installed activities that can receive a PDF through ACTION_SEND and records the one
 * the user picks. The constructor builds the dialog and starts LoadAppsTask, which fills the
 * shared items list in the background and only then attaches AppListAdapter to the ListView.
 * Tapping a row saves a grayscale copy of that app's icon to a file, stores the package and
 * activity name in Prefs, calls the ErrorListener with null and closes the dialog. The constructor
 * does not show the dialog itself.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.listener.ErrorListener;
import app.sales.db.Prefs;
import app.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShareAppDialog
{
    public PackageManager packageManager;
    public AppListAdapter adapter;
    public final Activity activity;
    public Dialog dialog;
    /**
     * The adapter and LoadAppsTask share this list, so the rows the task adds are the rows the
     * list displays.
     */
    public final List<AppItem> items;
    public ListView listView;
    
    public ShareAppDialog(final Activity activity, final ErrorListener errorListener) {
        this.packageManager = null;
        this.adapter = null;
        this.activity = activity;
        this.dialog = new Dialog(activity);
        this.dialog.setContentView(R.layout.snippet_list_dialog);
        this.items = new ArrayList<AppItem>();
        this.adapter = new AppListAdapter(activity, R.layout.snippet_list_row, this.items);
        (this.listView = (ListView)this.dialog.findViewById(R.id.lvApps)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                // position indexes items directly, which lines up with the rows because the
                // adapter reads from the same list.
                final AppItem appItem = ShareAppDialog.this.items.get(position);
                try {
                    ShareAppDialog.this.packageManager.getLaunchIntentForPackage(appItem.appInfo.packageName);
                    // The icon file is written before the preferences. An unchecked exception
                    // escaping saveShareImage therefore skips both preference writes and the
                    // dismissal.
                    ShareAppDialog.this.saveShareImage(appItem.icon);
                    Prefs.putString("pedido_last_share_app_package", appItem.appInfo.packageName);
                    Prefs.putString("pedido_last_share_app_activity_name", appItem.activityName);
                    if (errorListener != null) {
                        // onError receives null after a successful pick. The listener is optional.
                        errorListener.onError(null);
                    }
                    ShareAppDialog.this.dialog.dismiss();
                }
                catch (Exception ex) {
                    // Exceptions other than IOException from saving the icon also land here. The
                    // dialog then stays open.
                    Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        // packageManager is set before the task starts. Rows can only be clicked once
        // onPostExecute attaches the adapter, so the click handler never sees it as null.
        this.packageManager = activity.getPackageManager();
        new LoadAppsTask(this.packageManager).execute();
    }
    
    /**
     * Draws the drawable at its intrinsic size into an ARGB_8888 bitmap, turns it to grayscale and
     * writes it to last-share.jpg in the misc files subdirectory, replacing any earlier file. A
     * drawable with no intrinsic size reports -1, and createBitmap then throws
     * IllegalArgumentException. That exception is not caught here, so it reaches the click
     * handler's toast.
     */
    public void saveShareImage(final Drawable drawable) {
        try {
            final Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            final Bitmap grayscale = this.toGrayscale(bitmap);
            final File file = new File(AppUtils.getFilesSubdir("/misc"), "last-share.jpg");
            final FileOutputStream fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality argument 90 has no effect on the output.
            grayscale.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * A saturation of 0 in the ColorMatrix removes colour but keeps each pixel's alpha. The result
     * has the source's width and height and is drawn at the origin, so nothing is scaled.
     */
    public Bitmap toGrayscale(final Bitmap bitmap) {
        final int height = bitmap.getHeight();
        final Bitmap grayscale = Bitmap.createBitmap(bitmap.getWidth(), height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(grayscale);
        final Paint paint = new Paint();
        final ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0.0f);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        // The new bitmap starts fully transparent, so any area the source leaves transparent stays
        // transparent.
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        return grayscale;
    }
    
    /**
     * Holds one row per resolved activity. label starts empty rather than null.
     */
    public class AppItem
    {
        public Drawable icon;
        public ApplicationInfo appInfo;
        public String activityName;
        public String label = "";
    }
    
    /**
     * Uses the dialog's own items list, the same object as LoadAppsTask.items, so getCount and
     * getItem read the live list. The null checks let an adapter without a list report zero rows.
     */
    public class AppListAdapter extends ArrayAdapter
    {
        public List<AppItem> items = null;
        public LayoutInflater inflater;
        
        public AppListAdapter(final Context context, final int resource, final List<AppItem> items) {
            super(context, resource, items);
            this.items = items;
            context.getPackageManager();
            this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        @Override
        public int getCount() {
            return (this.items != null) ? this.items.size() : 0;
        }
        
        @Override
        public Object getItem(final int n) {
            return (this.items != null) ? this.items.get(n) : null;
        }
        
        @Override
        public View getView(final int n, View inflate, final ViewGroup viewGroup) {
            // A recycled row is reused and only its name and icon are rewritten. A new row is
            // inflated without being attached to the parent, as ListView expects.
            if (inflate == null) {
                inflate = this.inflater.inflate(R.layout.snippet_list_row, viewGroup, false);
            }
            final AppItem appItem = this.items.get(n);
            if (appItem != null) {
                ((TextView)inflate.findViewById(R.id.app_name)).setText(appItem.label);
                ((ImageView)inflate.findViewById(R.id.app_icon)).setImageDrawable(appItem.icon);
            }
            return inflate;
        }
        
        @Override
        public long getItemId(final int n) {
            // Row ids are positions, so a row's id changes if the list is reordered.
            return n;
        }
    }
    
    /**
     * onPreExecute shows a progress dialog before the query, doInBackground builds the rows, and
     * onPostExecute sets the adapter and removes the progress dialog. The list therefore has no
     * adapter while loading runs.
     */
    public class LoadAppsTask extends AsyncTask<Void, Void, Void>
    {
        public ProgressDialog progress = null;
        public final List<AppItem> items = ShareAppDialog.this.items;
        public final PackageManager packageManager;
        
        public LoadAppsTask(final PackageManager packageManager) {
            this.packageManager = packageManager;
        }
        
        @Override
        public Void doInBackground(final Void... params) {
            final ArrayList<Intent> intents = new ArrayList<Intent>();
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/pdf");
            // Each activity that resolves ACTION_SEND for application/pdf becomes one row. Flags
            // of 0 mean MATCH_DEFAULT_ONLY is not applied, so activities without the DEFAULT
            // category are listed too.
            for (final ResolveInfo info : this.packageManager.queryIntentActivities(intent, 0)) {
                final String packageName = info.activityInfo.packageName;
                final Intent targetIntent = new Intent(intent);
                final ActivityInfo activityInfo = info.activityInfo;
                targetIntent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
                targetIntent.setPackage(packageName);
                final AppItem appItem = new AppItem();
                appItem.icon = info.activityInfo.applicationInfo.loadIcon(ShareAppDialog.this.packageManager);
                // The label starts as the loadLabel text. It is then replaced by the string
                // resource labelRes from the app's own resources, taking the resolve entry's
                // labelRes first and the activity's when that is 0. If both are 0, getString(0)
                // throws, the catch keeps the loadLabel text, and the stack trace is printed.
                String label = info.loadLabel(ShareAppDialog.this.packageManager).toString();
                try {
                    final Resources resources = this.packageManager.getResourcesForApplication(info.activityInfo.applicationInfo);
                    int labelRes = info.labelRes;
                    if (labelRes == 0) {
                        labelRes = info.activityInfo.labelRes;
                    }
                    label = resources.getString(labelRes);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                appItem.label = label;
                final ActivityInfo targetActivity = info.activityInfo;
                appItem.appInfo = targetActivity.applicationInfo;
                appItem.activityName = targetActivity.name;
                // Rows are added to the shared list on the background thread. The adapter is not
                // attached until onPostExecute, so the ListView does not read the list in the
                // meantime.
                this.items.add(appItem);
                intents.add(targetIntent);
            }
            return null;
        }
        
        @Override
        public void onPostExecute(final Void result) {
            super.onPostExecute(result);
            ShareAppDialog.this.listView.setAdapter(ShareAppDialog.this.adapter);
            // progress is set in onPreExecute, which runs first on the main thread, so it is not
            // null here.
            this.progress.dismiss();
        }
        
        @Override
        public void onPreExecute() {
            this.progress = ProgressDialog.show(ShareAppDialog.this.activity, null, VMApp.getResourceString(R.string.loading));
            super.onPreExecute();
        }
    }
}
