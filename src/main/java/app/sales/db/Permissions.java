/*
 * Decides whether the current user may use a feature named by a string key. A static block
 * registers every known key with a default value and a description. hasPermission looks up the
 * stored access item for the active profile and falls back to that registered entry when none is
 * stored. hasAccess and isAllowed skip the lookup for some users, and isNotAllowed and
 * getVisibility build on isAllowed.
 */
package app.sales.db;

import android.database.Cursor;
import android.view.View;

import com.lannotro.vendas.VMApp;

import app.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class Permissions {
    /**
     * Keyed by identifier; register overwrites any earlier entry with the same key. Filled by the
     * static block when the class is first used, before any lookup can run.
     */
    public static Map permissionsByKey = new HashMap();

    static {
        // The second argument is the value used when the profile has no stored item; only "S"
        // grants access.
        register("PERM_DESCONTO_VENDA", "N", "Permite descontos na venda.");
        register("PERM_DESCONTO_ORCAMENTO", "N", "Permite descontos no orçamento.");
        register("PERMITE_ALTERAR_VLR_UNIT_VENDA", "N", "Permite alterar o valor unit. da venda.");
        register("PERM_CONSULTAR_PRECOS", "S", "Permite consulta de preços.");
        register("PERM_AGENDAMENTO", "S", "Permite agendamento");
        register("PERM_ENTRADA_SAIDA_MANUAL_ESTOQUE", "N", "Permite saída manual de estoque.");
        register("PERM_DOC_ENTRADA_SAIDA", "N", "Permite entrada manual de estoque.");
        register("PERM_LEITOR_NFE", "N", "Permite leitor de NFe.");
        register("PERM_CHAT_ONLINE", "N", "Permite suporte com chat online.");
        register("PERM_CONTATO_SUGESTAO", "N", "Permite enviar sugestões para o suporte.");
        register("PERM_CONTATO_WHATSAPP", "N", "Permite contato com suporte via WhatsApp.");
        register("PERM_CAD_FORMA_COBRANCA", "N", "Permite cadastrar formas de cobrança.");
        register("PERM_CAD_COND_PAGTO", "N", "Permite cadastrar condições de pagamentos.");
        register("PERM_CAD_PRODUTOS", "N", "Permite cadastrar produtos.");
        register("PERM_CAD_CLIENTES", "S", "Permite cadastrar clientes.");
        register("PERM_CAD_TAB_PRECO", "N", "Permite cadastrar tabelas de preço.");
        register("PERM_CAD_CARTEIRAS", "N", "Permite cadastrar carteiras de clientes.");
        register("PERM_CAD_MARCA", "N", "Permite cadastrar Marcas.");
        register("PERM_CAD_CARGA", "S", "Permite cadastrar cargas.");
        register("PERM_CAD_ROTA", "S", "Permite cadastrar rotas.");
        register("PERM_CAD_VENDA", "S", "Permite cadastrar vendas.");
        register("PERM_CAD_TITULOS", "N", "Permite cadastrar títulos.");
        register("PERM_CAD_CAT_FINAN", "S", "Permite cadastrar cat. financeira.");
        register("PERM_GER_COMISSOES_PRODUTOS", "N", "Permite gerenciar comissões por produtos.");
        register("PERM_CAD_ORCAMENTO", "S", "Permite cadastrar orçamentos.");
        register("PERM_CAD_CONTA", "S", "Permite cadastrar contas.");
        register("PERM_RELAT_VENDAS", "S", "Permite visualizar relatório de vendas");
        register("PERM_RELAT_PRODUTOS_VENDIDOS_ANALIT", "S", "Permite visualizar relatório de produtos analítico.");
        register("PERM_RELAT_PRODUTOS_VENDIDOS_SINTET", "S", "Permite visualizar relatório de produtos sintético.");
        register("PERM_RELAT_NECESSIDADE_COMPRA", "S", "Permite visualizar relatório de necessidade de compra.");
        register("PERM_RELAT_TITULOS_RECEBER", "S", "Permite visualizar relatório de títulos a receber.");
        register("PERM_RELAT_PAGAMENTOS", "S", "Permite visualizar relatório de títulos a pagar.");
        register("PERM_RELAT_COMISSOES", "S", "Permite visualizar relatório de comissões.");
        register("PERM_RELAT_MOV_ESTOQUE", "S", "Permite visualizar relatório de movimento de estoque.");
        register("PERM_RELAT_INVENTARIO", "S", "Permite visualizar relatório de inventário.");
        register("PERM_RELAT_CLIENTES", "S", "Permite visualizar relatório de clientes.");
        register("PERM_RELAT_PRODUTOS", "S", "Permite visualizar relatório de produtos.");
        register("PERM_RELAT_COBRANCA", "S", "Permite visualizar relatório de cobrança.");
        register("PERM_RELAT_CLIENTES_SEM_VENDAS", "S", "Permite visualizar relatório de clientes sem vendas.");
        register("PERM_RELAT_PAGTOS_EFETUADOS", "S", "Permite visualizar relatório de pagamentos efetuados.");
        register("PERM_RELAT_PAGTOS_RECEBIDOS", "S", "Permite visualizar relatório de pagamentos recebidos.");
        register("PERM_SINC_CADASTROS", "S", "Permite sincronizar cadastos.");
        register("PERM_BACKUP", "S", "Permite gerar backups.");
        register("PERM_CONFIGURACOES", "S", "Permite alterar configurações.");
        register("CHECK_VALIDA_PEDIDO", "N", "Permite validar pedido.");
        register("PERM_VISUALIZAR_LUCRO", "N", "Permite visualizar lucros.");
        int i = AppUtils.highlightColor;
        register("PERM_EXPORTAR_EXCEL", "N", "Exprotar para Excel.");
    }

    public Permissions() {
    }

    public static void register(String identifier, String defaultValue, String description) {
        permissionsByKey.put(identifier, new SiteAccessItem(identifier, defaultValue, description));
    }

    public static boolean hasPermission(String chave) {
        SiteAccessItem acess;
        // Requires a profile id above zero on the shared DatabaseHelper; without one the method
        // throws AssertionError rather than returning false.
        DatabaseHelper dbh = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
        if (dbh.profileId > 0) {
            // Only the _id column is selected; if several rows match, only the first is used to
            // load the full item.
            Cursor cursor = dbh.getReadableDatabase().query("acessos_site_itens", new String[]{"_id"}, "chave=? and idperfil=?", new String[]{chave, String.valueOf(dbh.profileId)}, null, null, null, null);
            acess = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    acess = dbh.findSiteAccessItem(cursor.getInt(cursor.getColumnIndex("_id")));
                }
                cursor.close();
            }
            // With no stored item, an unregistered key, such as a misspelt one, gives false, and a
            // registered key gives whether its entry's value is "S".
            if (acess == null) {
                if (!permissionsByKey.containsKey(chave)) {
                    return false;
                }
                SiteAccessItem accessItem = (SiteAccessItem) permissionsByKey.get(chave);
                if (accessItem == null) {
                    return false;
                }
                return accessItem.value.equals("S");
            }
        } else {
            throw new AssertionError("Nenhum perfil definido para acesso.");
        }
        // A stored item takes precedence over the registered default, so a stored "N" denies a key
        // registered with "S".
        return acess.value.equals("S");
    }

    public static boolean hasAccess(String chave) {
        // Users without an agent are always allowed, and for them no profile lookup happens, so
        // the missing-profile error cannot arise on this path.
        return !Customer.getInstance().hasAgent() ? true : hasPermission(chave);
    }

    public static boolean isAllowed(String chave) {
        if (!Customer.getInstance().hasAgent()) {
            return true;
        }
        // A seller who has both commission and manager status is allowed every key, before any
        // stored item is consulted.
        if (Seller.getInstance().hasCommission() && Seller.getInstance().isManager()) {
            return true;
        }
        return hasPermission(chave);
    }

    public static boolean isNotAllowed(String chave) {
        return !isAllowed(chave);
    }

    /**
     * A denied control is INVISIBLE rather than GONE, so it keeps its layout space.
     */
    public static int getVisibility(String chave) {
        return isAllowed(chave) ? View.VISIBLE : View.INVISIBLE;
    }
}
