package app.catalog.importer;

import i.h_2;
import i.j_2;
import i.k_2;
import i.l.b0;
import i.l.g0;
import i.l.h0;
import i.l.l0;
import i.l.q0;
import i.l.r0.t;
import i.l.z;
import i.o.a.a0;
import i.o.a.c1;
import i.o.a.d1;
import i.o.a.f0;
import i.o.a.g1;
import i.o.a.m_2;
import i.o.a.o0;
import i.o.a.p0;
import i.o.a.p1;
import i.o.a.p_2;
import i.o.a.s1;
import i.o.a.t1;
import i.o.a.v0;
import i.o.a.w1;
import i.o.a.x;
import i.o.a.x1;
import i.o.a.y;
import i.o.a.y1;
import i.o.a.z0;

import app.util.AppUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanilhaLeitor {
   public h_2 sheet;
   public j_2 workbook;

   // Parses the spreadsheet (Cp1252 encoding) and keeps its first sheet.
   public void loadWorkbook(File file) throws i.o.a.c, IOException {
      k_2 settings = new k_2();
      settings.m = "Cp1252";
      FileInputStream stream = new FileInputStream(file);
      a0 excelFile;
      // The stream is closed on both failure paths before rethrowing, and again after a successful
      // read.
      try {
         excelFile = new a0(stream, settings);
      } catch (IOException e) {
         stream.close();
         throw e;
      } catch (i.o.a.c e) {
         stream.close();
         throw e;
      }
      stream.close();

      x1 parser = new x1(excelFile, settings);
      i.o.a.a bof = new i.o.a.a(parser.a.c());
      parser.p = bof;
      // The loop below runs while this counter is 1. A record of type l0.d decrements it, which
      // ends the loop.
      parser.b_3++;
      if (!bof.p() && !bof.o()) {
         throw new i.o.a.c(i.o.a.c.d);
      }
      if (bof.d != 5) {
         throw new i.o.a.c(i.o.a.c.e);
      }

      ArrayList<c1> continueRecords = new ArrayList<>();
      ArrayList<o0> localNames = new ArrayList<>();
      parser.l = new ArrayList<>();
      parser.m = new ArrayList<>();
      c1 record = null;

      while (parser.b_3 == 1) {
         record = parser.a.c();
         l0 type = record.b_3;
         if (type == l0.s) {
            continueRecords.clear();
            // Records of type l0.v that directly follow are gathered and passed along with the
            // record they continue.
            for (c1 next = parser.a.d(); next.b_3 == l0.v; next = parser.a.d()) {
               continueRecords.add(parser.a.c());
            }
            c1[] continues = continueRecords.toArray(new c1[continueRecords.size()]);
            parser.d = new g1(record, continues, parser.r);
         } else if (type == l0.h0) {
            throw new v0();
         } else if (type == l0.A) {
            o0 name;
            if (bof.p()) {
               name = new o0(record, parser.r, parser.l.size());
            } else {
               name = new o0(record, parser.r, parser.l.size(), o0.i_4);
            }
            parser.l.add(name);
            // Names with f_4 of 0 go into the map by name. The rest are attached to a sheet once
            // all sheets are built.
            if (name.f_4 == 0) {
               parser.k.put(name.c, name);
            } else {
               localNames.add(name);
            }
         } else if (type == l0.y0) {
            z font;
            if (bof.p()) {
               font = new z(record, parser.r);
            } else {
               font = new z(record, parser.r, z.o);
            }
            parser.g.a(font);
         } else if (type == l0.W0) {
            h0 palette = new h0(record);
            parser.f.f_4 = palette;
         } else if (type == l0.v0) {
            parser.c = new p0(record).c;
         } else if (type == l0.H) {
            b0 format;
            if (bof.p()) {
               format = new b0(record, parser.r, b0.k);
            } else {
               format = new b0(record, parser.r, b0.l);
            }
            try {
               parser.f.a(format);
            } catch (g0 e) {
               AppUtils2.checkAssertionMessage(false, e.getMessage());
            }
         } else if (type == l0.I) {
            q0 xf;
            if (bof.p()) {
               xf = new q0(record, parser.r, q0.S);
            } else {
               xf = new q0(record, parser.r, q0.T);
            }
            try {
               parser.f.b(xf);
            } catch (g0 e) {
               AppUtils2.checkAssertionMessage(false, e.getMessage());
            }
         } else if (type == l0.e) {
            i.o.a.g_2 boundSheet;
            if (bof.p()) {
               boundSheet = new i.o.a.g_2(record, parser.r);
            } else {
               boundSheet = new i.o.a.g_2(record);
            }
            byte sheetType = boundSheet.c;
            // Entries of type 0 are always kept, and type 2 only when parser.r.a is false. Only
            // kept entries count toward the sheets read below.
            if (sheetType == 0) {
               parser.e.add(boundSheet);
            } else if (sheetType == 2 && !parser.r.a) {
               parser.e.add(boundSheet);
            }
         } else if (type == l0.g) {
            if (bof.p()) {
               parser.n = new i.o.a.z(record);
            } else {
               parser.n = new i.o.a.z(record, parser.r, i.o.a.z.e);
            }
         } else if (type == l0.N) {
            i.l.p0 sheetRecord = new i.l.p0(record);
            parser.t.add(sheetRecord);
         } else if (type == l0.S) {
            new m_2(record);
         } else if (type == l0.f) {
            // Each following l0.v record is appended to this record's list before it is parsed.
            for (c1 next = parser.a.d(); next.b_3 == l0.v; next = parser.a.d()) {
               c1 continued = parser.a.c();
               if (record.g == null) {
                  record.g = new ArrayList<>();
               }
               record.g.add(continued);
            }
            s1 supbook = new s1(record, parser.r);
            parser.o.add(supbook);
         } else if (type == l0.V0) {
            y externalName = new y(record, parser.r);
            if (externalName.d) {
               parser.m.add(externalName.c);
            }
         } else if (type == l0.Z) {
            new z0(record);
         } else if (type == l0.E0) {
            // Skips to the next record without touching any state.
            continue;
         } else if (type == l0.Y) {
            new p_2(record);
         } else if (type == l0.Q0) {
            if (!parser.r.a) {
               parser.q = new i.l.r0.b0(record);
               if (parser.s == null) {
                  parser.s = new t(i.l.r0.g0.a);
               }
               t drawingGroup = parser.s;
               i.l.r0.b0 drawingRecord = parser.q;
               drawingGroup.c(drawingRecord.c);
               for (c1 next = parser.a.d(); next.b_3 == l0.v; next = parser.a.d()) {
                  t group = parser.s;
                  c1 continued = parser.a.c();
                  group.c(continued.a());
               }
            }
         } else if (type == l0.f1) {
            new i.o.a.h_2(record);
         } else if (type == l0.d) {
            parser.b_3--;
         } else if (type == l0.q0) {
            d1 d1Record = new d1(record);
            parser.r.q = d1Record.c;
         } else if (type == l0.D0) {
            new t1(record);
            parser.r.r = true;
         } else if (type == l0.g1) {
            new x(record);
            parser.r.s = true;
         } else if (type == l0.m0) {
            new w1(record);
            k_2 workbookSettings = parser.r;
            workbookSettings.t = workbookSettings.t;
         } else if (type == l0.u0) {
            f0 f0Record = new f0(record);
            parser.r.v = f0Record.c;
         } else if (type == l0.Q) {
            y1 y1Record = new y1(record, bof.p(), parser.r);
            parser.r.u = y1Record.c;
         }
      }

      i.o.a.a sheetBof;
      if (parser.a.b() && (record = parser.a.c()).b_3 == l0.c) {
         sheetBof = new i.o.a.a(record);
      } else {
         sheetBof = null;
      }

      // Reading stops at the first record after a sheet that is not of type l0.c, or once as many
      // sheets are built as entries were kept.
      while (sheetBof != null && parser.h() < parser.e.size()) {
         if (!sheetBof.p() && !sheetBof.o()) {
            throw new i.o.a.c(i.o.a.c.d);
         }

         if (sheetBof.r()) {
            p1 sheetImpl = new p1(parser.a, parser.d, parser.f, sheetBof, parser.p, parser.c, parser);
            // The entry at index parser.h() pairs this sheet with its kept entry, in file order.
            i.o.a.g_2 boundSheet = (i.o.a.g_2) parser.e.get(parser.h());
            sheetImpl.f = boundSheet.f;
            sheetImpl.p = boundSheet.d != 0;
            parser.h.add(sheetImpl);
         } else if (sheetBof.q()) {
            p1 sheetImpl = new p1(parser.a, parser.d, parser.f, sheetBof, parser.p, parser.c, parser);
            i.o.a.g_2 boundSheet = (i.o.a.g_2) parser.e.get(parser.h());
            sheetImpl.f = boundSheet.f;
            sheetImpl.p = boundSheet.d != 0;
            parser.h.add(sheetImpl);
         } else {
            x1.u.e("BOF is unrecognized");
            // An unrecognised sheet is skipped by consuming records up to one of type l0.d.
            for (; parser.a.b() && record.b_3 != l0.d; record = parser.a.c()) {
            }
         }

         if (parser.a.b()) {
            record = parser.a.c();
            if (record.b_3 == l0.c) {
               sheetBof = new i.o.a.a(record);
               continue;
            }
         }
         sheetBof = null;
      }

      for (o0 name : localNames) {
         i.l.g_2 builtIn = name.d;
         if (builtIn == null) {
            x1.u.e("Usage of a local non-builtin name");
            continue;
         }
         if (builtIn != i.l.g_2.d && builtIn != i.l.g_2.e) {
            continue;
         }
         // f_4 is used as a 1-based sheet number, so a value of 1 selects the first built sheet.
         p1 sheetImpl = (p1) parser.h.get(name.f_4 - 1);
         if (sheetImpl.r == null) {
            sheetImpl.r = new ArrayList<>();
         }
         sheetImpl.r.add(name);
      }

      this.workbook = parser;

      // Select the first sheet, releasing the previously read one.
      p1 current = parser.i_4;
      // The first sheet is (re)selected when none is current or another index is selected. The old
      // sheet's collections are cleared first.
      if (current == null || parser.j != 0) {
         if (current != null) {
            current.i_4 = null;
            current.k.clear();
            current.l.clear();
            current.m.clear();
            if (!current.t.b_3) {
               System.gc();
            }
            if (!parser.r.b_3) {
               System.gc();
            }
         }
         // This throws if no sheet was built.
         p1 first = parser.i_4 = (p1) parser.h.get(0);
         parser.j = 0;
         first.g();
         current = parser.i_4;
      }
      this.sheet = current;
   }

   // Row 0 is the header; rows whose first cell is blank are skipped.
   public JSONArray addRows(JSONArray array, List<Coluna> colunas) {
      // Starts at 1 because row 0 holds the header.
      int row = 1;
      try {
         // The first exception stops reading. Rows added before it stay in the array.
         for (; row < this.sheet.f(); row++) {
            JSONObject object = new JSONObject();
            boolean complete = false;
            int column = 0;
            while (true) {
               // A row counts only when every sheet column was visited. Breaking out early leaves
               // complete false and drops the row.
               if (column >= this.sheet.e()) {
                  complete = true;
                  break;
               }
               // Sheet columns beyond the given list are ignored. For example, with 5 sheet
               // columns and 3 names each object gets 3 keys.
               if (column < colunas.size()) {
                  i.a cell = this.sheet.b(column, row);
                  if (column == 0 && cell.e().trim().isEmpty()) {
                     break;
                  }
                  object.put(colunas.get(column).nomeColuna, cell.e());
               }
               column++;
            }
            if (complete) {
               array.put(object);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      // Callers read the array they passed in. The returned value is always null.
      return null;
   }

   public JSONArray condicoesPagamento() {
      ArrayList<Coluna> colunas = new ArrayList<>();
      colunas.add(new Coluna("referencia"));
      colunas.add(new Coluna("ds_cond"));
      colunas.add(new Coluna("dias"));
      colunas.add(new Coluna("ativo"));
      JSONArray array = new JSONArray();
      this.addRows(array, colunas);
      return array;
   }

   public JSONArray clientes() {
      ArrayList<Coluna> colunas = new ArrayList<>();
      colunas.add(new Coluna("referencia"));
      colunas.add(new Coluna("nome"));
      colunas.add(new Coluna("nome_fantasia"));
      colunas.add(new Coluna("cnpj_cpf"));
      colunas.add(new Coluna("inscricao_est"));
      colunas.add(new Coluna("fone"));
      colunas.add(new Coluna("fone2"));
      colunas.add(new Coluna("fax"));
      colunas.add(new Coluna("obs"));
      colunas.add(new Coluna("obs_financeiras"));
      colunas.add(new Coluna("cep"));
      colunas.add(new Coluna("endereco"));
      colunas.add(new Coluna("nro_endereco"));
      colunas.add(new Coluna("bairro"));
      colunas.add(new Coluna("complemento"));
      colunas.add(new Coluna("ds_cidade"));
      colunas.add(new Coluna("iduf"));
      colunas.add(new Coluna("end_web"));
      colunas.add(new Coluna("email"));
      colunas.add(new Coluna("skype"));
      colunas.add(new Coluna("facebook"));
      colunas.add(new Coluna("contato_comprador"));
      colunas.add(new Coluna("email_comprador"));
      colunas.add(new Coluna("fone_comprador"));
      colunas.add(new Coluna("referencia_tab"));
      colunas.add(new Coluna("ativo"));
      JSONArray array = new JSONArray();
      this.addRows(array, colunas);
      return array;
   }

   /**
    * Returns the first three cells of row 0, or null if any of them cannot be read.
    */
   public String[] cabecalho() {
      String[] header;
      try {
         header = new String[]{this.sheet.b(0, 0).e(), this.sheet.b(1, 0).e(), this.sheet.b(2, 0).e()};
      } catch (Exception e) {
         e.printStackTrace();
         header = null;
      }

      return header;
   }

   public JSONArray cobrancas() {
      ArrayList<Coluna> colunas = new ArrayList<>();
      colunas.add(new Coluna("referencia"));
      colunas.add(new Coluna("ds_cob"));
      colunas.add(new Coluna("ativo"));
      JSONArray array = new JSONArray();
      this.addRows(array, colunas);
      return array;
   }

   public JSONArray marcas() {
      ArrayList<Coluna> colunas = new ArrayList<>();
      colunas.add(new Coluna("referencia"));
      colunas.add(new Coluna("ds_marca"));
      colunas.add(new Coluna("ativo"));
      JSONArray array = new JSONArray();
      this.addRows(array, colunas);
      return array;
   }

   public JSONArray materiais() {
      ArrayList<Coluna> colunas = new ArrayList<>();
      colunas.add(new Coluna("referencia"));
      colunas.add(new Coluna("ds_mat"));
      colunas.add(new Coluna("referencia_forn"));
      colunas.add(new Coluna("idum"));
      colunas.add(new Coluna("dados_tec"));
      colunas.add(new Coluna("estoque_real"));
      colunas.add(new Coluna("preco_venda"));
      colunas.add(new Coluna("ds_marca"));
      colunas.add(new Coluna("perc_comissao"));
      colunas.add(new Coluna("vlr_custo"));
      colunas.add(new Coluna("cod_barras"));
      colunas.add(new Coluna("tipo"));
      colunas.add(new Coluna("referencia_marca"));
      // Column names map to sheet columns by position. When a name repeats, the later column's
      // value replaces the earlier one under that key.
      colunas.add(new Coluna("ds_marca"));
      colunas.add(new Coluna("ativo"));
      colunas.add(new Coluna("grade"));
      JSONArray array = new JSONArray();
      this.addRows(array, colunas);
      return array;
   }

   // Groups the read rows by price table ("referencia_tab"), each with its items.
   public JSONArray tabelasPreco() {
      ArrayList<Coluna> colunas = new ArrayList<>();
      colunas.add(new Coluna("referencia"));
      colunas.add(new Coluna("ds_mat"));
      colunas.add(new Coluna("vlr_unit"));
      colunas.add(new Coluna("referencia_tab"));
      colunas.add(new Coluna("ds_tab"));
      JSONArray array = new JSONArray();

      JSONArray result;
      try {
         this.addRows(array, colunas);
         HashMap<String, JSONObject> tabelas = new HashMap<>();
         HashMap<String, JSONArray> itens = new HashMap<>();

         // First pass: one table per distinct referencia_tab. The ds_tab of the first row seen for
         // it is kept.
         for (int index = 0; index < array.length(); ++index) {
            JSONObject row = array.getJSONObject(index);
            if (!tabelas.containsKey(row.getString("referencia_tab"))) {
               JSONObject tabela = new JSONObject();
               tabela.put("referencia", row.getString("referencia_tab"));
               tabela.put("ds_tab", row.getString("ds_tab"));
               tabelas.put(row.getString("referencia_tab"), tabela);
               itens.put(row.getString("referencia_tab"), new JSONArray());
            }
         }

         // Second pass: for example, rows (A,T1), (B,T2), (C,T1) give T1 the items [A, C] and T2
         // the item [B].
         for (int index = 0; index < array.length(); ++index) {
            JSONObject row = array.getJSONObject(index);
            JSONObject item = new JSONObject();
            item.put("referencia", row.getString("referencia"));
            item.put("ds_mat", row.getString("ds_mat"));
            item.put("vlr_unit", row.getString("vlr_unit"));
            itens.get(row.getString("referencia_tab")).put(item);
         }

         JSONArray grouped = new JSONArray();
         // Tables come out in HashMap iteration order, not sheet order.
         for (JSONObject tabela : tabelas.values()) {
            tabela.put("itens", itens.get(tabela.getString("referencia")));
            grouped.put(tabela);
         }

         result = grouped;
      } catch (Exception e) {
         e.printStackTrace();
         result = null;
      }

      return result;
   }

   public class Coluna {
      public String nomeColuna;

      public Coluna(String nomeColuna) {
         this.nomeColuna = nomeColuna;
      }
   }
}
