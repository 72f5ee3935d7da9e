/*
 * Builds a dashboard panel of tip cards and turns a tap on a card into starting another screen or
 * opening a video playlist. The AttributeSet constructor does all the work. It fills a fixed list
 * of DicaItem values and inflates one row per item into dicasHolder. It copies each item's color,
 * icon, title and description into its row and tags the row's card with the item. When a card is
 * tapped, the shared cardClickListener reads that tag back and switches on the item's type. The
 * show/hide button delegates to toggleVisibility from FinanViewBase, and update does nothing
 * beyond its visibility check.
 */
package com.lannotro.vendas.finan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannotro.backup.google.GDriveConfigurarActivity;
import com.lannotro.vendas.ConfigBluetoothActivity;
import com.lannotro.vendas.ConfigVendasActivity;
import com.lannotro.vendas.ExportarExcelActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeListasEnvioActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.importar.ImportarCadastrosActivity;
import com.lannotro.vendas.tutorial.YouTubeTutorial;

import com.lannotro.vendas.finan.DicaItem;

import java.util.ArrayList;
import java.util.Observable;

public class FinanView25Dicas extends FinanViewBase 
{
    /**
     * Container that receives one inflated row per tip; it is emptied first so only the rows added
     * by the constructor remain in it.
     */
    public LinearLayout dicasHolder;
    public View showHideButton;
    
    /**
     * Plain constructor: it does not inflate the layout, so dicasHolder and showHideButton stay
     * null and no cards are built.
     */
    public FinanView25Dicas(Context context)
    {
        super(context);
    }
    
    /**
     * Observer callback; it returns early when the panel is hidden and otherwise does nothing,
     * since the card list is fixed at construction.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        if (!this.isVisible()) {
            return;
        }
    }

    /**
     * Inflation constructor: sets the viewId, title, iconRes and order fields from FinanViewBase,
     * then inflates the panel layout into this view and builds the cards. The order matters,
     * because findViewById only finds the button and the holder after inflate has attached the
     * layout to this view.
     */
    public FinanView25Dicas(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        viewId = 25;
        title = context.getString(R.string.Dicas);
        iconRes = R.drawable.painel_dicas;
        order = 30;
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate(R.layout.finan_view_25_dicas, this, true);
        
        this.showHideButton = findViewById(R.id.btnShowHide);
        
        this.showHideButton.setOnClickListener(showHideListener);
        
        this.dicasHolder = (LinearLayout) findViewById(R.id.llDicasHolder);
        
        dicasHolder.removeAllViews();
        
        // Cards appear in the order they are added to this list, so moving a block below moves its
        // card on screen.
        ArrayList<DicaItem> dicas = new ArrayList<DicaItem>();

        {
            // The video tutorials card is added first, so it sits at the top of the panel.
            DicaItem item = new DicaItem(20, R.drawable.dica_11_dashboard, Color.parseColor("#ffcc00"), 
                    getContext().getString(R.string.videos_tutoriais), 
                    getContext().getString(R.string.videos_tutoriais_detalhe), false);
            dicas.add(item);
        }
        
        {
            DicaItem item = new DicaItem(1, R.drawable.dica_1, Color.parseColor("#00ff00"), 
                getContext().getString(R.string.importar_cadastros), getContext().getString(R.string.faca_a_importacao_de_produto_e_clientes_via_planilhas_excel));
            dicas.add(item);
        }
        
        {
            DicaItem item = new DicaItem(2, R.drawable.dica_2, Color.parseColor("#3366ff"), 
                    getContext().getString(R.string.impressao_bluetooth), 
                    getContext().getString(R.string.imprima_no_cliente_os_pedidos_e_recibos));
            dicas.add(item);
        }
        
        {
            DicaItem item = new DicaItem(3, R.drawable.dica_3, Color.parseColor("#ffff00"), 
                getContext().getString(R.string.exportar_cadastros), getContext().getString(R.string.exporte_os_cadastros_para_excel_e_importe_em_outro_aparelho));
            dicas.add(item);
        }

        VMApp app = VMApp.instance;

        {
            DicaItem item = new DicaItem(5, R.drawable.dica_5, Color.parseColor("#ff9999"), 
                getContext().getString(R.string.relatorio_de_venda), getContext().getString(R.string.experimente_outros_modelos_de_relatorios_de_vendas));
            dicas.add(item);
        }
        
        {
            DicaItem item = new DicaItem(7, R.drawable.dica_7, Color.parseColor("#ccff99"), 
                    getContext().getString(R.string.enviar_venda_ao_cliente), 
                    getContext().getString(R.string.toque_no_icone_do_rorape_da_venda_para_enviar_por_whats_app_email_e_otras), true);
            dicas.add(item);
        }

        {
            DicaItem item = new DicaItem(8, R.drawable.dica_8, Color.parseColor("#808000"), 
                getContext().getString(R.string.enviar_catalogos), getContext().getString(R.string.envie_catalogo_de_produtos_tabelas_de_precos_ou_arquivos_para_seus_clientes));
            dicas.add(item);
        }
        
        {
            DicaItem item = new DicaItem(10, R.drawable.dica_10, Color.parseColor("#ff3333"), 
                getContext().getString(R.string.dica_relatorios), 
                getContext().getString(R.string.acesse_o_menu_lateral_e_utilize_os_relatorios_disponiveis_de_vendas_produtos_estoque_inventario_e_comissoes), true);
            dicas.add(item); 
        }
        
        // For each item, inflate a row with no parent, tag its card view with the item, fill the
        // color bar, icon and texts, and append the row to the holder.
        for(DicaItem item : dicas) {
            // Requires the view's context to be an Activity, since the cast throws
            // ClassCastException otherwise.
            View layout = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.row_entity_finan_view_dica, null);
            
            layout.findViewById(R.id.card_view).setOnClickListener(cardClickListener);
            // The tag is the only link between a tapped card and its item; cardClickListener
            // returns without acting when the tag is missing.
            layout.findViewById(R.id.card_view).setTag(item);
            
            View vwCorDica = layout.findViewById(R.id.vw_cor_dica);
            ImageView imgDica = (ImageView) layout.findViewById(R.id.img_dica);
            TextView txtTituloDica = (TextView) layout.findViewById(R.id.txt_titulo_dica);
            TextView txtDetalheDica = (TextView) layout.findViewById(R.id.txt_desc_dica);

            vwCorDica.setBackgroundColor(item.color);
            imgDica.setImageResource(item.iconRes);
            txtTituloDica.setText(item.title);
            txtDetalheDica.setText(item.description);
            
            // Only type 0 items get a sliding title. It moves 100 pixels right over 1000 ms, then
            // plays once more in reverse, for 2000 ms in all. It ends back at its start, and
            // setFillAfter(false) keeps no offset.
            if (item.type == 0) {
                TranslateAnimation anim = new TranslateAnimation( 0, 100, 0, 0);
                anim.setDuration(1000);
                anim.setRepeatCount(1);
                anim.setRepeatMode(Animation.REVERSE); 
                anim.setFillAfter(false);
                txtTituloDica.startAnimation(anim);
            }
            
            this.dicasHolder.addView(layout);
        }
        
        // Requests a redraw once all rows have been added.
        this.dicasHolder.invalidate();
    }

    /**
     * Left empty, so the title set in the constructor is never changed afterwards.
     */
    @Override
    public void updateTitle()
    {
    }

    /**
     * Delegates to toggleVisibility inherited from FinanViewBase.
     */
    public View.OnClickListener showHideListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            FinanView25Dicas.this.toggleVisibility();
        }
    };
    
    
    /**
     * One listener shared by every card: it reads the DicaItem stored in the tapped view's tag and
     * dispatches on its type. Types with no matching case fall through to default and do nothing.
     */
    public View.OnClickListener cardClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Stops before any intent is built when the view has no context.
            if (FinanView25Dicas.this.getContext() == null) {
                return;
            }

            DicaItem item = (DicaItem) v.getTag();
            
            if (item == null) {
                return;
            }

            // Most cases build an explicit intent from the application context but start it
            // through the view's context cast to Activity. Because it is started from an Activity,
            // no FLAG_ACTIVITY_NEW_TASK is needed.
            switch (item.type)
            {
                case 0: {
                    // OPEN THE PLAYLIST IN THE YOUTUBE APP, OR IN THE BROWSER IF THAT FAILS
                    Context context = FinanView25Dicas.this.getContext();
                    
                    try {
                        // If no installed app handles the vnd.youtube scheme, startActivity throws
                        // ActivityNotFoundException, which the catch block handles. The playlist
                        // id appears three times in this case, and all three must stay identical.
                        Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse("vnd.youtube:PLUeDTaw5lBIoiPMLRYlehHUYYl-gE4N96"));
                        intent.putExtra("VIDEO_ID", "PLUeDTaw5lBIoiPMLRYlehHUYYl-gE4N96");
                        context.startActivity(intent);
                    }
                    catch(Exception ex) {
                        // The web fallback builds a playlist page address from the same id and
                        // hands it to whatever app handles ACTION_VIEW for it.
                        Intent openLink = new Intent( Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/playlist?list="+"PLUeDTaw5lBIoiPMLRYlehHUYYl-gE4N96"));
                        context.startActivity(openLink);
                    }
                }
                break;
                
                case 1: {
                    // NAVIGATE TO ImportarCadastrosActivity
                    Intent intent = new Intent(VMApp.instance.getApplicationContext(), ImportarCadastrosActivity.class);
                    ((Activity)getContext()).startActivity(intent);
                }
                break;
                
                case 2: {
                    // NAVIGATE TO ConfigBluetoothActivity
                    Intent intent = new Intent(VMApp.instance.getApplicationContext(), ConfigBluetoothActivity.class);
                    ((Activity)getContext()).startActivity(intent);
                }
                break;

                case 3: {
                    // NAVIGATE TO ExportarExcelActivity
                    Intent intent = new Intent(VMApp.instance.getApplicationContext(), ExportarExcelActivity.class);
                    ((Activity)getContext()).startActivity(intent);
                }
                break;

                case 5: {
                    // NAVIGATE TO ConfigVendasActivity
                    Intent intent = new Intent(VMApp.instance.getApplicationContext(), ConfigVendasActivity.class);
                    ((Activity)getContext()).startActivity(intent);
                }
                break;
                
                // Unlike the other cases, this intent is built from the view's context rather than
                // the application context; both produce an explicit intent for the named class.
                case 20: {
                    // NAVIGATE TO YouTubeTutorial
                    Intent intent = new Intent(FinanView25Dicas.this.getContext(), YouTubeTutorial.class);
                    ((Activity)getContext()).startActivity(intent);
                }
                break;
                
                case 8: {
                    // NAVIGATE TO HomeListasEnvioActivity
                    Intent intent = new Intent(VMApp.instance.getApplicationContext(), HomeListasEnvioActivity.class);
                    ((Activity)getContext()).startActivity(intent);
                }
                break;
                
                case 9: {
                    // NAVIGATE TO GDriveConfigurarActivity
                    Intent intent = new Intent(VMApp.instance.getApplicationContext(), GDriveConfigurarActivity.class);
                    ((Activity)getContext()).startActivity(intent);
                }
                break;

                default:
                    break;
            }

        }
    };
}
