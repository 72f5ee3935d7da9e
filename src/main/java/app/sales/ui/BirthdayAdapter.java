/*
 * Fills list rows for a birthday list, one BirthdayDate per row, and reuses row views through a
 * BirthdayHolder kept in each view's tag. On each bind the person's company image is loaded with
 * Picasso and the code, trade name and date are shown. Tapping the avatar opens the company
 * history dialog. The share button sends a birthday message built from the settings read when the
 * adapter was created.
 */
package app.sales.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.CircleImageView;
import com.lannotro.vendas.global.R;

import app.dialogs.CompanyHistDialog;
import app.report.CreditRepository;
import app.sales.db.Company2;
import app.sales.db.Customer;
import app.util.AppUtils;
import app.util.BirthdayDate;

public class BirthdayAdapter extends ArrayAdapter<BirthdayDate> {

    public final Context context;
    /**
     * Read once in the constructor and passed to CreditRepository.buildBirthdayMessage on every
     * share.
     */
    public Customer settings;

    public BirthdayAdapter(Context context) {
        // Resource id 0 because getView inflates row_finan_aniv itself rather than relying on the
        // base adapter's layout.
        super(context, 0);
        this.context = context;
        this.settings = AppUtils.getCurrentConfig();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        View view = convertView;
        final BirthdayDate birthday = getItem(i);

        // A null item returns convertView unchanged, which may itself be null.
        if (birthday == null)
            return view;

        final BirthdayHolder holder;
        // Child views are inflated and looked up only for a fresh row; a recycled row reuses the
        // holder saved in its tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_finan_aniv, parent, false);
            holder = new BirthdayHolder();
            holder.avatarView = (CircleImageView) view.findViewById(R.id.img_aniv_badge_cliente);
            holder.codeView = view.findViewById(R.id.txt_aniv_cod);
            holder.nameView = view.findViewById(R.id.txt_aniv_nome);
            holder.dateView = view.findViewById(R.id.aniv_data);
            holder.shareButton = view.findViewById(R.id.btn_share);
            view.setTag(holder);
        } else {
            holder = (BirthdayHolder) view.getTag();
        }

        // Picasso loads the company's media file into the avatar and shows img_avatar_vazio until
        // it arrives; no callback is passed.
        com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.get().load(Company2.mediaFile(birthday.person.companyId));
        request.placeholder(R.drawable.img_avatar_vazio);
        request.into(holder.avatarView, null);

        // Listeners are set again on every bind so that a recycled row acts on the person now
        // shown, not the one it showed before.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the adapter's context to be an Activity.
                new CompanyHistDialog(((Activity) context), birthday.person.companyId, null).dialog.show();
            }
        });

        holder.codeView.setText(birthday.person.reference);
        holder.nameView.setText(birthday.person.displayNameTrade());
        holder.dateView.setText(birthday.toDisplayString());

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                Context context = BirthdayAdapter.this.context;
                String email = birthday.person.email;

                String message = CreditRepository.buildBirthdayMessage(settings, birthday.person);

                // ACTION_SEND as text/plain, with an empty subject, the message as the body and
                // the person's email as the only recipient.
                final Intent emailIntent = new Intent();
                emailIntent.setType("text/plain");
                emailIntent.setAction(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, message);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});

                context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.compartilhar)));
            }
        });

        return view;
    }

    public static class BirthdayHolder {

        public TextView codeView;
        public TextView nameView;
        public TextView dateView;
        public ImageView avatarView;
        public View shareButton;
    }
}
