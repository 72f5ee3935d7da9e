/*
 * Reads an Excel workbook with the jxl library and turns the rows of its first sheet into JSON
 * arrays, one kind of record per method. loadWorkbook must run first, since every other method
 * reads the sheet it stores. Each record method lists its field names in column order and hands
 * them to addRows, which fills a JSONArray in place. tabelasPreco then regroups those flat rows
 * into one object per price table that holds its list of items.
 */
package app.catalog.importer;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;


import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanilhaLeitor {
   /**
    * Set by loadWorkbook; every reader method takes its cells from here.
    */
   public Sheet sheet;
   public Workbook workbook;

   // Parses the spreadsheet (Cp1252 encoding) and keeps its first sheet.
   public void loadWorkbook(File file) throws BiffException, IOException {
      WorkbookSettings settings = new WorkbookSettings();
      settings.setEncoding("Cp1252");
      this.workbook = Workbook.getWorkbook(file, settings);
      // This throws if the workbook has no sheet.
      this.sheet = this.workbook.getSheet(0);
   }

   // Row 0 is the header; rows whose first cell is blank are skipped.
   public JSONArray addRows(JSONArray array, List<Coluna> colunas) {
      // Starts at 1 to skip the header row. Names in colunas map to sheet columns by position: the
      // first name labels column 0, the second column 1, and so on.
      int row = 1;
      try {
         for (; row < this.sheet.getRows(); row++) {
            JSONObject object = new JSONObject();
            // Set only when the inner loop runs past the last sheet column; a break on a blank
            // first cell leaves it false, and the row is dropped.
            boolean complete = false;
            int column = 0;
            while (true) {
               if (column >= this.sheet.getColumns()) {
                  complete = true;
                  break;
               }
               // Sheet columns beyond the listed names are walked but ignored; if the sheet has
               // fewer columns than names, the missing keys are simply absent from the object.
               if (column < colunas.size()) {
                  Cell cell = this.sheet.getCell(column, row);
                  // A blank or whitespace-only first cell marks the row as empty. Example: a row
                  // whose column 0 holds two spaces is skipped, while later rows are still read.
                  if (column == 0 && cell.getContents().trim().isEmpty()) {
                     break;
                  }
                  // Values are stored as the cell's content text, so numbers arrive as strings.
                  object.put(colunas.get(column).nomeColuna, cell.getContents());
               }
               column++;
            }
            if (complete) {
               array.put(object);
            }
         }
      } catch (Exception e) {
         // Any exception ends reading at the current row; rows already appended stay in the array.
         e.printStackTrace();
      }
      // Callers ignore this value and read the array they passed in.
      return null;
   }

   /**
    * Each record method builds a fresh array; for a sheet holding only a header row it comes back
    * empty.
    */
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
    * Returns the first three header cells; if any read throws, the error is printed and null is
    * returned.
    */
   public String[] cabecalho() {
      String[] header;
      try {
         header = new String[]{this.sheet.getCell(0, 0).getContents(), this.sheet.getCell(1, 0).getContents(), this.sheet.getCell(2, 0).getContents()};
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
      colunas.add(new Coluna("ds_marca"));
      colunas.add(new Coluna("ativo"));
      colunas.add(new Coluna("grade"));
      JSONArray array = new JSONArray();
      this.addRows(array, colunas);
      return array;
   }

   // Groups the read rows by price table ("referencia_tab"), each with its items.
   public JSONArray tabelasPreco() {
      // Column order here must match the sheet: item reference, description, unit value, table
      // reference, table description.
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

         // The first pass creates one table per distinct referencia_tab; its ds_tab comes from the
         // first row carrying that reference, and descriptions on later rows are ignored.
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

         // The second pass appends each row as an item under its table. Example: rows (A, T1), (B,
         // T1), (C, T2) give T1 with items A and B and T2 with item C.
         for (int index = 0; index < array.length(); ++index) {
            JSONObject row = array.getJSONObject(index);
            JSONObject item = new JSONObject();
            item.put("referencia", row.getString("referencia"));
            item.put("ds_mat", row.getString("ds_mat"));
            item.put("vlr_unit", row.getString("vlr_unit"));
            itens.get(row.getString("referencia_tab")).put(item);
         }

         // Tables come out in HashMap iteration order, not sheet order.
         JSONArray grouped = new JSONArray();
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

   /**
    * Holds one JSON key name; its position in the list decides which sheet column it reads.
    */
   public class Coluna {
      public String nomeColuna;

      public Coluna(String nomeColuna) {
         this.nomeColuna = nomeColuna;
      }
   }
}
