/*
 * Draws a boleto payment slip as a bitmap from the fields of the Boleto held in data. It has a
 * narrow receipt stub on the left, a dashed cut line, and the full slip on the right, each headed
 * by a logo loaded from app assets. renderBoleto paints everything at fixed pixel positions on one
 * landscape 1984x576 canvas. It encodes data.barcode twice, as a QR code in the stub and as an ITF
 * bar code along the bottom of the slip, then returns a copy turned 90 degrees clockwise.
 * carregarImagem supplies the logos and falls back to a 1x1 bitmap when the asset cannot be
 * opened.
 */
package app.boleto;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.lannotro.vendas.VMApp;

import com.google.zxing.oned.ITFWriter;
import app.report.Boleto;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BoletoRenderer {
    /**
     * Must be assigned before renderBoleto runs, since its fields are read directly there; extra
     * is tested with isEmpty, so it must not be null.
     */
    public Boleto data;

    /**
     * Returns a new portrait bitmap, 576 wide and 1984 tall after the final rotation, while every
     * coordinate below is in the unrotated landscape frame. Any encoding failure is rethrown as an
     * unchecked RuntimeException, so callers never get a partial image.
     */
    public Bitmap renderBoleto() {
        String textoCodigoBarras = data.barcode;
        int width = 1984;
        int height = 576;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(bitmap);
        c.drawColor(Color.WHITE);

        // Anti-aliasing is off on every paint, so text edges stay hard pixels. The small paint
        // (15) is used for field labels and the 18 paint for free-text values.
        Paint paintText2 = new Paint();
        paintText2.setAntiAlias(false);
        paintText2.setTextSize(15);

        Paint paintText3 = new Paint();
        paintText3.setAntiAlias(false);
        paintText3.setTextSize(18);

        // Right-aligned paints take x as the right end of the text, so values end just inside a
        // cell's border; for example, x 480 stops 10 pixels short of the stub's right border at
        // 490.
        Paint paintRight = new Paint();
        paintRight.setTextAlign(Paint.Align.RIGHT);
        paintRight.setAntiAlias(false);
        paintRight.setTextSize(20);

        Paint paintRightB = new Paint();
        paintRightB.setTextAlign(Paint.Align.RIGHT);
        paintRightB.setFakeBoldText(true);
        paintRightB.setAntiAlias(false);
        paintRightB.setTextSize(20);

        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(false);
        paint.setTextSize(20);

        Paint paint2 = new Paint();
        paint2.setAntiAlias(false);
        paint2.setTextSize(49);
        paint2.setFakeBoldText(true);

        // The logo is scaled into the fixed 330x70 box from (10,15) to (340,85) whatever its real
        // size, and data.code serves both as the asset file name and as the text drawn beside it.
        Bitmap logo = carregarImagem(data.code);
        c.drawBitmap(logo, new Rect(0, 0, logo.getWidth(), logo.getHeight()), new Rect(10, 15, 340, 85), null);
        c.drawText(data.code, 365, 70, paint2);

        try {
            // The bitmap is sized from the returned matrix, not from the requested 184x184, and is
            // placed with its top left at (50, 273) in the stub.
            BitMatrix bitMatrix = new MultiFormatWriter().encode(textoCodigoBarras, BarcodeFormat.QR_CODE, 184, 184, null);
            int bmpWidth = bitMatrix.getWidth();
            int bmpHeight = bitMatrix.getHeight();
            int[] pixels = new int[(bmpWidth * bmpHeight)];
            for (int y = 0; y < bmpHeight; y++) {
                // Row-major index: pixel (x, y) is stored at y * bmpWidth + x, matching the stride
                // of bmpWidth passed to setPixels below.
                int i = y * bmpWidth;
                for (int x = 0; x < bmpWidth; x++) {
                    pixels[i + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap qrCode = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
            qrCode.setPixels(pixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
            c.drawBitmap(qrCode, 50, 273, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        c.save();
        // Rotating by -90 degrees about (10, 540) makes the text read bottom to top in the stub's
        // left column. Drawing point (80, 562) is offset (70, 22) from the pivot and lands at
        // (10+22, 540-70) = (32, 470); (80, 587) lands at x 57. Both fall between the column
        // borders at x 10 and 70, and save/restore confine the rotation to these four calls.
        c.rotate(-90, 10, 540);
        c.drawText("Pagador", 80, 562, paintText2);
        c.drawText(data.payerName, 145, 564, paintText3);

        c.drawText("CNPJ", 80, 587, paintText2);
        c.drawText(data.payerTaxId, 125, 589, paintText3);
        c.restore();

        // In each stub cell the label sits at the top left in the small paint, and its value is
        // right-aligned on a baseline about 22 pixels lower.
        c.drawText("Número do documento", 75, 98, paintText2);
        c.drawText(data.reference, 480, 120, paintRight);
        c.drawText("Ag./Cod. Ben.", 75, 150, paintText2);
        c.drawText("001 99999", 280, 173, paintRight);
        c.drawText("Vencimento", 300, 150, paintText2);
        c.drawText(data.dueDate, 480, 173, paintRight);
        c.drawText("Nosso Número", 75, 202, paintText2);
        c.drawText("", 480, 225, paintRight);
        c.drawText("Moeda", 75, 254, paintText2);
        c.drawText(data.currency, 205, 277, paintRight);

        c.drawText("Valor do documento", 220, 254, paintText2);
        // Double.toString prints the raw value with no currency formatting; for example, 10
        // becomes "10.0" and 12.5 becomes "12.5".
        c.drawText(Double.toString(data.amount), 480, 277, paintRight);

        c.drawText("(-) Desconto/Abatimento", 220, 314, paintText2);
        c.drawText("(-) Outras deduções", 220, 350, paintText2);
        c.drawText("(+) Mora/Multa/Juros", 220, 387, paintText2);
        c.drawText("(+) Outros acréscimos", 220, 424, paintText2);
        c.drawText("(=) Valor Cobrado", 75, 463, paintText2);
        c.drawText("Autenticação - Ficha de Compensação", 10, 502, paintText2);


        // Dashed cut line at x 505, in the gap between the stub (ending at 490) and the slip
        // (starting at 520). It draws 10 pixels on and 10 off with phase 1, over the full canvas
        // height.
        Paint myPaint = new Paint();
        float[] intervals = new float[] { 10.0f, 10.0f };
        DashPathEffect dashPathEffect = new DashPathEffect(intervals, 1);
        myPaint.setPathEffect(dashPathEffect);
        c.drawLine(505, 0, 505, height, myPaint);


        Paint paint3 = new Paint();
        paint3.setAntiAlias(false);
        paint3.setTextSize(49);
        paint3.setFakeBoldText(true);

        Paint paint4 = new Paint();
        paint4.setAntiAlias(false);
        paint4.setTextSize(32);
        paint4.setFakeBoldText(true);

        // Second logo, in the same 330x70 box moved 530 pixels right, heading the main slip.
        Bitmap logo2 = carregarImagem(data.code);
        c.drawBitmap(logo2, new Rect(0, 0, logo2.getWidth(), logo2.getHeight()), new Rect(540, 15, 870, 85), null);
        c.drawText(data.code, 895, 70, paint3);
        // barcodeLine is drawn in the bold 32 paint to the right of the code, in the header strip
        // above the line at y 80.
        c.drawText(data.barcodeLine, 1032, 70, paint4);

        c.drawText("Local de Pagamento", 530, 105, paintText2);
        c.drawText(data.paymentNote, 682, 105, paintText3);

        c.drawText("Vencimento", 1620, 105, paintText2);
        c.drawText(data.dueDate, 1971, 105, paintRightB);

        c.drawText("Beneficiário", 530, 136, paintText2);
        c.drawText(data.beneficiaryName+"   CPF/CNPJ: "+data.beneficiaryTaxId, 620, 136, paintText3);
        c.drawText("Avenida Modelo, 100. Cidade Exemplo - UF", 620, 156, paintText3);

        c.drawText("Ag./Cod. Ben.", 1620, 145, paintText2);
        c.drawText("001 99999", 1971, 147, paintRight);

        c.drawText("Data do Documento", 530, 184, paintText2);
        c.drawText(data.issueDate, 774, 212, paintRight);

        c.drawText("Número do Documento", 792, 184, paintText2);
        c.drawText(data.reference, 1030, 212, paintRight);

        c.drawText("Espécie Doc.", 1048, 184, paintText2);
        c.drawText(data.documentType, 1178, 212, paintRight);

        c.drawText("Aceite", 1199, 184, paintText2);
        c.drawText(data.accepted, 1326, 212, paintRight);

        c.drawText("Data do Processamento", 1352, 184, paintText2);
        c.drawText(data.processDate, 1604, 212, paintRight);

        c.drawText("Nosso Número", 1620, 186, paintText2);
        c.drawText("", 1971, 213, paintRight);

        c.drawText("Uso do Banco", 530, 244, paintText2);
        c.drawText("Carteira", 792, 244, paintText2);
        c.drawText(data.dayMonth, 901, 246, paintRight);
        c.drawText("Moeda", 920, 244, paintText2);
        c.drawText(data.currency, 1030, 246, paintRight);
        c.drawText("Quantidade", 1048, 244, paintText2);
        c.drawText("Valor", 1352, 244, paintText2);
        c.drawText("( = ) Valor do Documento", 1620, 243, paintText2);
        c.drawText(Double.toString(data.amount), 1971, 245, paintRightB);

        c.drawText("Informações de responsabilidade do beneficiário", 530, 280, paintText2);
        c.drawText(data.note1, 540, 305, paintText3);
        c.drawText(data.note2, 540, 325, paintText3);
        c.drawText(data.note3, 540, 346, paintText3);
        c.drawText(data.note4, 540, 367, paintText3);
        c.drawText(data.note5, 540, 387, paintText3);

        c.drawText("( - ) Desconto/Abatimento", 1620, 276, paintText2);
        c.drawText("( - ) Outras deduções", 1620, 308, paintText2);
        c.drawText("( + ) Mora/Multa/Juros", 1620, 340, paintText2);
        c.drawText("( + ) Outros Acréscimos", 1620, 371, paintText2);

        c.drawText("Pagador", 530, 425, paintText2);
        c.drawText(data.payerName + "   CNPJ "+data.payerTaxId, 600, 425, paintText3);
        c.drawText(data.address+" - "+data.bankAccount+", "+data.city + " - "+data.state, 600, 447, paintText3);

        // The guarantor row appears only when extra is non-empty, leaving that area of the slip
        // blank otherwise.
        if (!data.extra.isEmpty()) {
            c.drawText("Sacador/Avalista", 530, 470, paintText2);
            c.drawText(data.extra + "   CNPJ ", 660, 473, paintText3);
        }

        c.drawText("( = ) Valor Cobrado", 1620, 402, paintText2);


        // ITF encodes digit pairs, so the writer throws for an odd count of digits, and the
        // exception is rethrown unchecked.
        try {
            // Cada módulo do código de barras ocupa 2 pixels de largura, após 16 pixels de margem
            boolean[] caracteresPadraoBarras = new ITFWriter().encode(textoCodigoBarras);
            // The width is modules * 2 + 16; for example, 100 modules give a 216-pixel bitmap
            // whose last bar ends exactly at the right edge. Its 96 rows, placed at y 480, reach
            // the canvas bottom at 576.
            Bitmap codigoDeBarras = Bitmap.createBitmap(caracteresPadraoBarras.length * 2 + 16, 96, Bitmap.Config.ARGB_8888);
            int xposCodBarras = 16;
            // Each module fills a 2-pixel column through all 96 rows, black for a bar and white
            // for a space, so spaces are painted white rather than left transparent.
            for (boolean b : caracteresPadraoBarras) {
                int color = (b) ? Color.BLACK : Color.WHITE;
                for (int xsen = 0; xsen < 2; xsen++) {
                    int x = xposCodBarras + xsen;
                    for (int y = 0; y < 96; y++) {
                        codigoDeBarras.setPixel(x, y, color);
                    }
                }
                xposCodBarras += 2;
            }
            c.drawBitmap(codigoDeBarras, 520, 480, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        c.drawText("Autenticação - Ficha de Compensação", 1520, 502, paintText2);



        // Grid lines, 2 pixels wide: first the stub's cells (x 10 to 490), then the slip's (x 520
        // to 1981). Short verticals from y 8 to 80 separate the header's logo, code and line.
        Paint p3 = new Paint();
        p3.setStrokeWidth(2);
        p3.setColor(Color.BLACK);
        c.drawLine(10, 80, 490, 80, p3);
        c.drawLine(70, 132, 490, 132, p3);
        c.drawLine(70, 184, 490, 184, p3);
        c.drawLine(70, 236, 490, 236, p3);
        c.drawLine(70, 290, 490, 290, p3);
        c.drawLine(215, 327, 490, 327, p3);
        c.drawLine(215, 364, 490, 364, p3);
        c.drawLine(215, 401, 490, 401, p3);

        c.drawLine(70, 439, 490, 439, p3);
        c.drawLine(10, 479, 490, 479, p3);

        c.drawLine(10, 80, 10, 479, p3);
        c.drawLine(70, 80, 70, 479, p3);
        c.drawLine(215, 238, 215, 439, p3);
        c.drawLine(290, 132, 290, 184, p3);
        c.drawLine(361, 8, 361, 80, p3);
        c.drawLine(490, 80, 490, 479, p3);

        c.drawLine(520, 80, 1981, 80, p3);
        c.drawLine(520, 116, 1981, 116, p3);
        c.drawLine(520, 162, 1981, 162, p3);
        c.drawLine(520, 222, 1981, 222, p3);
        c.drawLine(520, 255, 1981, 255, p3);

        c.drawLine(1612, 287, 1981, 287, p3);
        c.drawLine(1612, 320, 1981, 320, p3);
        c.drawLine(1612, 351, 1981, 351, p3);
        c.drawLine(520, 400, 1610, 400, p3);
        c.drawLine(1612, 412, 1981, 412, p3);
        c.drawLine(520, 479, 1981, 479, p3);

        c.drawLine(520, 80, 520, 480, p3);
        c.drawLine(783, 162, 783, 255, p3);
        c.drawLine(891, 8, 891, 80, p3);
        c.drawLine(911, 222, 911, 255, p3);
        c.drawLine(1025, 8, 1025, 80, p3);
        c.drawLine(1040, 162, 1040, 255, p3);
        c.drawLine(1189, 162, 1189, 222, p3);
        c.drawLine(1340, 162, 1340, 255, p3);

        c.drawLine(1612, 80, 1612, 480, p3);
        c.drawLine(1980, 80, 1980, 480, p3);

        Matrix matrix = new Matrix();
        matrix.postRotate(90);

        // Scaling to the bitmap's own size gives a same-size copy. The 90-degree matrix then turns
        // the 1984x576 landscape image into a 576x1984 portrait one, clockwise, so the slip's top
        // edge ends up on the right.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
        Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        return rotatedBitmap;
    }

    /**
     * Opens bancos/<nomeArquivo> from the app assets through the application context. On
     * IOException the stack trace is printed and a blank 1x1 bitmap is returned, which callers
     * stretch into the logo box so drawing carries on.
     */
    public final Bitmap carregarImagem(String nomeArquivo) {
        Context context = VMApp.instance.getApplicationContext();
        Bitmap bitmap = null;
        try {
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open("bancos"+ File.separator +nomeArquivo);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }

}
