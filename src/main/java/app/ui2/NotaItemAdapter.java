/*
 * Lists OrderItem3 entries as row_nota_item rows, each showing a 1-based sequence number, an
 * optional product thumbnail, the material description and reference, the quantity and the final
 * value as currency. getView looks up every child view on each call, resets the image before
 * binding and tags the row with its item.
 */
package app.ui2;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.Attachment;
import app.sales.db.OrderItem3;
import app.util.AppUtils;

public class NotaItemAdapter extends ArrayAdapter<OrderItem3> {

	public final Context context;
	
	public NotaItemAdapter(Context context) {
		// getView inflates row_nota_item itself, so the resource given here is used only by
		// ArrayAdapter's own getView, which is overridden.
		super(context, R.layout.row_nota);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View row, ViewGroup parent) {
	    if (row == null) {
	    	LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	        row = inflater.inflate(R.layout.row_nota_item, parent, false);
	    }
	    
	    TextView seqText = (TextView) row.findViewById(R.id.txt_pedido_item_seq);
	    ImageView imageView = (ImageView) row.findViewById(R.id.txt_pedido_item_img);
	    TextView descText = (TextView) row.findViewById(R.id.txt_pedido_item_ds_mat);
	    TextView codeText = (TextView) row.findViewById(R.id.txt_pedido_item_codigo);
	    TextView qtyText = (TextView) row.findViewById(R.id.txt_pedido_item_qtde);
	    TextView totalText = (TextView) row.findViewById(R.id.txt_pedido_item_vlr_total);
	    
		final OrderItem3 item = getItem(position);
        row.setTag(item);
        
        // product icon (default to use blank)
        imageView.setImageBitmap(null);
        // The image is cleared and hidden first so a recycled row never shows another item's
        // thumbnail; it is shown only when a material exists with a timestamp above 0.
        imageView.setVisibility(View.GONE);
        if (item.material != null && item.material.timestamp > 0) {
	        imageView.setVisibility(View.VISIBLE);
	    	imageView.setImageURI(Uri.parse(Attachment.thumbnailPathFor(item.material.timestamp)));
        }
        
        // The sequence comes from the position, not the item, so the first row shows 1 and numbers
        // shift if the list order changes.
        seqText.setText(String.valueOf(position + 1));
        // A missing material blanks both description and code rather than leaving a recycled row's
        // text.
        descText.setText(item.material == null ? "" : item.material.description);
        codeText.setText(item.material != null ? item.material.reference : "");
        
        // quantity + total
        qtyText.setText(String.valueOf(item.quantity));
        totalText.setText(AppUtils.formatCurrency(item.finalValue));
        
        return row;
	}
}
