package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.dialogs.ProdutoSelecaoDialog;
import app.listener.SelectionMarker;
import app.sales.db.Attachment;
import app.sales.db.FormField;
import app.util.AppUtils;

import java.util.Map;

/**
 * Product picker. Selection lives in selectedMap keyed by startTime, which ProdutoFilter fills
 * with idmaterial; endTime holds idimg_padrao.
 */
public class ProdutoSelecaoAdapter extends ArrayAdapter<FormField> implements Filterable {

    public final Context           context;
    public final SelectionMarker   listener;
    public final Map<Long,FormField>    selectedMap;
	public LayoutInflater			inflater;
	public String					filterText;
	public String					searchMode = "";
	
    public ProdutoSelecaoAdapter(Context context, SelectionMarker listener, int layout, Map<Long,FormField> selectedMap) {

        super(context, layout);

        this.context = context;
        this.listener = listener;
        this.selectedMap = selectedMap;
        
		inflater = LayoutInflater.from(context);
		
		searchMode = AppUtils.getProductSearchTypeSetting();
    }
    
	@Override
	public Filter getFilter() {
		return new ProdutoFilter(this);
	}
	
    @Override
    public View getView(final int position, View convertView, ViewGroup container) {

    	final FormField item = this.getItem(position);

    	// A null item returns the given view unchanged.
    	if (item == null)
    		return convertView;

		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.row_produto_selecao_dialog, container, false);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.txt_row_produto_dialog_ds_mat);
			holder.referenceView = (TextView) convertView.findViewById(R.id.txt_row_produto_dialog_referencia);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.chk_row_produto_dialog);
			holder.selectOkView = (ImageView) convertView.findViewById(R.id.img_select_ok);
			holder.badgeView = (ImageView) convertView.findViewById(R.id.img_row_produto_dialog_badge);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.referenceView.setText(item.title);
		holder.nameView.setText(AppUtils.highlightText(item.subtitle, filterText));
		
		// The map decides selection on every bind and overwrites item.selected.
		boolean contains = selectedMap.containsKey(item.startTime);
		item.selected = contains;
		
		holder.selectOkView.setVisibility(contains ? View.VISIBLE : View.GONE);

		// The listener is detached before setChecked. Otherwise binding a recycled row would
		// report a check change for it.
		holder.checkBox.setOnCheckedChangeListener(null);
		// The tag tells the shared listener which item the box belongs to.
		holder.checkBox.setTag(item);
		holder.checkBox.setChecked(item.selected);
		holder.checkBox.setOnCheckedChangeListener(checkListener);
		
        ImageView image = holder.badgeView;
        
        {
            // The thumbnail file is chosen by the default image id held in endTime.
            com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.get().load(Attachment.thumbnailFileFor(item.endTime));
            request.placeholder(R.drawable.img_avatar_produto_vazio);
            request.into(image, null);
        }
        
        return convertView;
    }
    
    /**
     * One listener is shared by all rows. The listener must be a
     * ProdutoSelecaoDialog.SelectionHandler, and only its onItemChecked sees the change.
     */
    public final CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(
				CompoundButton buttonView, boolean isChecked) {

			FormField formField = (FormField) buttonView.getTag();

			formField.selected = isChecked;
			
			((ProdutoSelecaoDialog.SelectionHandler) listener).this$0.onItemChecked(formField);
		}
    };
    
    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    public static class ViewHolder {
    	public TextView		nameView;
    	public TextView		referenceView;
    	public ImageView		selectOkView;
    	public ImageView		badgeView;
    	public CheckBox		checkBox;
    }

}
