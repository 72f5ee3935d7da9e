package app.sales.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.permissions.AppUtils;
import app.ui.AppHelpers;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// SQLite data access for cargas, financial categories, grades, routes, sellers, send lists,
// order tables and user records.
public class DatabaseHelper extends SQLiteOpenHelper {

    public static DatabaseHelper instance;
    /**
     * 0 means no profile has been chosen. Profile-scoped reads such as loadRegistrosByTag refuse
     * to run until it is positive.
     */
    public long profileId = 0L;

    public void saveCarga(ConfigEntry carga) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("ds_carga", carga.code);
        cv.put("ativo", carga.active);
        cv.put("acesso_rapido", carga.visible);
        cv.put("ordem", carga.sequence);
        AppHelpers.putLongValue(this, carga.webId, cv, "idusuario");
        cv.put("sidcarga", carga.description);
        cv.put("_rev", carga.notes);

        // An id of 0 marks a new carga. The id comes from nextSequence rather than the rowid and
        // is written back into the object, so the caller keeps it for later updates.
        if (carga.id == 0) {
            carga.id = nextSequence("cargas", true);
            cv.put("idcarga", carga.id);
            db.insert("cargas", null, cv);
        } else {
            db.update("cargas", cv, "idcarga=?", new String[]{String.valueOf(carga.id)});
        }
    }

    public void setMaterialActive(boolean active, long materialId) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        // Active state is stored as "S" or "N" in produtos.ativo.
        cv.put("ativo", active ? "S" : "N");

        db.update("produtos", cv, "idmaterial=?", new String[]{String.valueOf(materialId)});
    }

    public final void createParTable(SQLiteDatabase db, String tableName) {
        // Creation is skipped when the table already exists, so this can run on every upgrade
        // without failing on CREATE TABLE or on the index names.
        if (tableExists(db, tableName)) return;

        StringBuilder sb = AppHelpers.buildTriple("CREATE TABLE ", tableName, " (");
        sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("idpar_web INTEGER NOT NULL,");
        sb.append("_rev_web VARCHAR(100),");
        sb.append("cod_sinc VARCHAR(100),");
        // NOCASE makes comparisons and sorting on nome and valor ignore ASCII letter case, and the
        // nome index is built with that collation.
        sb.append("nome VARCHAR(255) NOT NULL COLLATE NOCASE,");
        sb.append("valor VARCHAR(2000) COLLATE NOCASE,");
        sb.append("idperfil INTEGER,");
        sb.append("flag_nova_estr INTEGER)");

        db.execSQL(sb.toString());

        createIndex(db, tableName, 1, "idpar_web");
        createIndex(db, tableName, 2, "nome");
    }

    public List<CatFinanceira> listFinancialCategories() {
        SQLiteDatabase db = getReadableDatabase();
        // Categories come back in ordem order. Each id is reloaded in full, and ids that
        // getFinancialCategory cannot load are dropped.
        Cursor cursor = db.query("cat_financeiras", new String[]{"idcatfinan"}, null, null,
                null, null, "ordem");
        List<CatFinanceira> list = new ArrayList<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                long id;
                CatFinanceira catFinanceira;

                do {
                    id = cursor.getLong(cursor.getColumnIndex("idcatfinan"));
                    catFinanceira = getFinancialCategory(id);

                    if (catFinanceira != null) {
                        list.add(catFinanceira);
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return list;
    }

    public ArrayList<Attachment> listImagesByMaterial(long materialId) {
        ArrayList<Attachment> list = new ArrayList<>();

        // Images are returned in ordem order, and ids that findImageById does not resolve are
        // skipped.
        Cursor cursor = getReadableDatabase().query("imagens", new String[]{"idimg"},
                "idmaterial=?", new String[]{String.valueOf(materialId)}, null, null, "ordem", null);

        if (cursor.moveToFirst()) {
            long id;
            Attachment obj;

            do {
                id = cursor.getLong(cursor.getColumnIndex("idimg"));
                obj = findImageById(id);

                if (obj != null) {
                    list.add(obj);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }

    public Map<String, String> loadRegistrosByTag(String tag, long user) {
        // A profile must be selected first; with profileId 0 or negative this throws
        // AssertionError before the database is opened.
        if (profileId <= 0) throw new AssertionError("Nenhum perfil definido.");

        SQLiteDatabase db = getWritableDatabase();
        Map<String, String> values = new HashMap<>();

        String sql = "SELECT nome, valor FROM registros where tag = ? and idusuario = ? and idperfil = ?";

        Cursor cursor = db.rawQuery(sql, new String[]{tag, String.valueOf(user),
                String.valueOf(profileId)});

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String name;
                String value;

                do {
                    name = cursor.getString(0);
                    value = cursor.getString(1);

                    // A NULL valor is returned as an empty string, so callers can tell a
                    // present-but-empty setting from an absent name only by containsKey. If a name
                    // repeats for the same tag, user and profile, the last row read wins.
                    if (value == null) value = "";
                    values.put(name, value);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return values;
    }

    public void setUserSids(long user, String sidag, String sidat) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        // A null sidag or sidat is stored as SQL NULL.
        cv.put("sidag", sidag);
        cv.put("sidat", sidat);

        db.update("usuarios", cv, "idusuario=?", new String[]{String.valueOf(user)});
    }

    public void saveFinancialCategory(CatFinanceira catFinanceira) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("ds_cat", catFinanceira.label);
        values.put("idperfil", resolveProfileId(0L));
        values.put("icone", catFinanceira.iconIndex);
        values.put("tipo", catFinanceira.code);
        values.put("ordem", catFinanceira.groupOrder);
        values.put("nivel", catFinanceira.level);
        values.put("sinal", catFinanceira.group);
        values.put("perc_meta", catFinanceira.limit);
        values.put("vlr_orcamento", catFinanceira.ratio);
        values.put("cor", catFinanceira.rank);

        // A recordId of 0 means insert. The rowid returned becomes the new recordId, and if the
        // insert fails SQLiteDatabase returns -1 and that is stored instead.
        if (catFinanceira.recordId == 0) {
            catFinanceira.recordId = db.insert("cat_financeiras", null, values);
        } else {
            String[] whereArgs = new String[]{String.valueOf(catFinanceira.recordId)};
            db.update("cat_financeiras", values, "idcatfinan=?", whereArgs);
        }
    }

    public void setProdutosActiveByUser(long user, boolean active) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("ativo", active ? "S" : "N");

        // This flips every product belonging to the user in a single update.
        db.update("produtos", cv, "idusuario=?", new String[]{String.valueOf(user)});
    }

    public final void createPedidosCamposTable(SQLiteDatabase db) {
        if (tableExists(db, "pedidos_campos")) return;

        StringBuilder sb = new StringBuilder("CREATE TABLE pedidos_campos (");
        sb.append("idpedcampo INTEGER PRIMARY KEY,");
        sb.append("idusuario INTEGER,");
        sb.append("idpedido INTEGER,");
        sb.append("nome_campo VARCHAR(100),");
        sb.append("valor VARCHAR(255))");

        db.execSQL(sb.toString());

        createIndex(db, "pedidos_campos", 1, "idpedido");
        createIndex(db, "pedidos_campos", 2, "nome_campo");
        createIndex(db, "pedidos_campos", 3, "idusuario");
    }

    public List<GradeItem> listGradeItens(long grade) {
        String columns[] = {"idgradeitem"};

        Cursor cursor = getReadableDatabase().query("grades_itens", columns,
                "idgrade=?", new String[]{String.valueOf(grade)},
                null, null, null, null);

        // No ORDER BY is given, so the item order is whatever SQLite returns.
        List<GradeItem> list = new ArrayList<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                long id;
                GradeItem obj;

                do {
                    id = cursor.getLong(cursor.getColumnIndex("idgradeitem"));

                    // Each id from the first query is read again by primary key. An id that finds
                    // no row on the second read is left out rather than added as null.
                    Cursor itemCursor = getReadableDatabase().query("grades_itens",
                            new String[]{"idgradeitem", "ds_item", "idgrade"},
                            "idgradeitem = ? ", new String[]{String.valueOf(id)}, null, null, null, null);
                    obj = null;

                    if (itemCursor != null) {
                        if (itemCursor.moveToFirst()) {
                            obj = new GradeItem();
                            obj.id = itemCursor.getLong(itemCursor.getColumnIndex("idgradeitem"));
                            obj.description = itemCursor.getString(itemCursor.getColumnIndex("ds_item"));
                            obj.gradeId = itemCursor.getInt(itemCursor.getColumnIndex("idgrade"));
                        }

                        itemCursor.close();
                    }

                    if (obj != null) {
                        list.add(obj);
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return list;
    }

    public String getIntegraId(long materialId) {
        // The id is a long, so concatenating it into the SQL text can only produce digits and an
        // optional minus sign.
        String sql = new StringBuilder("SELECT  ").append("integra_id")
                .append(" FROM ").append("produtos").append(" where ")
                .append("idmaterial").append(" = ").append(String.valueOf(materialId)).toString();
        Cursor cursor = getReadableDatabase().rawQuery(sql, null);
        // An empty string is returned only when no product matches. A matching row with NULL
        // integra_id returns whatever getString gives for NULL.
        String value = "";

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = cursor.getString(0);
            }

            cursor.close();
        }

        return value;
    }

    public Rota getRota(long id) {
        String[] columns = {"idrota", "idusuario", "ds_rota", "ordem", "ativo",
                "solic_ini_fim", "geofence_radio", "acesso_rapido", "sidrota", "_rev",
                "sidag", "sidat"};
        Cursor cursor = getReadableDatabase().query("rotas", columns,
                "idrota=?", new String[]{String.valueOf(id)}, null, null, null, null);
        Rota obj = null;
        String value;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // idrota is matched exactly, so at most one row is expected. If several match, the
                // last one read is returned. Text columns that are NULL come back as empty
                // strings.
                do {
                    obj = new Rota();

                    obj.id = cursor.getLong(cursor.getColumnIndex("idrota"));
                    obj.userId = cursor.getLong(cursor.getColumnIndex("idusuario"));

                    value = cursor.getString(cursor.getColumnIndex("ds_rota"));
                    if (value == null) value = "";
                    obj.description = value;

                    obj.order = cursor.getInt(cursor.getColumnIndex("ordem"));

                    value = cursor.getString(cursor.getColumnIndex("ativo"));
                    if (value == null) value = "";
                    obj.active = value;

                    value = cursor.getString(cursor.getColumnIndex("solic_ini_fim"));
                    if (value == null) value = "";
                    obj.requestStartEnd = value;

                    obj.geofenceRadius = cursor.getInt(cursor.getColumnIndex("geofence_radio"));

                    value = cursor.getString(cursor.getColumnIndex("acesso_rapido"));
                    if (value == null) value = "";
                    obj.quickAccess = value;

                    value = cursor.getString(cursor.getColumnIndex("sidrota"));
                    if (value == null) value = "";
                    obj.sidRota = value;

                    value = cursor.getString(cursor.getColumnIndex("sidag"));
                    if (value == null) value = "";
                    obj.sidAg = value;

                    value = cursor.getString(cursor.getColumnIndex("sidat"));
                    if (value == null) value = "";
                    obj.sidAt = value;

                    value = cursor.getString(cursor.getColumnIndex("_rev"));
                    if (value == null) value = "";
                    obj.rev = value;
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return obj;
    }

    public void saveVendedor2(Seller seller) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        // Only the bloqueio column is written. Every other seller column keeps its stored value.
        cv.put("bloqueio", seller.isBlocked() ? "S" : "N");

        db.update("vendedores", cv, "idvendedor=?", new String[]{String.valueOf(seller.id)});
    }

    /**
     * The receipts are fetched before the order is read, but nothing is written unless the order
     * exists. If it is missing, the method returns and leaves every table untouched.
     */
    public void cancelPedido(SQLiteDatabase db, long pedido) {
        List<Transaction> transactions = AppUtils.getReceiptsForAccount(this, pedido);
        Order2 order = readPedido(null, pedido);

        if (order == null) return;

        // Only pending-type orders have their stock and receivables undone. Other orders skip
        // straight to the route and status changes below.
        if (order.isOrderTypePending()) {
            List<OrderItem3> items = loadOrderItems(pedido);

            StockMovement stockMovement;

            for (OrderItem3 item : items) {
                stockMovement = new StockMovement();
                // Each item gets its own reversal movement carrying the item quantity. The balance
                // is the stock read before this movement is queued.
                stockMovement.movementType = 1;
                stockMovement.origin = "PVA";
                String msg = "ESTORNO - EXCLUSÃO DE PEDIDO DE VENDA %s.";
                stockMovement.description = String.format(msg, order.orderNumber);
                stockMovement.materialId = item.materialId;
                stockMovement.orderId = order.orderId;
                stockMovement.companyId = order.companyId;
                stockMovement.quantity = item.quantity;
                stockMovement.balance = getStockQuantity(item.materialId);

                markAsPending(stockMovement);
            }

            // Every receipt is reversed before its settlement rows are deleted and the titles are
            // marked CN.
            for (Transaction transaction : transactions) {
                createReversal(transaction);
            }

            db.delete("titulos_baixas", "idpedido = ?", new String[]{String.valueOf(pedido)});
            db.update("titulos", AppHelpers.newValues("status", "CN"),
                    "idpedido= ?", new String[]{String.valueOf(pedido)});
        }

        // For every existing order, route items are removed and the order is marked CA, whether or
        // not it was pending.
        db.delete("rotas_itens", "idpedido = ?", new String[]{String.valueOf(pedido)});

        db.update("pedidos", AppHelpers.newValues("status_ped", "CA"),
                "idpedido= ?", new String[]{String.valueOf(pedido)});
    }

    public final void createPedidosGradesTable(SQLiteDatabase db) {
        if (tableExists(db, "pedidos_grades")) return;

        StringBuilder sb = new StringBuilder("CREATE TABLE pedidos_grades (");
        sb.append("idpedgrade INTEGER PRIMARY KEY,");
        sb.append("idmatgrade INTEGER,");
        sb.append("idpeditem INTEGER,");
        sb.append("idpedido INTEGER,");
        sb.append("idmaterial INTEGER,");
        sb.append("ds_item VARCHAR(255),");
        sb.append("qtde REAL,");
        sb.append("obs VARCHAR(255),");
        sb.append("ordem INTEGER,");
        sb.append("sidpedgrade VARCHAR(36),");
        sb.append("_rev VARCHAR(100))");

        db.execSQL(sb.toString());

        // The index names are fixed. They cannot collide on a later run because the tableExists
        // guard returns before reaching them.
        db.execSQL("CREATE INDEX pedidos_grades_001_ix ON pedidos_grades (idpedido);");
        db.execSQL("CREATE INDEX pedidos_grades_002_ix ON pedidos_grades (idpeditem);");
        db.execSQL("CREATE INDEX pedidos_grades_003_ix ON pedidos_grades (idmaterial);");
        db.execSQL("CREATE INDEX pedidos_grades_004_ix ON pedidos_grades (ordem);");
        db.execSQL("CREATE INDEX pedidos_grades_005_ix ON pedidos_grades (idmatgrade);");
    }

    public List<Tag> listTiposDoctos(boolean showOptions) {
        String columns[] = {"idtipodoc"};

        Cursor cursor = getReadableDatabase().query("tipos_doctos_emp", columns,
                null, null, null, null, "ordem");

        List<Tag> list = new ArrayList<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String id;
                Tag obj;

                do {
                    id = cursor.getString(cursor.getColumnIndex("idtipodoc"));

                    Cursor tagCursor = getReadableDatabase().query("tipos_doctos_emp",
                            new String[]{"idtipodoc", "idperfil", "ordem"}, "idtipodoc = ? ",
                            new String[]{id}, null, null, null, null);
                    obj = null;

                    if (tagCursor != null) {
                        if (tagCursor.moveToFirst()) {
                            obj = new Tag();
                            obj.id = tagCursor.getString(tagCursor.getColumnIndex("idtipodoc"));
                            obj.profileId = tagCursor.getLong(tagCursor.getColumnIndex("idperfil"));
                            obj.order = tagCursor.getInt(tagCursor.getColumnIndex("ordem"));
                        }

                        tagCursor.close();
                    }

                    if (obj != null) {
                        list.add(obj);
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        // The extra entries bracket the stored types: one is inserted at index 0 and the other
        // appended at the end, so stored types keep their ordem order in between.
        if (showOptions) {
            list.add(0, new Tag(VMApp.getResString(R.string.nenhum), 1));
            list.add(new Tag(VMApp.getResString(R.string.incluir2), 2));
        }

        return list;
    }

    public ListaEnvio getListaEnvio(long id) {
        String[] columns = {"idle", "idusuario", "idtabpreco", "ds_le", "ordem", "tipo_lista",
                "tipo_envio", "ordenacao", "assunto", "corpo", "assinatura", "com_preco",
                "com_imagens", "com_estoque", "exibir_estoque", "caminho_anexo"};

        Cursor cursor = getReadableDatabase().query("listas_envio", columns,
                "idle=?", new String[]{String.valueOf(id)}, null, null, null, null);

        ListaEnvio obj = null;
        String value;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    obj = new ListaEnvio();

                    obj.id = cursor.getLong(cursor.getColumnIndex("idle"));
                    obj.userId = cursor.getLong(cursor.getColumnIndex("idusuario"));
                    obj.priceTableId = cursor.getLong(cursor.getColumnIndex("idtabpreco"));

                    value = cursor.getString(cursor.getColumnIndex("ds_le"));
                    if (value == null) {
                        value = "";
                    }
                    obj.description = value;

                    obj.order = cursor.getInt(cursor.getColumnIndex("ordem"));

                    value = cursor.getString(cursor.getColumnIndex("tipo_lista"));
                    if (value == null) {
                        value = "";
                    }
                    obj.listType = value;

                    value = cursor.getString(cursor.getColumnIndex("tipo_envio"));
                    if (value == null) {
                        value = "";
                    }
                    obj.sendType = value;

                    value = cursor.getString(cursor.getColumnIndex("ordenacao"));
                    if (value == null) {
                        value = "";
                    }
                    obj.sortOrder = value;

                    value = cursor.getString(cursor.getColumnIndex("assunto"));
                    if (value == null) {
                        value = "";
                    }
                    obj.subject = value;

                    value = cursor.getString(cursor.getColumnIndex("corpo"));
                    if (value == null) {
                        value = "";
                    }
                    obj.body = value;

                    value = cursor.getString(cursor.getColumnIndex("assinatura"));
                    if (value == null) {
                        value = "";
                    }
                    obj.signature = value;

                    // The four com_/exibir_ flags default to "S" when NULL, while every text
                    // column defaults to an empty string.
                    value = cursor.getString(cursor.getColumnIndex("com_preco"));
                    if (value == null) {
                        value = "S";
                    }
                    obj.withPrice = value;

                    value = cursor.getString(cursor.getColumnIndex("com_imagens"));
                    if (value == null) {
                        value = "S";
                    }
                    obj.withImages = value;

                    value = cursor.getString(cursor.getColumnIndex("com_estoque"));
                    if (value == null) {
                        value = "S";
                    }
                    obj.withStock = value;

                    value = cursor.getString(cursor.getColumnIndex("exibir_estoque"));
                    if (value == null) {
                        value = "S";
                    }
                    obj.showStock = value;

                    value = cursor.getString(cursor.getColumnIndex("caminho_anexo"));
                    if (value == null) {
                        value = "";
                    }
                    obj.attachmentPath = value;
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return obj;
    }

    public List<Rota> listRotasByUsuario(long user) {
        String columns[] = {"idrota"};

        // A user's routes come back in ordem order, each loaded through getRota.
        Cursor cursor = getReadableDatabase().query("rotas", columns, "idusuario=?",
                new String[]{String.valueOf(user)}, null, null, "ordem", null);

        List<Rota> list = new ArrayList<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                long id;
                Rota rota;

                do {
                    id = cursor.getLong(cursor.getColumnIndex("idrota"));
                    rota = getRota(id);

                    if (rota != null) {
                        list.add(rota);
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return list;
    }

    public void setLancCatFinanceira(long lanc, long catFinanceira) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("idcatfinan", catFinanceira);

        db.update("contas_lanc", cv, "idlanc=?", new String[]{String.valueOf(lanc)});
    }

    public void copyPerfisToMyConfig(SQLiteDatabase db) {
        if (tableExists(db, "my_config")) return;

        String[] perfisColumns = queryColumnNames(db, "perfis");
        String[] myConfigColumns = queryColumnNames(db, "my_config");

        // copia somente as colunas que existem nas duas tabelas
        List<String> list = Arrays.asList(perfisColumns);
        List<String> valuesToKeep = new ArrayList<>();
        for (String s : myConfigColumns) if (list.contains(s)) valuesToKeep.add(s);

        String colunas = TextUtils.join(",", valuesToKeep.toArray());
        colunas = new StringBuilder("INSERT INTO ").append("my_config").append("(")
                .append(colunas).append(") SELECT ").append(colunas).append(" FROM ")
                .append("perfis").toString();
        db.execSQL(colunas);
    }

    public void createPerfisFinanTable(SQLiteDatabase db) {
        if (tableExists(db, "perfis_finan")) return;

        StringBuilder sb = new StringBuilder("CREATE TABLE perfis_finan (");
        sb.append("idperfinan INTEGER PRIMARY KEY,");
        sb.append("nome VARCHAR(100) NOT NULL,");
        sb.append("fixo VARCHAR(1),");
        sb.append("cor INTEGER,");
        sb.append("ordem INTEGER)");

        db.execSQL(sb.toString());

        createIndex(db, "perfis_finan", 1, "nome");
        createIndex(db, "perfis_finan", 2, "ordem");
    }

    public Customer findUsuarioByAgencia(long agencia, long atendimento) {
        // The ids are longs formatted straight into the WHERE clause. Only the first matching user
        // is used, and null is returned when none match.
        String selection = String.format("%s = %s and %s = %s", "idag", agencia, "idat", atendimento);

        Cursor cursor = getReadableDatabase().query("usuarios", new String[]{"idusuario"},
                selection, null, null, null, null, null);
        Customer user = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                user = getUsuario(cursor.getInt(cursor.getColumnIndex("idusuario")));
            }

            cursor.close();
        }

        return user;
    }

}
