package app.sales.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.ui.AppHelpers;
import app.permissions.AppUtils;

import com.lannotro.vendas.VMApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the current user and profile ids in public fields. Methods that filter by them read the
 * fields at call time, so those fields must be set before such calls.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static DatabaseHelper instance;

    public long userId = 0L;
    public long profileId = 0L;

    /**
     * Returns null when no row matches or the cursor is null. Otherwise every text column comes
     * back as "" instead of null, except tipo, which defaults to "A".
     */
    public Profile loadProfile(long profileId)
    {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("perfis",
                new String[] { "idperfil", "nome", "email", "nome_fantasia", "cnpj_cpf",
                        "inscricao_est", "fone", "fone2", "fax", "cep", "endereco", "bairro",
                        "nro_endereco", "complemento", "ds_cidade", "iduf", "obs", "caminho_logo",
                        "caminho_logo_mini", "id", "uid", "token", "canal", "sidacesso", "tipo",
                        "cod_vend", "funcao", "sidcarteira", "idsessao", "idag", "_rev_web",
                        "cod_sinc", "status_sinc", "dh_ult_pub" }, "idperfil=?",
                new String[] { String.valueOf(profileId) }, null, null, null, null);

        if (cursor != null)
        {
            Profile profile = null;

            if (cursor.moveToFirst())
            {
                profile = new Profile();

                profile.localId = cursor.getLong(cursor.getColumnIndex("idperfil"));
                profile.remoteId = cursor.getLong(cursor.getColumnIndex("id"));

                String name;

                name = cursor.getString(cursor.getColumnIndex("caminho_logo"));
                profile.label = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("caminho_logo_mini"));
                profile.phone = (name == null) ? "" : name;

                name = cursor.getString(cursor.getColumnIndex("nome"));
                profile.name = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("email"));
                profile.email = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("nome_fantasia"));
                profile.tradeName = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("cnpj_cpf"));
                profile.documentNumber = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("inscricao_est"));
                profile.stateRegistration = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("fone"));
                profile.phone1 = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("fone2"));
                profile.phone2 = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("fax"));
                profile.fax = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("cep"));
                profile.zipCode = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("endereco"));
                profile.address = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("bairro"));
                profile.district = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("nro_endereco"));
                profile.addressNumber = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("complemento"));
                profile.complement = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("ds_cidade"));
                profile.city = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("iduf"));
                profile.stateCode = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("obs"));
                profile.notes = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("uid"));
                profile.uid = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("token"));
                profile.token = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("canal"));
                profile.channel = (name == null) ? "" : name;
                cursor.getString(cursor.getColumnIndex("sidacesso"));  // value not used
                name = cursor.getString(cursor.getColumnIndex("tipo"));
                profile.type = (name == null) ? "A" : name;
                name = cursor.getString(cursor.getColumnIndex("cod_vend"));
                profile.salesmanCode = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("sidcarteira"));
                profile.walletId = (name == null) ? "" : name;
                profile.sessionId = cursor.getLong(cursor.getColumnIndex("idsessao"));
                profile.agencyId = cursor.getInt(cursor.getColumnIndex("idag"));
                name = cursor.getString(cursor.getColumnIndex("_rev_web"));
                profile.revWeb = (name == null) ? "" : name;
                cursor.getString(cursor.getColumnIndex("cod_sinc")); // value not used
                name = cursor.getString(cursor.getColumnIndex("status_sinc"));
                profile.syncStatus = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("dh_ult_pub"));
                profile.lastUpdate.setFromAnyFormat((name == null) ? "" : name);
            }

            cursor.close();

            // The cursor is closed before returning, whether or not a row was found.
            return profile;                 // === EXIT HERE ====
        }

        return null;
    }

    /**
     * An orderId of 0 returns an empty list without opening the database.
     */
    public List<PaymentSettlement> loadSettlements(long orderId)
    {
        List<PaymentSettlement> result = new ArrayList<>();

        if (orderId == 0)
            return result;

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("titulos_baixas", new String[] { "idbaixa" }, "idpedido=?",
                new String[] { String.valueOf(orderId) }, null, null, "idbaixa");

        // Settlements come back in ascending idbaixa order. Ids for which findBaixa returns null
        // are left out.
        if (cursor.moveToFirst())
            do
            {
                PaymentSettlement paymentSettlement = findBaixa(cursor.getLong(cursor.getColumnIndex("idbaixa")));
                if (paymentSettlement != null)
                    result.add(paymentSettlement);
            } while (cursor.moveToNext());

        cursor.close();
        return result;
    }

    // saves a named value in the "registros" table
    // updates the value when a matching record exists, otherwise inserts a new record
    public void saveRecord(String name, String value, long userId, String prefix, String description)
    {
        // saveRecord needs profileId set before it is called. The explicit throw happens even when
        // Java assertions are disabled.
        if (profileId <= 0)
            throw new AssertionError("Nenhum perfil definido.");

        SQLiteDatabase db = this.getWritableDatabase();
        long idregistro = 0;
        // A record is identified by name, the given userId, the current profileId and tag
        // together. The userId parameter shadows the field of the same name.
        Cursor cursor = db.rawQuery("SELECT idregistro FROM registros where nome = ? and idusuario = ? and idperfil = ? and tag = ?",
                new String[]{name, String.valueOf(userId), String.valueOf(profileId), prefix});

        if (cursor.moveToFirst()) idregistro = cursor.getLong(0);

        if (idregistro == 0)
        {
            db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("nome", name); // nome do campo
            values.put("valor", value); // valor (do campo)
            values.put("idperfil", profileId);
            values.put("idusuario", userId);
            values.put("tag", prefix);
            values.put("descricao", description);

            db.insert("registros", null, values);
        }
        else
        {
            // An update changes only valor. The descricao written at insert time is kept.
            db.update("registros", AppHelpers.newValues("valor", value), "idregistro=?", new String[] { String.valueOf(idregistro) });
        }
        cursor.close();
    }

    public void saveOperation(OperationType operation)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values;

        values = new ContentValues();
        values.put("ds_operacao", operation.name);
        values.put("tipo", operation.kindCode);
        values.put("finan", operation.billable);
        values.put("estoque", operation.stockable);

        // An id of 0 marks a new operation. The id is assigned before the insert and written back
        // into the operation, so the caller sees it afterwards.
        if (operation.id == 0)
        {
            operation.id = nextSequence("classificacoes", true);
            values.put("idoperacao", operation.id);
            db.insert("operacoes", null, values);
        }
        else
        {
            db.update("operacoes", values, "idoperacao=?", new String[] { String.valueOf(operation.id) });
        }
    }

    /**
     * Can be called repeatedly. An existing contas_lanc table is left untouched, even if its
     * columns differ from the ones listed here.
     */
    public final void createAccountEntryTable(SQLiteDatabase db)
    {
        if (tableExists(db, "contas_lanc"))
            return;

        StringBuilder CREATE_TABLE = AppHelpers.newBuilder("CREATE TABLE contas_lanc (");

        AppHelpers.appendFour(CREATE_TABLE, "idlanc", " INTEGER PRIMARY KEY,", "idconta", " INTEGER,");
        AppHelpers.appendFour(CREATE_TABLE, "idperfil", " INTEGER,", "idcatfinan", " INTEGER,");
        AppHelpers.appendFour(CREATE_TABLE, "idsubcatfinan", " INTEGER,", "idhist", " INTEGER,");
        AppHelpers.appendFour(CREATE_TABLE, "idtitulo", " INTEGER,", "idbaixa", " INTEGER,");
        AppHelpers.appendFour(CREATE_TABLE, "dh_cadastro", " TEXT,", "dt_lanc", " TEXT,");
        AppHelpers.appendFour(CREATE_TABLE, "dt_bom_para", " TEXT,", "tipo", " TEXT,");
        AppHelpers.appendFour(CREATE_TABLE, "origem", " VARCHAR(10),", "vlr_lanc", " REAL,");
        AppHelpers.appendFour(CREATE_TABLE, "numero_doc", " TEXT,", "conciliado", " VARCHAR(1),");
        AppHelpers.appendFour(CREATE_TABLE, "transferido", " VARCHAR(1),", "ds_lanc", " VARCHAR(255),");
        AppHelpers.appendFour(CREATE_TABLE, "idlanc_origem", " INTEGER,", "idlanc_dest", " INTEGER,");

        // The last pair closes the column list, so the table is created here and the indexes below
        // can only follow it.
        db.execSQL(AppHelpers.appendFourAndBuild(CREATE_TABLE, "obs", " TEXT,", "fitid", " VARCHAR(100))"));

        // Each index on contas_lanc gets its own number, 1 to 15. A new index should take a number
        // not used for this table.
        createIndex(db, "contas_lanc", 1, "idconta");
        createIndex(db, "contas_lanc", 2, "idhist");
        createIndex(db, "contas_lanc", 3, "idtitulo");
        createIndex(db, "contas_lanc", 4, "dt_lanc");
        createIndex(db, "contas_lanc", 5, "tipo");
        createIndex(db, "contas_lanc", 6, "vlr_lanc");
        createIndex(db, "contas_lanc", 7, "numero_doc");
        createIndex(db, "contas_lanc", 8, "ds_lanc");
        createIndex(db, "contas_lanc", 9, "idcatfinan");
        createIndex(db, "contas_lanc", 10, "origem");
        createIndex(db, "contas_lanc", 11, "idsubcatfinan");
        createIndex(db, "contas_lanc", 12, "idlanc_origem");
        createIndex(db, "contas_lanc", 13, "idlanc_dest");
        createIndex(db, "contas_lanc", 14, "fitid");
        createIndex(db, "contas_lanc", 15, "idperfil");
    }

    // databasse delete order
    // deletes the order with its items and, for pending orders, also reverses stock and receipts
    // and deletes its titles
    public void deleteOrder(SQLiteDatabase db, long orderId)
    {
        final String[] ORDERPARAM = new String[] { String.valueOf(orderId) };
        Order2 order;
        // Receipts are collected before anything is deleted, so the reversal loop further down
        // still has them after the settlement and title rows are removed.
        List<Transaction> receivingLedgerEntries = AppUtils.getReceiptsForAccount(this, orderId);

        order = this.readPedido(null, orderId);
        // An unknown order id deletes nothing at all, not even the items, route entries or custom
        // fields.
        if (order == null)
            return;

        // Only pending orders touch stock and receivables. Any other order type loses just the
        // rows deleted after this block.
        if (order.isOrderTypePending())
        {
            // reverse stock entries first

            List<OrderItem3> items = this.loadOrderItems(orderId);

            for (OrderItem3 item : items)
            {
                // Each item yields one stock movement of kind 1, tagged "PVA" and carrying the
                // current stock balance. No quantity arithmetic is done here; markAsPending gets
                // the item quantity as is.
                StockMovement e = new StockMovement();

                e.kind = 1;
                e.documentType = "PVA";
                e.description = String.format("ESTORNO - EXCLUS\u00c3O DE PEDIDO DE VENDA %s.", order.orderNumber);
                e.materialId = item.materialId;
                e.documentId = order.orderId;
                e.companyId = order.companyId;
                e.quantity = item.quantity;
                e.stockBalance = this.getStockQuantity(e.materialId);

                this.markAsPending(e);
            }

            db.delete("pedidos_grades", "idpedido = ?", ORDERPARAM);

            for (Transaction e : receivingLedgerEntries)
            {
                createReversal(e); // create reversal ledger entries
            }

            db.delete("titulos_baixas", "idpedido = ?", ORDERPARAM);
            db.delete("titulos", "idpedido = ?", ORDERPARAM);
        }

        // The pedidos row is removed last, after every table that refers to it by idpedido.
        db.delete("rotas_itens", "idpedido = ?", ORDERPARAM);
        db.delete("pedidos_campos", "idpedido = ?", ORDERPARAM);
        db.delete("pedidos_itens", "idpedido = ?", ORDERPARAM);
        db.delete("pedidos", "idpedido = ?", ORDERPARAM);
    }

    /**
     * Finds other documents of the same user and company with the same number. The document with
     * id orderId is excluded, so the order being edited does not match itself.
     */
    public List<SalesOrder> findDocuments(long userId, long companyId, String invoiceNumber, long orderId)
    {
        SQLiteDatabase db = getReadableDatabase();
        String selection = String.format("%s = ? and %s = ? and %s = ? and %s <> ?",
                "idusuario", "idempresa", "numero", "iddocto");

        String[] args = new String[] {
                String.valueOf(userId), String.valueOf(companyId),
                invoiceNumber, String.valueOf(orderId)
        };

        Cursor cursor = db.query("doctos", new String[] { "iddocto" }, selection,
                args, null, null, null, null);
        List<SalesOrder> result = new ArrayList<>();

        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    SalesOrder e = findDocumento(cursor.getLong(cursor.getColumnIndex("iddocto")));
                    if (e != null) result.add(e);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Picks a user in this order: the userId field, then the logged-in user, then the first listed
     * user. It then takes that user's profile, or else the first stored profile. Returns 0 only
     * when no users or no profiles exist. Neither userId nor profileId on this helper is changed.
     */
    public long getCurrentProfileId()
    {
        long userId = this.userId;

        if (userId == 0)
        {
            userId = this.findLoggedUserId();
            if (userId == 0)
            {
                List<Customer> logins = listUsers();
                if (logins.size() == 0) return 0;
                userId = logins.get(0).id;
            }
        }

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("usuarios", new String[] { "idperfil" }, "idusuario=?", new String[] {
                String.valueOf(userId) }, null, null, null, null);

        long result = 0;

        if (cursor != null)
        {
            if (cursor.moveToFirst()) result = cursor.getLong(0);
            cursor.close();
        }
        if (result == 0)
        {
            List<Profile> profiles = this.getAllProfiles();
            if (profiles.size() == 0) return 0;

            result = profiles.get(0).localId;
        }
        return result;
    }

    /**
     * Returns every title in the table, with no user, profile or type filter.
     */
    public List<BillTitle> getAllReceivables()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        List<BillTitle> result = new ArrayList<>();

        Cursor cursor = db.query("titulos", new String[] { "idtitulo" }, null, null, null, null, null, null);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    long id = cursor.getLong(cursor.getColumnIndex("idtitulo"));
                    result.add(loadTitulo(id));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }

    // update order of a delivery route item
    public void updateRouteItemOrder(long routeItemId, int order)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ordem", order);

        db.update("rotas_itens", values, "idrotaitem=?", new String[] { String.valueOf(routeItemId) });
    }

    // order save
    public void saveOrder(Order2 order)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values;

        values = new ContentValues();
        AppHelpers.putLongValue(this, order.userId, values, "idusuario");
        values.put("idempresa", order.companyId);
        values.put("idfilial", order.branchId);
        values.put("nro_pedido", order.orderNumber);
        values.put("dt_pedido", order.orderDate.toDateString());
        values.put("idtabpreco", order.priceTableId);
        values.put("idvendedor", order.sellerId);
        values.put("idcondpagto", order.paymentTermsId);
        values.put("idcobranca", order.chargeId);
        values.put("vlr_bruto", order.grossValue);
        values.put("perc_desc", order.discountPercent);
        values.put("vlr_desc", order.discountValue);
        values.put("vlr_desc_unit", order.unitDiscountValue);
        values.put("vlr_acresc", order.surchargeValue);
        values.put("vlr_total", order.totalValue);
        values.put("dt_cadastro", order.registerDate.toIsoDateTime());
        values.put("obs_pedido", order.notes);
        values.put("rascunho", order.draftFlag);
        values.put("tipo_desconto", order.discountType);

        values.put("transmitido", order.transmittedFlag); // transmitted or not
        values.put("tipo_ped", order.orderType);
        values.put("status_ped", order.statusCode);
        values.put("arquivado", order.archivedFlag);
        values.put("status_email_env", order.emailSentStatus);
        values.put("dh_email_env", order.emailSentDate.toIsoDateTime());
        values.put("status_email_env_rep", order.emailRepStatus);
        values.put("dh_email_env_rep", order.emailRepDate.toIsoDateTime());
        values.put("status_email_lido", order.emailReadStatus);
        values.put("id_email", order.emailId);
        values.put("idempresa_trans", order.companyTransportId);
        values.put("vlr_frete", order.freightValue);
        values.put("status_frete", order.freightStatus);
        values.put("tipo_frete", order.freightType);
        values.put("assinatura", order.sidBase); // signature
        values.put("nro_ordem_compra", order.purchaseOrderNumber);
        values.put("dt_entrega", order.deliveryDate.toDateString());

        values.put("peso_bruto", order.grossWeight);
        values.put("peso_liq", order.netWeight);
        values.put("volumes", order.volumes);
        values.put("qtde_unid", order.unitQuantity);
        values.put("vlr_custo", order.costValue);
        values.put("vlr_lucro", order.profitValue);
        values.put("vlr_comissao", order.commissionValue);
        values.put("vlr_acresc_unit", order.unitSurchargeValue);
        values.put("vlr_seguro", order.insuranceValue);
        values.put("vlr_flex", order.flexValue);
        values.put("tipo_acresc", order.surchargeType);
        values.put("perc_acresc", order.surchargePercent);
        values.put("tipo_ui", order.slotCode);
        values.put("idrotaitem", order.transmittedId); // id in route item table

        if (order.orderId == 0)
        {
            // version_code is written only when the order is created. Later saves leave it as it
            // was.
            values.put("version_code", VMApp.instance.getVersionCode());

            // db.insert returns the new row id, or -1 when the insert fails. That value is stored
            // in order.orderId either way.
            order.orderId = db.insert("pedidos", null, values);
        }
        else
        {
            db.update("pedidos", values, "idpedido=?", new String[] { String.valueOf(order.orderId) });
        }
    }

    public void createQuotationTable(SQLiteDatabase db)
    {
        // Like the account entry table, this returns early when cotacoes already exists, so its
        // definition is applied only once.
        if (tableExists(db, "cotacoes"))
            return;

        StringBuilder CREATE_TABLE = AppHelpers.newBuilderAppendFour("CREATE TABLE cotacoes (", "idtaxamoeda",
                " INTEGER PRIMARY KEY AUTOINCREMENT,", "sigla", " VARCHAR(10) NOT NULL,");

        AppHelpers.appendFour(CREATE_TABLE, "nome", " VARCHAR(250),", "resid_flag", " INTEGER,");
        AppHelpers.appendFour(CREATE_TABLE, "valor", " REAL NOT NULL,", "ordem", " INTEGER,");

        // The last pair adds the cripto column and a UNIQUE constraint on sigla. Inserting a
        // second row with the same sigla fails.
        db.execSQL(AppHelpers.appendFourAndBuild(CREATE_TABLE, "cripto", " INTEGER,unique (", "sigla", "))"));
        createIndex(db, "cotacoes", 2, "nome");
    }

    /**
     * Only the produtos row is deleted. No other table is touched here.
     */
    public void deleteMaterial(Product product)
    {
        final String[] MATERIALPARAM = new String[] {
                String.valueOf(product.id)
        };
        SQLiteDatabase db = getWritableDatabase();

        db.delete("produtos", "idmaterial = ?", MATERIALPARAM);
    }

    public OrderItem2 findDocumentItem(long itemId)
    {
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query("doctos_itens",
                new String[] { "iddocitem", "iddocto", "idmaterial", "tipo_calc", "vlr_custo_unit", "perc_lucro", "vlr_unit_venda",
                        "qtde", "vlr_unit", "vlr_bruto", "tipo_desconto", "perc_desc", "vlr_desc", "vlr_total" },
                "iddocitem=?",
                new String[] { String.valueOf(itemId) }, null, null, null, null);
        OrderItem2 item = null;

        // Returns null when no row matches. If several rows matched, the last one read would win.
        if (cursor.moveToFirst())
            do
            {
                // Arguments follow the OrderItem2 constructor, not the column list. vlr_unit is
                // passed before qtde.
                item = new OrderItem2(cursor.getLong(cursor.getColumnIndex("iddocitem")),
                        cursor.getLong(cursor.getColumnIndex("iddocto")),
                        cursor.getLong(cursor.getColumnIndex("idmaterial")),
                        (cursor.getString(cursor.getColumnIndex("tipo_calc")) == null) ? "P" : cursor.getString(cursor.getColumnIndex("tipo_calc")),
                        cursor.getDouble(cursor.getColumnIndex("vlr_custo_unit")),
                        cursor.getDouble(cursor.getColumnIndex("perc_lucro")),
                        cursor.getDouble(cursor.getColumnIndex("vlr_unit_venda")),
                        cursor.getDouble(cursor.getColumnIndex("vlr_unit")),
                        cursor.getDouble(cursor.getColumnIndex("qtde")),
                        cursor.getDouble(cursor.getColumnIndex("vlr_bruto")),
                        (cursor.getString(cursor.getColumnIndex("tipo_desconto")) == null) ? "P" : cursor.getString(cursor.getColumnIndex("tipo_desconto")),
                        cursor.getDouble(cursor.getColumnIndex("perc_desc")),
                        cursor.getDouble(cursor.getColumnIndex("vlr_desc")),
                        cursor.getDouble(cursor.getColumnIndex("vlr_total")));

            } while (cursor.moveToNext());

        cursor.close();

        return item;
    }

    // return all profiles stored in the database
    public List<Profile> getAllProfiles()
    {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("perfis", null, null, null, null, null, null);
        List<Profile> result = new ArrayList<>();

        if (cursor != null)
        {
            if (cursor.moveToFirst())
                do
                {
                    // Relies on idperfil being the first column of perfis, because the query asks
                    // for all columns. Each profile is then read again by loadProfile.
                    long id = cursor.getLong(0);
                    Profile e = loadProfile(id);
                    if (e != null) result.add(e);

                } while (cursor.moveToNext());

            cursor.close();
        }

        return result;
    }

    /**
     * Filters on the userId field of this helper, not on a parameter, and matches idCustomer
     * against idempresa. A NULL tipo counts as 'R', and only titles with a positive balance are
     * returned.
     */
    public List<BillTitle> findOpenReceivables(long idCustomer)
    {
        SQLiteDatabase database = getReadableDatabase();
        String selection = "idusuario = ? and idempresa = ? and (ifnull(tipo, 'R') = 'R')  and vlr_saldo > 0";
        String[] parameters = new String[] {
                String.valueOf(userId),
                String.valueOf(idCustomer)
        };

        Cursor cursor = database.query("titulos", new String[] { "idtitulo" }, selection, parameters, null, null,
                "strftime('%s', dt_vencim)", null);
        List<BillTitle> result = new ArrayList<>();

        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    result.add(loadTitulo(cursor.getLong(cursor.getColumnIndex("idtitulo"))));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }
}
